/*
 * Checks that the belief values of each lattice cell sum to one within
 * HLungData.EPS_FOR_BV_CHECKING. A line is printed for each cell that fails, and a mismatch raises
 * no exception. bvPro.getXYZTOAt maps each vector element to its cell; only x, y and z are used.
 * The list overload applies the same check to every non-null vector.
 */
package hpkg.tk.ofm.lung;

import hpkg.fund.mmatrix.HConstMVector;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.oline3.HObjLine;

public class HBeliefVectorChecker
{
	private static double[][][] getBeliefSum
		( HConstMVector  bv, HLungData ofml )
		throws HOFMLException
	{
		HLungData d  = ofml;
		double[][][] s
			= new double[d.ofield.xsize()]
				[d.ofield.ysize()]
				[d.ofield.zsize()];

		// Every element that maps to the same x, y, z adds into one sum, whatever its t or o; e.g.
		// beliefs 0.7 and 0.3 in one cell sum to 1.0 and pass.
		for ( int i = 0; i < bv.size(); ++i )
		{
			double belief = bv.getValue( i );
			
			int[] xyz     = d.bvPro.getXYZTOAt(i);
			int xAt = xyz[0], yAt = xyz[1], zAt = xyz[2];
			
			s[xAt][yAt][zAt] += belief;
		}
		return s;
	}

	public static void check( HConstMVector  bv, HLungData ofml )
		throws HOFMLException
	{

		double[][][]      s = getBeliefSum( bv, ofml );
		int xsize = ofml.ofield.xsize();
		int ysize = ofml.ofield.ysize();
		int zsize = ofml.ofield.zsize();

		
		for ( int z = 0; z < zsize; ++z )
			for ( int y = 0; y < ysize; ++y )
				for ( int x = 0; x < xsize; ++x )
					if (  Math.abs( s[x][y][z] - 1 )
					    > HLungData.EPS_FOR_BV_CHECKING ) {
						String str = "セル[" + x + "][" + y + "][" + z
							+ "]の確信度和が１ではありません：" + s[x][y][z] ;
						System.out.println(str);
					}
	}

	public static void check
		( HObjLine<HMVector> bvs, HLungData ofml )
			 	throws HOFMLException
	{

		for ( int i = 0; i < bvs.size(); ++i )
		{
			HMVector b = bvs.get( i );
		
			// Null entries in the list are skipped rather than checked.
			if ( b != null ) 
			{ 
			
				check ( b, ofml );
			}
		}
	}
}
