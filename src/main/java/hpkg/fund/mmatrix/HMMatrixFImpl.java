/*
 * Stores a matrix in one row-major float array of isize() times jsize() entries, so values are
 * kept at single precision and widened to double on read. makeMMatrix(row, col) lets the
 * superclass record the shape first and only then sizes the array from it.
 */
package hpkg.fund.mmatrix;

public class HMMatrixFImpl extends HAbstMMatrix
	implements HMMatrixF
{
	public HMMatrixFImpl()
	{
		super();
	}

	public HMMatrixFImpl(int row, int col)
	{
		super();
		
		makeMMatrix(row, col);
	}

	public HMMatrixFImpl(int row, int col, double... data)
	{
		super();

		makeMMatrix(row, col, data);
	}

	public HMMatrixFImpl(HConstMMatrix mat)
	{
		super();

		makeMMatrix(mat);
	}

	public HMMatrixFImpl(double[][] data)
	{
		super();

		makeMMatrix(data);
	}

	@Override
	@Deprecated
	public void mkMMatrix(int row, int col)
	{
		super.makeMMatrix(row, col);
		_value = new float[isize() * jsize()];
	}

	@Override
	public void makeMMatrix(int row, int col)
	{
		super.makeMMatrix(row, col);
		_value = new float[isize() * jsize()];
	}

	@Override
	public double getValue(int row, int col)
	{
		// Row-major offset: in a 3 by 4 matrix, (1, 2) sits at 1 * 4 + 2 = 6.
		return (double)_value[row * jsize() + col];
	}

	@Override
	public void setValue(int row, int col, double value)
	{
		_value[row * jsize() + col] = (float)value;
	}

	@Override
	public void clear()
	{
		super.clear();
		_value = null;
	}

	private float[] _value = null;
}

/* -------------------- end of HMMatrixFImpl.java -------------------- */
