/*
 * Reads a CSD table from standard input and walks the untyped rows by cell position to find each
 * triangle's points. It averages each triangle's point coordinates into a centroid, stores the
 * centroids in a new row inside root, and prints the table to standard output.
 */
package hpkg.fund.csd.sample1;

import hpkg.fund.csd.HCSData;
import hpkg.fund.csd.HSimpleCSDRow;

// ======================================================================
public class sample1 {
	public static void main( String[] args ){
		try {
			System.err.println("java hpkg.fund.csd.sample1.sample1 < data.csd > data-out.csd");
			HCSData data = new HCSData();
			data.read("-");
			HSimpleCSDRow root = (HSimpleCSDRow)data.searchFor("root")[0];
			// Cell 2 of root holds the triangle count, and triangle i sits at cell 3 + i. Inside a
			// triangle, cell 2 is its point count, and point j sits at cell 3 + j with x in cell 1
			// and y in cell 2.
			int n = root.getInt(2);
			System.err.println("三角形の個数 = " + n);
			double[] gx = new double[n];
			double[] gy = new double[n];
			HSimpleCSDRow triangle, point;
			int pn;
			for( int i = 0; i < n; i++ ){ // ０つ目の三角形から
				triangle = (HSimpleCSDRow)root.get(3 + i);
				pn = triangle.getInt(2);
				for( int j = 0; j < pn; j++ ){
					point = (HSimpleCSDRow)triangle.get(3 + j);
					gx[i] += point.getDouble(1);
					gy[i] += point.getDouble(2);
				}
				// Points (0,0), (3,0) and (0,3) give a centroid of (1,1). A triangle with zero
				// points divides 0.0 by 0 and yields NaN.
				gx[i] /= pn;
				gy[i] /= pn;
			}
			HSimpleCSDRow gravity = new HSimpleCSDRow();
			gravity.add("三角形の個数");
			gravity.add(n);
			gravity.add("各三角形の重心");
			for( int i = 0; i < n; i++ ){
				gravity.add("第"+(i+1)+"個目");
				gravity.add(gx[i]);
				gravity.add(gy[i]);
			}
			// The cell after the "gravity" label (4+n) is set to the gravity row.
			root.set(4 + n, gravity); // 要素4+n=重心~の位置に、構成済みHSimpleCSDRowを上書き
			data.set(gravity);
			data.addArgs("sample", args);
			data.print("-");
		}
		catch( Exception e ){ e.printStackTrace(); }
	}
}
// ======================================================================
