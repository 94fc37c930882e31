/*
 * Formats display rows as comma-separated text: a key, coordinates, then a color spec with a tag.
 * The float[] overloads write a vector tag and four components. The sphere String overload adds a
 * "cn" tag before the name, while the cylinder, line and triangle String overloads write cstr
 * unchanged, so it must already hold a tag and its fields. toBBoxString turns a box into twelve
 * line rows joined by HIOMacro.LSEP, resolving any color names through HColorNameVector first.
 */
package hpkg.tk.mdisp3;

import hpkg.fund.bbox.HBBox3d;
import hpkg.fund.io.HIOMacro;

//---------------------------------------------------------- HMDispMacro
public class HMDispMacro {

    /**
     * The "cn" tag has no v, so the HCsvIO reader takes cstr from the next column as a name; e.g.
     * "red" gives "sphere, ..., cn, red".
     */
    public static String toSphereString (double xc, double yc, double zc, double radius,
                                         String cstr) {
        return "sphere, " + 
                xc   + ", " +
                yc   + ", " +
                zc   + ", " +
                radius + ", " +
                "cn" + ", " +
                cstr;
    }

    /**
     * Writes the "cv" tag and four components after the radius, e.g. {1, 0, 0, 0.5} gives "cv,
     * 1.0, 0.0, 0.0, 0.5"; the array needs at least four elements.
     */
    public static String toSphereString (double xc, double yc, double zc, double radius,
                                         float[] rgba) {
        return "sphere, " + xc + ", " + yc + ", " + zc + ", " + radius + ", " + (
                               "cv" +
                               ", " + rgba[0] +
                               ", " + rgba[1] +
                               ", " + rgba[2] +
                               ", " + rgba[3]);
    }
    
    /**
     * cstr goes in verbatim after the radius, so callers pass a full spec such as "cn, red" or
     * "cvec, 1.0, 0.0, 0.0, 0.0".
     */
    public static String toCylinderString (double xo, double yo, double zo,
                                           double xp, double yp, double zp,
                                           double radius,
                                           String cstr) {
        return "cylinder, " +
               xo + ", " +
               yo + ", " +
               zo + ", " +
               xp + ", " +
               yp + ", " +
               zp + ", " +
               radius + ", " +
               cstr;
    }

    /**
     * The "cvec" tag starts with c and contains v, so the reader takes four numbers after it, just
     * as for "cv".
     */
    public static String toCylinderString (double xo, double yo, double zo,
                                           double xp, double yp, double zp,
                                           double radius,
                                           float[] rgba) {
        return toCylinderString (xo, yo, zo, xp, yp, zp, radius,
                                 "cvec" +
                                 ", " + rgba[0] +
                                 ", " + rgba[1] +
                                 ", " + rgba[2] +
                                 ", " + rgba[3]);
    }

    /**
     * Same verbatim color rule as the cylinder String overload: cstr must carry its own tag.
     */
    public static String toLineString (double xo, double yo, double zo,
                                       double xp, double yp, double zp,
                                       String cstr) {
        return "line, " +
               xo + ", " +
               yo + ", " +
               zo + ", " +
               xp + ", " +
               yp + ", " +
               zp + ", " +
               cstr;
    }

    public static String toLineString (double xo, double yo, double zo,
                                       double xp, double yp, double zp,
                                       float[] rgba) {
        return toLineString(xo, yo, zo, xp, yp, zp,
                            "cvec" +
                            ", " + rgba[0] +
                            ", " + rgba[1] +
                            ", " + rgba[2] +
                            ", " + rgba[3]);
    }

    /**
     * cstr follows the nine vertex coordinates unchanged, so it must carry its own tag.
     */
    public static String toTriangleString (double xo, double yo, double zo,
                                           double xp, double yp, double zp,
                                           double xq, double yq, double zq,
                                           String cstr) {
        return "triangle, " +
               xo + ", " +
               yo + ", " +
               zo + ", " +
               xp + ", " +
               yp + ", " +
               zp + ", " +
               xq + ", " +
               yq + ", " +
               zq + ", " +
               cstr;
    }

    public static String toTriangleString (double xo, double yo, double zo,
                                           double xp, double yp, double zp,
                                           double xq, double yq, double zq,
                                           float[] rgba) {
        return toTriangleString(xo, yo, zo, xp, yp, zp, xq, yq, zq,
                                "cvec" +
                                ", " + rgba[0] +
                                ", " + rgba[1] +
                                ", " + rgba[2] +
                                ", " + rgba[3]);
    }

    /**
     * Same columns as HCsvIO.toTextureTriangleString; no color is written.
     */
    public static String toTextureTriangleString (
        double xo, double yo, double zo,
        double xp, double yp, double zp,
        double xq, double yq, double zq,
        String  texName,
        int     xt0,
        int     yt0,
        int     xt1,
        int     yt1,
        int     xt2,
        int     yt2) {
        return "t-triangle, " +
               xo + ", " +
               yo + ", " +
               zo + ", " +
               xp + ", " +
               yp + ", " +
               zp + ", " +
               xq + ", " +
               yq + ", " +
               zq + ", " +
               texName + ", " +
               xt0     + ", " +
               yt0     + ", " +
               xt1     + ", " +
               yt1     + ", " +
               xt2     + ", " +
               yt2;
    }

    /**
     * The name becomes an RGBA vector before formatting, so rows carry "cvec" numbers rather than
     * the name, and an unknown name throws before any text is built.
     */
    public static String toBBoxString (HBBox3d bbox, String colorName)
    throws HMDException {
        return toBBoxString(bbox, HColorNameVector.get(colorName));
    }

    /**
     * All four names are resolved before any output, so one unknown name fails the whole call;
     * each color keeps its role from the four-vector overload.
     */
    public static String toBBoxString (HBBox3d bbox,
                                       String cname0, String cname1, String cname2,
                                       String cname3)
    throws HMDException {
        return toBBoxString(bbox,
                            HColorNameVector.get(cname0), HColorNameVector.get(cname1),
                            HColorNameVector.get(cname2), HColorNameVector.get(cname3));
    }

    /**
     * Repeats one color for every edge.
     */
    public static String toBBoxString (HBBox3d bbox, float[] rgba) {
        return toBBoxString(bbox, rgba, rgba, rgba, rgba);
    }

    /**
     * Writes each of the 12 edges as a line row; rgba3, rgba2 and rgba1 color the three edges
     * leaving the start corner along z, y and x, and rgba0 colors the other nine.
     */
    public static String toBBoxString (HBBox3d bbox,
                                       float[] rgba0, float[] rgba1, float[] rgba2,
                                       float[] rgba3) {
        // Placed only between rows, so the result has no separator after the last row.
        final String LSEP = HIOMacro.LSEP;

        double xs = bbox.xs();
        double ys = bbox.ys();
        double zs = bbox.zs();
        double xe = bbox.xe();
        double ye = bbox.ye();
        double ze = bbox.ze();

        // Example: a box from (0, 0, 0) to (1, 2, 3) with the vector {1, 0, 0, 0} begins "line,
        // 0.0, 0.0, 0.0, 0.0, 0.0, 3.0, cvec, 1.0, 0.0, 0.0, 0.0".
        return
            toLineString(xs, ys, zs, xs, ys, ze, rgba3) + LSEP + // left-bottom
            toLineString(xs, ys, zs, xs, ye, zs, rgba2) + LSEP + // left-back
            toLineString(xs, ys, zs, xe, ys, zs, rgba1) + LSEP + // back-bottom
            toLineString(xs, ys, ze, xs, ye, ze, rgba0) + LSEP + // left-front
            toLineString(xs, ys, ze, xe, ys, ze, rgba0) + LSEP + // front-bottom
            toLineString(xs, ye, zs, xs, ye, ze, rgba0) + LSEP + // left-top
            toLineString(xs, ye, zs, xe, ye, zs, rgba0) + LSEP + // back-top
            toLineString(xs, ye, ze, xe, ye, ze, rgba0) + LSEP + // front-top
            toLineString(xe, ys, zs, xe, ys, ze, rgba0) + LSEP + // right-bottom
            toLineString(xe, ys, zs, xe, ye, zs, rgba0) + LSEP + // right-back
            toLineString(xe, ys, ze, xe, ye, ze, rgba0) + LSEP + // right-front
            toLineString(xe, ye, zs, xe, ye, ze, rgba0);         // right-top
    }
}
