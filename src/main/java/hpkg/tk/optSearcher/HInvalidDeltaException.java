/*
 * Checked exception, with an optional message, for an unsuitable delta value.
 */
package hpkg.tk.optSearcher;

/**
   デルタ値が不適切のときの例外.
*/
public class HInvalidDeltaException extends Exception {
    public HInvalidDeltaException() { super(); }
    public HInvalidDeltaException(String descrip) { super(descrip); }
}
