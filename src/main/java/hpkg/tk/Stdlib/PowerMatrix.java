/*
 * A read-only view of a matrix with a set of eigenpairs subtracted. Each entry is the original
 * value minus the sum of λ·v(i)·v(j) over the pairs added so far, recomputed at every read.
 * setValue throws, and clear drops all references.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.mmatrix.HAbstMMatrix;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.pline.HDoubleLine;

class PowerMatrix extends HAbstMMatrix
{
	/**
	 * The wrapped matrix is read but never changed. eigenVecs and eigenVlus are parallel lists
	 * that use the same index for each pair.
	 */
	HMMatrix covMtx = null;
	HObjLine<HMVector> eigenVecs = null;
	HDoubleLine eigenVlus = null;

	PowerMatrix(HMMatrix mtx) throws HMMatrixException
	{
		super.makeMMatrix(mtx.isize(), mtx.jsize());
		covMtx = mtx;

		eigenVecs = new HSimpleObjLine<HMVector>();
		eigenVlus = new HDoubleLine();
	}

	public double getValue(int i, int j)
	{
		// With covMtx(0,1) = 4 and one pair λ = 3, v(0) = 0.5, v(1) = 1, the entry is 4 − 1.5 =
		// 2.5. Each read makes one pass over all the pairs.
		double buff = covMtx.getValue(i, j);

		double sigma = 0;
		for (int k=0; k<eigenVecs.size(); k++)
		{
			HMVector eigenVec = eigenVecs.getQuickly(k);
			double eigenValue = eigenVlus.getDouble(k);
			sigma += eigenValue * eigenVec.getValue(i) * eigenVec.getValue(j);
		}
		return buff - sigma;
	}

	public void addEigen(double eigenValue, HMVector eigenVec)
	{
		// The value and the vector are appended together so that index k always pairs them.
		eigenVlus.addDouble(eigenValue);
		eigenVecs.add(eigenVec);
	}

	public void setValue(int i, int j, double v)
	{
		throw new UnsupportedOperationException();
	}

	public void clear()
	{
		super.clear();
		// After clear, getValue throws NullPointerException because covMtx is null.
		this.covMtx = null;
		this.eigenVecs = null;
		this.eigenVlus = null;
	}
}
