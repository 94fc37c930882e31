/*
 * Checked exception with a no-argument constructor and a message constructor, both passing
 * straight to Exception.
 */
package hpkg.tk.Stdlib;

@SuppressWarnings("serial")
public class HMathException extends Exception {
	public HMathException(){ super(); }
	public HMathException(String msg){ super(msg); }
}
