/*
 * Maps a color name to a four-element float array of red, green, blue and alpha, each from 0 to 1,
 * by testing fixed patterns one after another; every named color has alpha 0.
 */
package hpkg.tk.mdisp3;

public class HColorNameVector {
    public static float[] get(String cn) throws HMDException {
        // String.matches must cover the whole name and only its first letter may vary in case, so
        // "White" matches but "WHITE" falls through to the HMDException; a null name throws
        // NullPointerException.
        if (cn.matches("[Ww]hite"))
            return new float[] {1.0f, 1.0f, 1.0f, 0.0f};
        else if (cn.matches("[Bb]lack"))
            return new float[] {0.0f, 0.0f, 0.0f, 0.0f};
        else if (cn.matches("[Gg]ray050"))
            return new float[] {0.5f, 0.5f, 0.5f, 0.0f};
        else if (cn.matches("[Rr]ed"))
            return new float[] {1.0f, 0.0f, 0.0f, 0.0f};
        else if (cn.matches("[Gg]reen"))
            return new float[] {0.0f, 1.0f, 0.0f, 0.0f};
        else if (cn.matches("[Bb]lue"))
            return new float[] {0.0f, 0.0f, 1.0f, 0.0f};
        else if (cn.matches("[Yy]ellow"))
            return new float[] {1.0f, 1.0f, 0.0f, 0.0f};
        else if (cn.matches("[Vv]iolet"))
            return new float[] {1.0f, 0.0f, 1.0f, 0.0f};
        else if (cn.matches("[Oo]range"))
            return new float[] {239/255f, 129/255f, 15/255f, 0f};
        else if (cn.matches("[Pp]ink"))
            return new float[] {239/255f, 143/255f, 156/255f, 0f};
        else
            throw new HMDException (">>> Unknown Color Name : " + cn + " <<<");
    }
}
