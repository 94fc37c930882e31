/*
 * Checked exception thrown here for unrecognized color names and light types.
 */
package hpkg.tk.mdisp3;

//--------------------------------------------- HMDException
public class HMDException extends Exception {
    public HMDException() {
        super();
    }

    public HMDException (String s) {
        super(s);
    }
}
