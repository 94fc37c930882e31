/*
 * Thrown by the MCMC searcher when an evaluated energy is negative.
 */
package hpkg.tk.optSearcher;

public class HMCMCException extends HOptSearcherException {
    public HMCMCException() { super(); }
    public HMCMCException(String arg) { super(arg); }
}
