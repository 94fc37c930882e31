/*
 * Scores a candidate point for an optimizer. The candidate is turned into an array of coefficients
 * and mapped onto the eigen space built from the mean vector and the eigenvectors. The score is
 * the mean absolute difference between that result and the target belief vector, where lower means
 * a closer match. All three vectors are set in the constructor and are not changed by this class.
 */
package hpkg.tk.ofm.lung;

import hpkg.fund.debug.HDebug;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.oline3.HObjLine;
import hpkg.tk.Stdlib.HMath;
import hpkg.tk.optSearcher2.HEnergyFunction;
import hpkg.tk.optSearcher2.HXDataDomainException;
import hpkg.tk.optSearcher2.HXDataImpl;

class EVecEnergy
	implements HEnergyFunction<HXDataImpl>
{
	// 評価対象の確信度ベクトル
	HMVector				確信度ベクトル評価	= null;
	// 平均ベクトル
	HMVector		 		平均ベクトル		= null;
	// 固有ベクトルの集合
	HObjLine<HMVector> 		固有ベクトルs		= null;
	
	public EVecEnergy
		(   HMVector			 				e
		,	HMVector							av
		,   HObjLine<HMVector> 					evs
		)
	{
		確信度ベクトル評価 		= e;
		平均ベクトル        	= av;
		固有ベクトルs      		= evs;
	}
	
	// 固有空間上のベクトルと確信度ベクトルとの平均絶対差を返す
	@Override
	public	double	efunc
		(   HObjLine<HXDataImpl> 	x
		, 	Object       	  		dmy
		)
		throws HXDataDomainException
	{
		try
		{
			double[ ] y = HXDataImpl.toArray( x );
			
			HMVector t 
				= HMath.getVectorOnEigenSpace
					( 平均ベクトル, 固有ベクトルs, y );
			return calEnergy( 確信度ベクトル評価, t );
		}
		catch ( java.lang.Exception e )
		{
			HDebug.treatException ( e );
			// On any failure the energy is the largest value, the worst possible match.
			return Double.MAX_VALUE;
		}
	}
	
	private static double calEnergy( HMVector  v1, HMVector  v2 )
	{
		int                    isize = v1.isize();
		double  s = 0.;
		for ( int i = 0; i < isize; i++ )
		{
			// The length is taken from v1; e.g. v1=(1,0) and v2=(0.5,0.5) give (0.5+0.5)/2 = 0.5,
			// and an empty v1 gives 0/0, which is NaN.
			s += Math.abs( v1.getValue( i ) - v2.getValue( i ) );	
		}

		return s/isize;
	}
}
