/*
 * Row type with prefix gravity that holds one centroid per triangle in two parallel arrays.
 * pushAll and popAll must stay in the same order.
 */
package hpkg.fund.csd.sample2;

import hpkg.fund.csd.HSimpleCSDRow;

// ======================================================================
public class Gravity extends HSimpleCSDRow {
	public double[] gx = null, gy = null;
	public String keyPrefix(){ return "gravity"; }
	/**
	 * gx and gy must both be set before this runs, and gy needs at least gx.length entries because
	 * gx sets the loop bound.
	 */
	public void pushAll() {
		super.pushAll();
		push("三角形の個数");
		push(gx.length);
		push("各三角形の重心");
		for( int i = 0; i < gx.length; i++ ){
			push("第"+(i+1)+"個目");
			push(gx[i]);
			push(gy[i]);
		}
	}
	/**
	 * The label cells are popped and discarded, so only their position matters.
	 */
	public void popAll() {
		super.popAll();
		pop();
		int n = popInt();
		gx = new double[n];
		gy = new double[n];
		pop(); // "各三角形の重心"
		for( int i = 0; i < n; i++ ){
			pop(); // "第i個目"
			gx[i] = popDouble();
			gy[i] = popDouble();
		}
	}
}
// ======================================================================
