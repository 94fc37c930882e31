/*
 * Contract for matrices whose shape and contents can change: element and bulk writes, reshaping,
 * clearing, scalar arithmetic and multiplication. Several deprecated members sit beside current
 * ones, such as mkMMatrix beside makeMMatrix and add(double) beside addValue.
 */
package hpkg.fund.mmatrix;

public interface HOperativeMMatrix extends HMMatrix
{
	public void setValue(int row, int col, double value);

	public void setValues(HConstMMatrix mat);

	public void setValues(double... data);

	@Deprecated
	public void setValues(double[][] data);

	@Deprecated
	public void mkMMatrix(int row, int col);

	@Deprecated
	public void mkMMatrix(HConstMMatrix mat);

	@Deprecated
	public void mkMMatrix(double[][] data);

	@Deprecated
	public void mkMMatrix(int row, int col, double... data);

	/**
	 * In implementations such as HMMatrixImpl, the superclass records the new shape first, then a
	 * fresh zero-filled array replaces the old one, so earlier contents are lost.
	 */
	public void makeMMatrix(int row, int col);

	public void makeMMatrix(HConstMMatrix mat);

	@Deprecated
	public void makeMMatrix(double[][] data);

	public void makeMMatrix(int row, int col, double... data);

	/**
	 * Implementations such as HMMatrixImpl drop their storage here, so element access fails until
	 * makeMMatrix runs again.
	 */
	public void clear();

	@Deprecated
	public HMMatrix add(HConstMMatrix mat)
		throws
			HMMatrixException;

	@Deprecated
	public HMMatrix sub(HConstMMatrix mat)
		throws
			HMMatrixException;

	@Deprecated
	public HMMatrix add(double d)
		throws
			HMMatrixException;

	@Deprecated
	public HMMatrix sub(double d)
		throws
			HMMatrixException;

	@Deprecated
	public HMMatrix mul(double d)
		throws
			HMMatrixException;

	@Deprecated
	public HMMatrix div(double d)
		throws
			HMMatrixException;

	public HMMatrix addValue(double d)
		throws
			HMMatrixException;

	public HMMatrix subValue(double d)
		throws
			HMMatrixException;

	public HMMatrix mulValue(double d)
		throws
			HMMatrixException;

	public HMMatrix divValue(double d)
		throws
			HMMatrixException;

	/**
	 * HMMatrixImpl overrides this with one Arrays.fill over its double array.
	 */
	public void fillValue(double value);

	@Deprecated
	public double[][] getValues2d();

	@Deprecated
	public float[][] getValues2f();

	public HOperativeMMatrix mul(HConstMMatrix mat)
		throws
			HMMatrixException;

	public HOperativeMMatrix mulConst(HConstMMatrix mat, HOperativeMMatrix ret)
		throws
			HMMatrixException;
}

/* -------------------- end of HOperativeMMatrix.java -------------------- */
