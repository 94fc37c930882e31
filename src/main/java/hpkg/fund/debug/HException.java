/*
 * Checked exception that only passes a message or cause to Exception; toString adds nothing to the
 * inherited form.
 */
package hpkg.fund.debug;

/**
 * checked exception
 *
 * @see java.lang.Exception
 */
public class HException extends Exception
{
	public HException ()
	{
		super();
	}

	public HException (String msg)
	{
		super(msg);
	}

	public HException (Throwable th)
	{
		super(th);
	}

	public String toString ()
	{
		return super.toString();
	}
}
