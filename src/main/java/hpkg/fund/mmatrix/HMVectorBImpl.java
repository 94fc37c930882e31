/*
 * Column vector on HMMatrixBImpl byte storage: a vector of n elements is an n by 1 matrix, and
 * index i maps to row i, column 0. Sizing goes through the inherited makeMMatrix overloads; norm,
 * getValues and normalize loop over size() through getValue and setValue, so they work on the
 * unsigned 0 to 255 values the parent reads back.
 */
package hpkg.fund.mmatrix;

public class HMVectorBImpl
	extends
		HMMatrixBImpl
	implements
		HMVector,
		HMVectorB
{
	public HMVectorBImpl()
	{
		super();
	}

	public HMVectorBImpl(int size)
	{
		super(size, 1);
	}

	public HMVectorBImpl(int size, double... data)
	{
		super(size, 1, data);
	}

	public HMVectorBImpl(double[] data)
	{
		super(data.length, 1, data);
	}

	public HMVectorBImpl(HConstMMatrix mat)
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
		// The parent casts the double to byte, keeping only the low 8 bits of its integer part:
		// 300 is read back as 44, and -1 as 255.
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

		// Squares the unsigned values, so stored bytes 3 and 4 give 5.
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
		double norm = norm();
		for (int i = 0; i < size(); i++)
		{
			setValue(i, getValue(i) / norm);
		}

		return this;
	}
}

/* -------------------- end of HMVectorBImpl.java -------------------- */
