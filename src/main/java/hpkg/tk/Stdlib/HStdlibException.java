/*
 * A checked exception with an optional message.
 */
package hpkg.tk.Stdlib;

public class HStdlibException extends Exception
{
	public HStdlibException()
	{
		super();
	}

	public HStdlibException(String s)
	{
		super(s);
	}
}
