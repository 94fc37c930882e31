/*
 * Computes the mean of a list of belief vectors and the principal directions of their spread, and
 * stores the results in three public static fields that other code reads after cal has run. Each
 * call overwrites all three fields. cal takes the SVD route: cal2 builds a mean-centred data
 * matrix, decomposes it, and stores singular values and left singular vectors from largest to
 * smallest.
 */
package hpkg.tk.ofm.lung;

import hpkg.fund.debug.HDebug;
import hpkg.fund.mmatrix.HDiagonalMatrix;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMMatrixFImpl;
import hpkg.fund.mmatrix.HMMatrixMacro;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HMVectorFImpl;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.pline.HDoubleLine;
import hpkg.tk.Stdlib.HMemorySavingCovarianceMatrix;
import hpkg.tk.Stdlib.HMemorySavingPowerMethod;

class AveEigenCalculator
{
	/**
	 * Stay null until cal has run; they are shared by every caller.
	 */
	public static HMVector				averageBeliefVector = null;
	public static HObjLine<HMVector>	eigenBeliefVectors  = null;
	public static HDoubleLine			eigenBeliefValues   = null;

	static void	cal( HObjLine<HMVector > evalueLine, HLungData config )
		throws HMMatrixException
	{
		cal2( evalueLine, config );
	}

	private static void cal1( HObjLine<HMVector > evalueLine, HLungData config )
		throws HMMatrixException
	{
		averageBeliefVector = HMMatrixMacro.calAverageVector( evalueLine );

		HMemorySavingCovarianceMatrix covarianceMatrix =
			new HMemorySavingCovarianceMatrix( evalueLine );

		// This route keeps only config.numberOfEigenVectors vectors, whereas cal2 keeps one per
		// singular value.
		HMemorySavingPowerMethod pm = new HMemorySavingPowerMethod
			( covarianceMatrix, config.numberOfEigenVectors );
		eigenBeliefVectors = pm.getEigenVectors();
		eigenBeliefValues  = pm.getEigenValues();
	}

	private static void cal2(HObjLine<HMVector > evalueLine, HLungData config )
		throws HMMatrixException
	{
		averageBeliefVector = HMMatrixMacro.calAverageVector( evalueLine );

		int nelem = averageBeliefVector.isize();
		int nvec = evalueLine.size();
		// One column is sized for every list entry, including null entries; null entries are
		// skipped, so with k nulls the last k columns are never written.
		HMMatrix m = new HMMatrixFImpl( nelem, nvec );

		// 平均を引いたベクトルを null を飛ばして列に詰める
		for ( int i = 0, k = 0; i < nvec; i++ )
		{
			HMVector v = evalueLine.get( i );
			if ( v == null ) continue;

			for ( int j = 0; j < nelem; j++ )
			{
				m.setValue( j, k,
					v.getValue( j ) - averageBeliefVector.getValue( j ) );
			}
			k++;
		}
		HMMatrix[] uwv = HMMatrixMacro.performSVD( m,
			config.epsSVD,
			config.iterationTimesSVD
		);
		HMMatrix u = uwv[0];
		HDiagonalMatrix d = ( HDiagonalMatrix ) uwv[1];
		// The indices run from smallest to largest singular value, so the loop below walks them
		// backwards to store the largest first.
		int[] indx = d.ascendingOrderIndexes();
		HMMatrix v = uwv[2];
		HMMatrixMacro.transpose( v );
		eigenBeliefValues  = new HDoubleLine();
		eigenBeliefVectors = new HSimpleObjLine<>();

		for ( int i = indx.length - 1; i >= 0; i-- )
		{
			// The stored value is the singular value itself, and its vector is column indx[i] of
			// u, nelem long like the average vector.
			double ev = d.getValue( indx[i], indx[i] );
			HDebug.println( "ev = " + ev );
			eigenBeliefValues.addDouble( ev );
			HMVector  evector = new HMVectorFImpl( nelem );
			for ( int j = 0; j < nelem; j++ )
			{
				evector.setValue( j, u.getValue( j, indx[i] ) );
			}
			eigenBeliefVectors.add( evector );
		}
	}
}
