/*
 * Checked exception with an optional message; it extends Exception directly, not
 * HOptSearcherException.
 */
package hpkg.tk.optSearcher2;

public class HInvalidDeltaException extends Exception {

    public HInvalidDeltaException() {
        super();
    }

    public HInvalidDeltaException(String s) {
        super(s);
    }
}
