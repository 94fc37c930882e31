/*
 * Checked base exception for searcher failures, declared by start.
 */
package hpkg.tk.searcher;

@SuppressWarnings("serial")
public class HOptSearcherException
  extends Exception
{
	public HOptSearcherException()
	{
		super();
	}
	
	public HOptSearcherException(String msg)
	{
		super( msg);
	}
}
