/*
 * Failure specific to the Markov chain Monte Carlo searcher; it is thrown when an energy
 * evaluation comes out negative.
 */
package hpkg.tk.optSearcher2;

/**
 * ＭＣＭＣ法制御クラス内の例外
 */
public class HMCMCException extends HOptSearcherException {

    public HMCMCException() {
        super();
    }

    public HMCMCException(String s) {
        super(s);
    }
}
