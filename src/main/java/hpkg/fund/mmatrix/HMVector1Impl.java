/*
 * Column vector on HMMatrix1Impl storage: a vector of n elements is an n by 1 matrix, and index i
 * reads and writes row i, column 0. Sizing goes through the inherited makeMMatrix overloads, while
 * norm, getValues and normalize loop over size() through getValue and setValue, so they see
 * whatever values the parent storage keeps.
 */
package hpkg.fund.mmatrix;

public class HMVector1Impl
	extends
		HMMatrix1Impl
	implements
		HMVector,
		HMVector1
{
	public HMVector1Impl()
	{
		super();
	}

	public HMVector1Impl(int size)
	{
		super(size, 1);
	}

	public HMVector1Impl(int size, double... data)
	{
		super(size, 1, data);
	}

	public HMVector1Impl(double[] data)
	{
		super(data.length, 1, data);
	}

	public HMVector1Impl(HConstMMatrix mat)
	{
		super(mat);
	}

	@Deprecated
	public void mkMVector(int size)
	{
		makeMMatrix(size, 1);
	}

	@Deprecated
	public void mkMVector(double[] data)
	{
		makeMMatrix(data.length, 1);
		// makeMMatrix must run first so that setValues writes into an array already sized to
		// data.length.
		setValues(data);
	}

	@Deprecated
	public void mkMVector(HConstMMatrix mat)
		throws
			HMMatrixException
	{
		makeMMatrix(mat);
	}

	@Deprecated
	public void mkMVector(int size, double... data)
	{
		makeMMatrix(size, 1, data);
	}

	@Override
	public void makeMVector(int size)
	{
		makeMMatrix(size, 1);
	}

	public void makeMVector(double[] data)
	{
		makeMMatrix(data.length, 1);
		setValues(data);
	}

	public void makeMVector(HConstMMatrix mat)
		throws
			HMMatrixException
	{
		makeMMatrix(mat);
	}

	@Override
	public void makeMVector(int size, double... data)
	{
		makeMMatrix(size, 1, data);
	}

	@Override
	public int size()
	{
		return isize();
	}

	@Override
	public double getValue(int ino)
	{
		return super.getValue(ino, 0);
	}

	@Override
	public void setValue(int ino, double value)
	{
		super.setValue(ino, 0, value);
	}

	public double norm()
	{
		double dist = 0.0;
		for (int i = 0; i < size(); i++)
		{
			double d = getValue(i);
			dist += (d * d);
		}

		// Euclidean length: elements 3 and 4 give sqrt(9 + 16) = 5.
		return Math.sqrt(dist);
	}

	public double[] getValues()
	{
		double[] ret = new double[size()];
		for (int i = 0; i < size(); i++)
		{
			ret[i] = getValue(i);
		}

		return ret;
	}

	public HMVector normalize()
	{
		// The norm is taken once before the loop, so every element is divided by the original
		// length even as earlier ones change.
		double norm = norm();
		for (int i = 0; i < size(); i++)
		{
			setValue(i, getValue(i) / norm);
		}

		return this;
	}
}

/* -------------------- end of HMVector1Impl.java -------------------- */
