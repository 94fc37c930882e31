/*
 * Presents an exchangeable matrix as an HMVector whose element i is column 0 of visible row i, so
 * row exchanges reorder the vector. All the make and mkMVector methods throw
 * UnsupportedOperationException, and so do norm, getValues and normalize. Among the HMVector
 * methods shown, only size, getValue and setValue do any work.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.mmatrix.HConstMMatrix;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMVector;

public class HRowColExchangableMVector extends HRowColExchangableMMatrix
										implements HMVector
{
	public HRowColExchangableMVector(HMMatrix mtx)
	{
		super(mtx);
	}

	@Deprecated
	public void mkMVector(int size)
	{
		throw new UnsupportedOperationException();
	}

	@Deprecated
	public void mkMVector(double[] vs)
	{
		throw new UnsupportedOperationException();
	}

	@Deprecated
	public void mkMVector(HConstMMatrix m) throws HMMatrixException
	{
		throw new UnsupportedOperationException();
	}

	@Deprecated
	public void mkMVector(int size, double... vs)
	{
		throw new UnsupportedOperationException();
	}

	public void makeMVector(int size)
	{
		throw new UnsupportedOperationException();
	}

	public void makeMVector(double[] vs)
	{
		throw new UnsupportedOperationException();
	}

	public void makeMVector(HConstMMatrix m) throws HMMatrixException
	{
		throw new UnsupportedOperationException();
	}

	public void makeMVector(int size, double... vs)
	{
		throw new UnsupportedOperationException();
	}

	/* ======== HMVector ======== */

	public int size()
	{
		// The length is the row count. Columns after 0 are never reached through the vector
		// methods.
		return isize();
	}

	public double getValue(int i)
	{
		return super.getValue(i, 0);
	}

	public void setValue(int i, double value)
	{
		super.setValue(i, 0, value);
	}

	public double norm()
	{
		throw new UnsupportedOperationException();
	}

	public double[] getValues()
	{
		throw new UnsupportedOperationException();
	}

	public HMVector normalize()
	{
		throw new UnsupportedOperationException();
	}
}
