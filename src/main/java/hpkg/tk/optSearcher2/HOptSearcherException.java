/*
 * Base checked exception for searcher failures. Every start() declares it, and HMCMCException
 * extends it.
 */
package hpkg.tk.optSearcher2;

public class HOptSearcherException extends Exception {

    public HOptSearcherException() {
        super();
    }

    public HOptSearcherException(String s) {
        super(s);
    }
}
