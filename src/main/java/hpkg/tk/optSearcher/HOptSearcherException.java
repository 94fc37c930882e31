/*
 * Checked base exception for search failures, with an optional message.
 */
package hpkg.tk.optSearcher;

public class HOptSearcherException extends Exception {
    public HOptSearcherException() { super(); }
    public HOptSearcherException(String arg) { super(arg); }
}
