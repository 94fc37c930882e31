/*
 * Checked exception for values set outside their bounds or on fixed data.
 */
package hpkg.tk.optSearcher2;

//	**********  HXDataDomainException  **********

public class HXDataDomainException extends Exception {
	public HXDataDomainException() { super();} 
	public HXDataDomainException(String s) { super(s);} 
}
