/*
 * Stores each entry as a 16-bit half-precision pattern in a row-major short array, half the memory
 * of float storage, converting through HHalf on every read and write.
 */
package hpkg.fund.mmatrix;

import hpkg.fund.half.HHalf;

public class HMMatrixHImpl extends HAbstMMatrix
	implements HMMatrixH
{
	public HMMatrixHImpl()
	{
		super();
	}

	public HMMatrixHImpl(int row, int col)
	{
		super();
		
		makeMMatrix(row, col);
	}

	public HMMatrixHImpl(int row, int col, double... data)
	{
		super();

		makeMMatrix(row, col, data);
	}

	public HMMatrixHImpl(HConstMMatrix mat)
	{
		super();

		makeMMatrix(mat);
	}

	public HMMatrixHImpl(double[][] data)
	{
		super();

		makeMMatrix(data);
	}

	@Override
	@Deprecated
	public void mkMMatrix(int row, int col)
	{
		super.makeMMatrix(row, col);
		_value = new short[isize() * jsize()];
	}

	@Override
	public void makeMMatrix(int row, int col)
	{
		super.makeMMatrix(row, col);
		// The shape must be set by the superclass first, since the array length comes from isize()
		// and jsize(); the new array starts as all zero bits.
		_value = new short[isize() * jsize()];
	}

	@Override
	public double getValue(int row, int col)
	{
		return (double)HHalf.half2float(_value[row * jsize() + col]);
	}

	@Override
	public void setValue(int row, int col, double value)
	{
		// The double is narrowed to float and then to a 16-bit pattern, which holds far fewer
		// values than a double, so a value read back can differ from the one set.
		_value[row * jsize() + col] = HHalf.float2half((float)value);
	}

	@Override
	public void clear()
	{
		super.clear();
		_value = null;
	}

	private short[] _value = null;
}

/* -------------------- end of HMMatrixHImpl.java -------------------- */
