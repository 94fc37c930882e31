/*
 * Computes the average belief vector with its eigenvectors and eigenvalues from the belief vectors
 * held in the lung data, optionally leaving out one test image. It also builds new vectors from
 * eigen-space coordinates. calculate must run first, since visualization and getVectorOnEigenSpace
 * read the fields it sets.
 */
package hpkg.tk.ofm.lung;

import hpkg.fund.data.HSimpleData;
import hpkg.fund.mi.HInvalidMIKeyException;
import hpkg.fund.mmatrix.HConstMVector;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMMatrixMacro;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HMVectorImpl;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.pline.HDoubleLine;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class HEigenBeliefVectorCalculator extends HSimpleData{

	private HLungData data = null;
	private HMVector averageBeliefVector = null;
	private HDoubleLine eigenBeliefValues = null;
	private HObjLine<HMVector> eigenBeliefVectors = null;

	/*============================================================================
	 * 公開メソッド
	 */
	public void calculate(final HLungData data, final int testImageIndex)
		throws HMMatrixException/*throw*/{

		this.data = data;
		calEigenBeliefVectors(testImageIndex);
	}

	private void calEigenBeliefVectors(final int testImageIndex)
		throws HMMatrixException/*throw*/{

		final HObjLine<HMVector> remVecs =
					new HSimpleObjLine<HMVector>( data.bvPro.getBeliefVectors());
		// A negative index keeps all vectors; otherwise the vector at testImageIndex is removed
		// before the statistics.
		if( testImageIndex >= 0 ){
			remVecs.remove(testImageIndex);
		}

		// Results come back in static fields of AveEigenCalculator, so they are read right after
		// the call, before another cal could replace them.
		AveEigenCalculator.cal( remVecs, data );
		this.averageBeliefVector = AveEigenCalculator.averageBeliefVector;
		this.eigenBeliefVectors = AveEigenCalculator.eigenBeliefVectors;
		this.eigenBeliefValues = AveEigenCalculator.eigenBeliefValues;
	}

	public void visualizeAverageEigenBeliefVectors()
			throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException,
					IOException, HInvalidMIKeyException /*throw*/{

			/*----------------------------------------------------------------
			 * BVの画像化は一定の強め倍率で画像化
			 */
			HBeliefVectorVisualizer.writeBeliefImages(
						data,
						averageBeliefVector,
						1000,
						"bva"/*BeliefVector Average*/
			);

			/*----------------------------------------------------------------
			 * 固有BVの画像化は一定の強め倍率で画像化
			 */
			if( eigenBeliefVectors != null ){
				// Eigenvectors are imaged with scale 10000 against 1000 for the average, in files
				// prefixed bve0, bve1 and so on.
				for( int i=0;i<eigenBeliefVectors.size();i++ ){
					final HMVector beliefVector = eigenBeliefVectors.get(i);
					HBeliefVectorVisualizer.writeBeliefImages(
								data,
								beliefVector,
								10000,
								"bve" + i/*BeliefVector Eigen*/
					);
				}
			}

	}

	/**
	 * パラメータの数はいくつでも良いが、固有ベクトルの数と比べて短い場合、
	 * その部分のEigenBeliefVector成分は0
	 */
	public HMVector getVectorOnEigenSpace(final double ... parameters)
			throws HMMatrixException, HOFMLException{
		// Only the first min(eigenvector count, parameter count) coordinates are used; extra
		// parameters are ignored and missing ones count as 0.
		final int dim
				= Math.min(eigenBeliefVectors.size(), parameters.length);
		{
			HMVector bf = new HMVectorImpl(averageBeliefVector);
			// The vector is checked against the data both before and after the eigen terms are
			// added.
			HBeliefVectorChecker.check(bf, data);
			for( int i=0;i<dim;i++ ){
				HMVector eigenBeliefVector = eigenBeliefVectors.get(i);
				// Adds parameters[i] times the square root of eigenvalue i times eigenvector i;
				// for instance 2 with eigenvalue 4 adds 4 times the eigenvector.
				bf = HMMatrixMacro.add(
										bf,
										HMMatrixMacro.mul(
											(HConstMVector)eigenBeliefVector,
											parameters[i] *
												Math.sqrt( eigenBeliefValues.getDouble(i) )
										)
				);
			}
			HBeliefVectorChecker.check(bf, data);
			return bf;
		}
	}

	public HMVector getAverageBeliefVector(){
		return averageBeliefVector;
	}

	public HObjLine<HMVector> getEigenBeliefVectors(){
		return eigenBeliefVectors;
	}

	/*============================================================================
	 * I/O
	 */
	@Override
	public void writeDataFields(final DataOutput out) throws IOException/*throw*/{
		super.writeDataFields(out);

		this.writeData(data, out);
		writeMMatrix(averageBeliefVector, out);
		// readDataFields checks this tag with readUTFWithChecking, so a misaligned stream is
		// caught here.
		out.writeUTF( "eigenBeliefValues" );
		writeDoubleLine(eigenBeliefValues, out);
		writeLineSeparator(out);
		writeList(eigenBeliefVectors, out);
	}

	@Override
	public void readDataFields(final DataInput in) throws
											IOException, ClassNotFoundException,
											InstantiationException, IllegalAccessException/*throw*/{
		super.readDataFields(in);

		data = (HLungData)this.readData(in);
		averageBeliefVector = (HMVector)readMVector(in);
		this.readUTFWithChecking( "eigenBeliefValues", in );
		eigenBeliefValues = (HDoubleLine)readDoubleLine(in);
		eigenBeliefVectors =(HObjLine<HMVector>)readList(in);
	}
}
