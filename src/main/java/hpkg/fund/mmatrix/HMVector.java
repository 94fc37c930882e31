/*
 * Writable vector view of a matrix: adds a single-index setValue and makeMVector, which sizes
 * storage by element count.
 */
package hpkg.fund.mmatrix;

public interface HMVector extends HMMatrix, HConstMVector
{
	public void setValue(int index, double value);

	public void makeMVector(int size);
	public void makeMVector(int size, double... data);
}

/* -------------------- end of HMVector.java -------------------- */
