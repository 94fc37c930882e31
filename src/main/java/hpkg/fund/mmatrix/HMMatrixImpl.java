/*
 * Stores a matrix in one row-major double array, so entries keep full double precision with no
 * conversion on read or write. The superclass holds the shape, which makeMMatrix updates before
 * allocating; fillValue writes the whole array in one call instead of element by element.
 */
package hpkg.fund.mmatrix;

import java.util.Arrays;

public class HMMatrixImpl extends HAbstMMatrix
{
	public HMMatrixImpl()
	{
		super();
	}

	public HMMatrixImpl(int row, int col)
	{
		super();
		
		makeMMatrix(row, col);
	}

	public HMMatrixImpl(int row, int col, double... data)
	{
		super();

		makeMMatrix(row, col, data);
	}


	public HMMatrixImpl(HConstMMatrix mat)
	{
		super();

		makeMMatrix(mat);
	}

	public HMMatrixImpl(double[][] data)
	{
		super();

		makeMMatrix(data);
	}

	@Override
	@Deprecated
	public void mkMMatrix(int row, int col)
	{
		super.makeMMatrix(row, col);
		_value = new double[isize() * jsize()];
	}

	@Override
	public void makeMMatrix(int row, int col)
	{
		super.makeMMatrix(row, col);
		_value = new double[isize() * jsize()];
	}

	@Override
	public double getValue(int row, int col)
	{
		return (double)_value[row * jsize() + col];
	}

	@Override
	public void setValue(int row, int col, double value)
	{
		_value[row * jsize() + col] = value;
	}

	@Override
	public void clear()
	{
		super.clear();
		_value = null;
	}

	@Override
	public void fillValue(double value)
	{
		// Throws NullPointerException when no array exists, as after clear or the no-argument
		// constructor, since Arrays.fill rejects null.
		Arrays.fill(_value, value);
	}

	private double[] _value = null;
}

/* -------------------- end of HMMatrixImpl.java -------------------- */
