/*
 * Row type with prefix point holding one coordinate pair. After the base fields, popAll reads x
 * then y, the same order pushAll writes them.
 */
package hpkg.fund.csd.sample2;

import hpkg.fund.csd.HSimpleCSDRow;

// ======================================================================
public class Point extends HSimpleCSDRow {
	public double x, y;
	public String keyPrefix(){ return "point"; }
	public void popAll() {
		super.popAll();
		x = popDouble();
		y = popDouble();
	}
	public void pushAll() {
		super.pushAll();
		push(x);
		push(y);
	}
}
// ======================================================================
