/*
 * Does the same centroid computation as sample1 but through typed rows. The four row types are
 * registered before reading, so the casts below get Root, Triangle, Point and Gravity objects. The
 * data's rows are cleared once root is held. Root, now carrying its gravity row, then goes to
 * trace before the table is printed.
 */
package hpkg.fund.csd.sample2;

import hpkg.fund.csd.HCSData;
import hpkg.fund.debug.HDebug;

// ======================================================================
public class sample2 {
	public static void main( String[] args ){
		try {
			System.err.println("java hpkg.fund.csd.sample2.sample2 < data.csd > data-out.csd");
			HCSData data = new HCSData();
			// Registration must come before read, because the read depends on the registered types
			// to produce rows that the Root and Gravity casts accept.
			data.register(new Root());
			data.register(new Triangle());
			data.register(new Point());
			data.register(new Gravity());
			data.read("-");
			Root root = (Root)data.searchFor("root")[0];
			data.clearRows();
			int n = root.triangles.size();
			HDebug.println("三角形の個数 = " + n);
			double[] gx = new double[n];
			double[] gy = new double[n];
			Triangle triangle;
			Point point;
			int pn;
			for( int i = 0; i < n; i++ ){ // ０つ目の三角形から
				triangle = root.triangles.get(i);
				pn = triangle.points.size();
				for( int j = 0; j < pn; j++ ){
					point = triangle.points.get(j);
					gx[i] += point.x;
					gy[i] += point.y;
				}
				// A triangle with no points gives NaN here, because 0.0 / 0 is NaN in double
				// arithmetic.
				gx[i] /= pn;
				gy[i] /= pn;
			}
			Gravity gravity = new Gravity();
			gravity.gx = gx;
			gravity.gy = gy;
			root.gravity = gravity;
			data.trace(root);
			data.addArgs("sample", args);
			data.print("-");
		}
		catch( Exception e ){ e.printStackTrace(); }
	}
}
// ======================================================================
