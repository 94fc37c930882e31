/*
 * Checked exception, with an optional message, that matrix arithmetic and copy-sizing methods
 * declare.
 */
package hpkg.fund.mmatrix;

public class HMMatrixException extends Exception
{
	public HMMatrixException()
	{
		super();
	}

	public HMMatrixException(String message)
	{
		super(message);
	}
}

/* -------------------- end of HMMatrixException.java -------------------- */
