/*
 * Checked exception for image filter failures, with an optional message.
 */
package hpkg.tk.ImageFilter;

public class HImageFilterException extends Exception{
	public HImageFilterException(){super();}
	public HImageFilterException(String s){super(s);}
	public String toString(){
		return super.toString();
	}
}
