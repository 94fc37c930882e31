/*
 * Checked exception for an unusable delta, with an optional message.
 */
package hpkg.tk.searcher;

@SuppressWarnings("serial")
public class HInvalidDeltaException
  extends Exception
{
	public HInvalidDeltaException()
	{
		super();
	}
	
	public HInvalidDeltaException(String msg)
	{
		super( msg);
	}
}
