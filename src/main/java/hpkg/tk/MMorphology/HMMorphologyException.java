/*
 * Checked exception thrown by mmMakeFilter for an unknown filter type.
 */
package hpkg.tk.MMorphology;

public class HMMorphologyException extends Exception {
	public HMMorphologyException(){
		super();
	}
	public HMMorphologyException(String s){
		super(s);
	}
};
