/*
 * Runs the eigen belief vector steps on ten synthetic samples on a 5-by-6 grid of position x and
 * slot o, and prints inputs and results. Each sample marks one cell, and every column with nothing
 * marked gets its last slot set. Then the average vector, a covariance matrix and five
 * eigenvectors by the power method are computed.
 */
package hpkg.tk.ofm.lung;

import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMMatrixMacro;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HMVectorImpl;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.pline.HDoubleLine;
import hpkg.tk.Stdlib.HMemorySavingCovarianceMatrix;
import hpkg.tk.Stdlib.HMemorySavingPowerMethod;

import java.util.Random;

public class HDummyEBVTester{

	public static final int sampleNum = 10;
	public static final int xsize = 5;
	public static final int osize = 6;
	/**
	 * With both sigmas at 0 the Gaussian terms add nothing, so samples land exactly.
	 */
	public static final double positionSigma = 0;
	public static final double radiusSigma = 0;
	public static final int numberOfEigenVectors = xsize;

	/**
	 * Plain (x, y) coordinates of each sample, kept only for printing.
	 */
	private HObjLine<HMVector> 血管Data = null;
	private HObjLine<HMVector> beliefVectors = null;

	private HMVector averageBeliefVector = null;
	private HDoubleLine eigenBeliefValues = null;
	private HObjLine<HMVector> eigenBeliefVectors = null;

	private Random random = new Random();

	/*============================================================================
	 * 公開メソッド
	 */
	public void start() throws HMMatrixException{

		血管Data = new HSimpleObjLine<HMVector>();
		beliefVectors = new HSimpleObjLine<HMVector>();
		for( int i=0;i<sampleNum;i++ ){
			final HMVector bfv = makeDummyBeliefVector(i);
			beliefVectors.add(bfv);
		}

		averageBeliefVector = HMMatrixMacro.calAverageVector(beliefVectors);
		final HMemorySavingCovarianceMatrix cMat
				= new HMemorySavingCovarianceMatrix(beliefVectors);
		final HMemorySavingPowerMethod eigen
				= new HMemorySavingPowerMethod( cMat, numberOfEigenVectors );
		eigenBeliefVectors = eigen.getEigenVectors();
		eigenBeliefValues = eigen.getEigenValues();

		printResults();
	}


	/*============================================================================
	 * 内部メソッド
	 */
	private HMVector makeDummyBeliefVector(final double index){

		// index is a double, so the division is not truncated: sample 3 gives 3*5/10 = 1.5, later
		// cast to 1.
		final double x = index * xsize / sampleNum + random.nextGaussian() * positionSigma;
		final double y = index * xsize / sampleNum + random.nextGaussian() * positionSigma;
		血管Data.add( new HMVectorImpl( 2, x, y ) );

		final HMVector bfv = new HMVectorImpl(xsize * osize);
		// y is used as the slot, so sample 3 sets (1, 1), position 1*6+1 = 7, and sample 9 sets
		// (4, 4), position 28.
		bfv.setValue( xo2osn( (int)x, (int)y ), 1 );
		return normalizeBeliefVector(bfv);
	}

	private HMVector normalizeBeliefVector(final HMVector bfv){

		for( int i=0;i<xsize;i++ ){
			int sum = 0;
			// Sums only slots 0 to 4; a column whose sum is 0 gets slot 5 set to 1, so for sample
			// 3 every column except x = 1 gets slot 5.
			for( int j=0;j<osize-1;j++ ){
				sum += bfv.getValue( xo2osn(i, j) );
			}
			if( sum == 0 ){
				bfv.setValue( xo2osn(i, osize-1), 1 );
			}
		}
		return bfv;
	}

	private int xo2osn(int x, int o){
		// Out-of-range coordinates are clamped to the grid edge instead of raising an error.
		if( x < 0 ){
			x = 0;
		}else if( x > (xsize - 1) ){
			x = xsize - 1;
		}
		if( o < 0 ){
			o = 0;
		}else if( o > osize - 1 ){
			o = osize - 1;
		}
		return x * osize + o;
	}

	private void printResults(){

		for( int i=0;i<血管Data.size();i++ ){
			print("サンプル[" + i + "],");
			final HMVector vec = 血管Data.get(i);
			for( int j=0;j<vec.size();j++ ){
				final double val = vec.getValue(j);
				print( String.format( "%+1.8f", val ) + "," );
			}
			print("\n");
		}
		for( int i=0;i<beliefVectors.size();i++ ){
			print("確信度ベクトル[" + i + "]\n");
			printBeliefVector( beliefVectors.get(i) );
			print("\n");
		}

		print("固有値\n");
		for( int i=0;i<eigenBeliefValues.size();i++ ){
			final double dbl = eigenBeliefValues.getDouble(i);
			print( dbl + ",");
		}
		print("\n\n");

		print("平均ベクトル\n");
		printBeliefVector(averageBeliefVector);
		print("\n");
		for( int i=0;i<eigenBeliefVectors.size();i++ ){
			print("固有ベクトル[" + i + "]\n");
			printBeliefVector(eigenBeliefVectors.get(i));
			print("\n");
		}
	}

	private void printBeliefVector(final HMVector bfVec){
		for( int j=0;j<osize;j++ ){
			// Prints one row per slot with one column per position.
			for( int i=0;i<xsize;i++ ){
				final double val = bfVec.getValue( xo2osn(i, j) );
				print( String.format( "%+1.8f", val ) + "," );
			}
			print("\n");
		}
	}

	private void print(final String str){
		System.out.print(str);
	}

}
