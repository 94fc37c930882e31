/*
 * Searcher exception that chkEnergy in the Monte Carlo searcher throws when an energy is negative.
 */
package hpkg.tk.searcher;

@SuppressWarnings("serial")
public class HMCMCException
    extends HOptSearcherException
{
	public HMCMCException()
	{
		super();
	}
	
	public HMCMCException(String msg)
	{
		super( msg);
	}
}
