/*
 * Checked exception for search failures, with an optional message.
 */
package hpkg.tk.optSearcher3;

/**
 * 探索アルゴリズムによる例外。<br>
 */
public class HOptSearcherException extends Exception {
    public HOptSearcherException() {
        super();
    }

    public HOptSearcherException(String message) {
        super(message);
    }
}
