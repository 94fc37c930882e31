/*
 * Unchecked exception carrying a Throwable as its cause, so checked failures can propagate without
 * throws clauses.
 */
package hpkg.fund.debug;

/**
 * unchecked exception
 *
 * @see java.lang.RuntimeException
 */
public class HExceptionWrapper extends RuntimeException
{
	public HExceptionWrapper (Throwable th)
	{
		super(th);
	}


	public String toString ()
	{
		return super.toString();
}   }
