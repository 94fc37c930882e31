/*
 * Vector that is also a full operative matrix; HMVectorImpl and HMVectorFImpl implement it,
 * gaining single-index access alongside matrix arithmetic.
 */
package hpkg.fund.mmatrix;

public interface HOperativeMVector
	extends
		HMVector,
		HOperativeMMatrix
{
	@Deprecated
	public void mkMVector(int size);

	@Deprecated
	public void mkMVector(double[] data);

	@Deprecated
	public void mkMVector(int size, double... data);

	public void makeMVector(int size);

	@Deprecated
	public void makeMVector(double[] data);

	public void makeMVector(int size, double... data);

	public void setValue(int ino, double value);

	/**
	 * Implementations divide in place by the norm and return the same vector.
	 */
	@Deprecated
	public HMVector normalize();
}

/* -------------------- end of HOperativeMVector.java -------------------- */
