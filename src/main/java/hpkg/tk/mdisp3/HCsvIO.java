/*
 * Turns a parsed CSV table into one display window, and formats shape rows in the column layout it
 * reads. readMDispWindow walks the rows in order, picks a branch by matching the key in column 0,
 * reads that branch's fields from fixed columns and passes them to a single HMDispWindow, creating
 * an untitled window the first time a row needs one. Color specs go through getColorVector, whose
 * one-element column cursor lets fields of variable length be followed by further columns. The
 * toXxxString methods tag each color with toColorCodeString so the same reader can parse the rows
 * back.
 */
package hpkg.tk.mdisp3;

import hpkg.fund.bbox.HBBox3d;
import hpkg.fund.csv2.HCsv;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.IOException;

import javax.media.j3d.BoundingSphere;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3f;

//--------------------------------------------------------- HCsvIO

public class HCsvIO {

    //TODO: Ｗｉｎｄｏｗ　Ｐａｒａｍｅｔｅｒｓを定義すると
    //      そこでＭｄｉｓｐＷｉｎｄｏｗが新規に生成されるが，
    //      もし，その時点でＭｄｉｓｐＷｉｎｄｏｗが存在していたら，
    //      これは正しくない．

    public static HMDispWindow readMDispWindow(HCsv csv)
    throws HVoxelMakingFailureException,
           IOException,
           HUnknownDepthSpecifiedException,
           HMDException {
        // Stays null until a row creates a window, so a table with no Window Parameters, shape,
        // light, setting or action row returns null.
        HMDispWindow mdw = null;
        // Rows are handled strictly in table order, and each key is tested against the branches in
        // sequence; a row whose key matches no branch is skipped without error.
        for (int i = 0; i < csv.ysize(); i++) {
            // Column 0 is the key; String.matches must cover the whole key, so "sphere" matches
            // but "sphere1" or "SPHERE" does not.
            String key = csv.getString(0, i);
            if (key.matches("[Mm]disp")) {
                csv.get(1, i);
            }
            else if (key.matches("[Ww]indow.*[Pp]arameter.*")) {
                // Both flags stay true when column 4 or 5 is null; a present value keeps its flag
                // only if it starts with those letters in any case, e.g. "SYNC" or "synced" leave
                // sync on while "off" turns it off.
                boolean isSyncEnabled = true;
                boolean isAdjustable = true;
                // The open-ended key pattern accepts forms such as "Window Parameters" or
                // "windowParameter"; title, width and height come from columns 1 to 3.
                String  title  = csv.getString (1, i);
                int     width  = csv.getInt    (2, i);
                int     height = csv.getInt    (3, i);
                if (csv.getString(4, i) != null)
                    isSyncEnabled = csv.getString(4, i).matches("[Ss][Yy][Nn][Cc].*");
                if (csv.getString(5, i) != null)
                    isAdjustable = csv.getString(5, i).matches("[Aa][Dd][Jj].*");
                mdw = new HMDispWindow (title, width, height, isSyncEnabled);
                mdw.setDisplayAdjustmentFlag(isAdjustable);
            }
            else if (key.matches("[Ll]ight")) {
                // Every content or setting branch first ensures a window exists, falling back to
                // an untitled one when no Window Parameters row came earlier.
                mdw = createDefaultMDispWindow (mdw);
                // The light type sits in column 1 with its numbers after it; addLight throws
                // HMDException for an unknown type, which ends the whole read.
                addLight(csv, 1, i, mdw);
            }
            else if (key.matches("[Bb]ackground")) {
                mdw = createDefaultMDispWindow (mdw);
                // Columns 1 to 3 hold red, green and blue as doubles, narrowed to float for
                // Color3f.
                float red   = (float)(csv.getDouble(1, i));
                float green = (float)(csv.getDouble(2, i));
                float blue  = (float)(csv.getDouble(3, i));
                // A fresh default bounding sphere from HMDispArea is made for every Background
                // row.
                BoundingSphere bsph = HMDispArea.createDefaultBoundingSphere();
                mdw.setBackgroundMD(
                    HMDispArea.createBackground(
                        new Color3f(red, green, blue), bsph));
            }
            else if (key.matches("[Mm]otion.*[Pp]arameter.*")) {
                mdw = createDefaultMDispWindow (mdw);
                double ms = csv.getDouble(1, i);
                double ds = csv.getDouble(2, i);
                mdw.setMotionParameters(ms, ds);
            }
            else if (key.matches("[Pp]oint")) {   // point, xs, ys, zs, (rgbaVector)
                // Only "point" or "Point" land here; "pointSet" and "points" fail this
                // whole-string test and reach the next branch.
                mdw = createDefaultMDispWindow (mdw);
                double xs = csv.getDouble(1, i);
                double ys = csv.getDouble(2, i);
                double zs = csv.getDouble(3, i);
                // Column 4 holds the color tag; a vector tag takes columns 5 to 8 for r, g, b, a,
                // while any other tag takes the name from column 5.
                float[] rgba = getColorVector(4, i, csv);
                mdw.addPoint(xs, ys, zs, rgba);
            }
            else if (key.matches("[Pp]ointSet") ||
                     key.matches("[Pp]oints")) {
                                              // p|pointSet, n, (rgbaVector), coords[n]
                mdw = createDefaultMDispWindow (mdw);
                int n = csv.getInt(1, i);
                // Boxed in an array so getColorVector can advance it past the color; afterwards
                // pc[0] is the first coordinate column, 4 after a tag and a name or 7 after a tag
                // and four numbers.
                int [] pc = new int[] {2};
                float[] rgba = getColorVector(pc, i, csv);
                // n points need 3*n coordinate columns after the color; n of 0 adds an empty
                // array, and a negative n throws NegativeArraySizeException.
                float[] coords = new float[n*3];
                for (int j = 0; j < n; j++) {
                    // Point j reads columns pc[0]+3j to pc[0]+3j+2; e.g. with pc[0] = 4, point 1
                    // reads columns 7, 8 and 9.
                    coords[0+3*j] = (float)(csv.getDouble(0+pc[0]+3*j, i));
                    coords[1+3*j] = (float)(csv.getDouble(1+pc[0]+3*j, i));
                    coords[2+3*j] = (float)(csv.getDouble(2+pc[0]+3*j, i));
                }
                mdw.addPoints(coords, rgba);
            }
            else if (key.matches("[Ss]phere")) {
                mdw = createDefaultMDispWindow (mdw);
                double xc = csv.getDouble(1, i);
                double yc = csv.getDouble(2, i);
                double zc = csv.getDouble(3, i);
                double r  = csv.getDouble(4, i);
                // Center in columns 1 to 3 and radius in 4, so the color spec begins at column 5.
                float[] rgba = getColorVector(5, i, csv);
                mdw.addSphere(xc, yc, zc, r, rgba);
            }
            else if (key.matches("[Cc]ylinder")) {
                mdw = createDefaultMDispWindow (mdw);
                double x0 = csv.getDouble(1, i);
                double y0 = csv.getDouble(2, i);
                double z0 = csv.getDouble(3, i);
                double x1 = csv.getDouble(4, i);
                double y1 = csv.getDouble(5, i);
                double z1 = csv.getDouble(6, i);
                double r  = csv.getDouble(7, i);
                // Axis endpoints fill columns 1 to 6 and the radius column 7, so the color starts
                // at 8.
                float[] rgba = getColorVector(8, i, csv);
                mdw.addCylinder(x0, y0, z0, x1, y1, z1, r, rgba);
            }
            else if (key.matches("[Ll]ine")) {
                mdw = createDefaultMDispWindow (mdw);
                double x1 = csv.getDouble(1, i);
                double y1 = csv.getDouble(2, i);
                double z1 = csv.getDouble(3, i);
                double x2 = csv.getDouble(4, i);
                double y2 = csv.getDouble(5, i);
                double z2 = csv.getDouble(6, i);
                // Two endpoints fill columns 1 to 6; the color spec starts at column 7.
                float[] rgba = getColorVector(7, i, csv);
                mdw.addLine(x1, y1, z1, x2, y2, z2, rgba);
            }
            else if (key.matches("[Tt]riangle")) {
                mdw = createDefaultMDispWindow (mdw);
                double x1 = csv.getDouble(1, i);
                double y1 = csv.getDouble(2, i);
                double z1 = csv.getDouble(3, i);
                double x2 = csv.getDouble(4, i);
                double y2 = csv.getDouble(5, i);
                double z2 = csv.getDouble(6, i);
                double x3 = csv.getDouble(7, i);
                double y3 = csv.getDouble(8, i);
                double z3 = csv.getDouble(9, i);
                // Nine vertex coordinates fill columns 1 to 9; the color starts at column 10.
                float[] rgba = getColorVector(10, i, csv);
                mdw.addTriangle(x1, y1, z1, x2, y2, z2, x3, y3, z3, rgba);
            }
            else if (key.matches("[Tt].*[-_][Tt]riangle")) {
                // Reached by keys such as "t-triangle" or "tex_triangle", which can never equal
                // the plain "triangle" tested above.
                mdw = createDefaultMDispWindow (mdw);
                double x1 = csv.getDouble(1, i);
                double y1 = csv.getDouble(2, i);
                double z1 = csv.getDouble(3, i);
                double x2 = csv.getDouble(4, i);
                double y2 = csv.getDouble(5, i);
                double z2 = csv.getDouble(6, i);
                double x3 = csv.getDouble(7, i);
                double y3 = csv.getDouble(8, i);
                double z3 = csv.getDouble(9, i);
                // This row carries no color: column 10 names the texture directory and columns 11
                // to 16 give three integer texture-coordinate pairs.
                String texDirName = csv.getString(10, i);
                int xt0 = csv.getInt(11, i);
                int yt0 = csv.getInt(12, i);
                int xt1 = csv.getInt(13, i);
                int yt1 = csv.getInt(14, i);
                int xt2 = csv.getInt(15, i);
                int yt2 = csv.getInt(16, i);

                mdw.addTextureTriangle (
                    x1, y1, z1, x2, y2, z2, x3, y3, z3,
                    texDirName,
                    xt0, yt0, xt1, yt1, xt2, yt2);
            }
            else if (key.matches("[Bb].*[-_][Bb]ox")) {
                // Keys such as "b-box" land here; plain "box" does not match and reaches the next
                // branch, whose columns mean something else.
                mdw = createDefaultMDispWindow (mdw);
                double xs = csv.getDouble(1, i);
                double ys = csv.getDouble(2, i);
                double zs = csv.getDouble(3, i);
                double xe = csv.getDouble(4, i);
                double ye = csv.getDouble(5, i);
                double ze = csv.getDouble(6, i);
                float[] rgba = getColorVector(7, i, csv);
                // Columns 1 to 3 and 4 to 6 become the two corners of the HBBox3d; the color
                // starts at column 7.
                mdw.addBoundingBox(new HBBox3d(xs, ys, zs, xe, ye, ze), rgba);
            }
            else if (key.matches("[Bb]ox")) {
                mdw = createDefaultMDispWindow (mdw);
                // These fields are the centre, the half-size along each of x, y and z, the rotation
                // order and the three angles in radians, not two corner points.
                double x0 = csv.getDouble(1, i);
                double y0 = csv.getDouble(2, i);
                double z0 = csv.getDouble(3, i);
                double xsize = csv.getDouble(4, i);
                double ysize = csv.getDouble(5, i);
                double zsize = csv.getDouble(6, i);
                // The rotation order is read as an integer and passed through unchanged; the
                // angles follow in columns 8 to 10.
                int rotationOrder = csv.getInt(7, i);
                double angleX = csv.getDouble(8, i);
                double angleY = csv.getDouble(9, i);
                double angleZ = csv.getDouble(10, i);
                // Color begins at column 11, after the three angles.
                float[] rgba = getColorVector(11, i, csv);
                mdw.addBox(x0, y0, z0, xsize, ysize, zsize, rotationOrder,
                           angleX, angleY, angleZ, rgba);
            }
            else if (key.matches("[Cc].*[-_][Cc]ube")) {
                // Keys such as "c-cube" or "color_cube" land here; the row has a position and a
                // scale but no color spec.
                mdw = createDefaultMDispWindow (mdw);
                double x0    = csv.getDouble(1, i);
                double y0    = csv.getDouble(2, i);
                double z0    = csv.getDouble(3, i);
                double scale = csv.getDouble(4, i);
                mdw.addColorCube(x0, y0, z0, scale);
            }
            else if (key.matches("[Tt].*2[Dd]")) {
                // The key pattern covers forms such as "text2D" or "Text2d"; position, rotation
                // order and angles fill columns 1 to 7.
                mdw = createDefaultMDispWindow (mdw);
                double xs = csv.getDouble(1, i);
                double ys = csv.getDouble(2, i);
                double zs = csv.getDouble(3, i);
                int rotationOrder = csv.getInt(4, i);
                double angleX = csv.getDouble(5, i);
                double angleY = csv.getDouble(6, i);
                double angleZ = csv.getDouble(7, i);
                // The text is column 8, so the color spec starts right after it at column 9.
                String text = csv.getString(8, i);
                // The font name, size and style follow the color spec, so their columns
                // shift by 3 when a "cv" vector is used instead of a name.
                int[] pc = new int[] {9};
                float[] rgba = getColorVector(pc, i, csv);
                // After a name color pc[0] is 11, putting font, size and style in columns 11 to
                // 13; after a vector color they are 14 to 16.
                String font = csv.getString(pc[0], i);
                int fontSize  = csv.getInt(pc[0]+1, i);
                int fontStyle = csv.getInt(pc[0]+2, i);
                mdw.addText2D(xs, ys, zs, rotationOrder, angleX, angleY, angleZ, text, rgba,
                              font, fontSize, fontStyle);
            }
            else if (key.matches("[Aa]ction.*")) {
                // Every cell of the row, key included, is joined with a comma after each cell,
                // e.g. cells action, a, b give "action,a,b," when their toString is their text.
                StringBuffer sb = new StringBuffer();
                int xsize = csv.xsize(i);
                for (int j = 0; j < xsize; j++)
                    sb.append((csv.get(j, i)).toString() + ",");
                // An action row before any window exists lands in an untitled default window.
                mdw = createDefaultMDispWindow (mdw);
                // The joined row is handed over as one string; this branch reads no fixed columns
                // of its own.
                mdw.setAction(sb.toString());
            }
        }
        // Returns the last window assigned, or null when no row needed one.
        return mdw;
    }

    //
    // return the argument, or a new window if it is null
    //
    private static HMDispWindow createDefaultMDispWindow (HMDispWindow mws) {
        // Every content branch passes its current window through here, so all later rows share one
        // object until a Window Parameters row assigns a new one.
        if (mws == null)
            mws = new HMDispWindow ("");
        return mws;
    }

    /**
     * Reads a color spec starting at column pc[0] and leaves pc[0] on the first column after it,
     * so callers can read the fields that follow. A tag that starts with c and contains v, such as
     * "cv", "CV" or "cvec", selects four numeric columns r, g, b, a; any other tag, such as "cn",
     * means the next column holds a name for HColorNameVector.
     */
    private static float[] getColorVector (int[] pc, int i, HCsv csv)
    throws HMDException {
        // The post-increment consumes the tag column before the test, so both branches start at
        // the column after it; e.g. pc[0] = 4 ends at 9 for a vector and at 6 for a name.
        if (csv.getString(pc[0]++, i).matches("[Cc].*[Vv].*")) {
            float r = (float)(csv.getDouble(pc[0]++, i));
            float g = (float)(csv.getDouble(pc[0]++, i));
            float b = (float)(csv.getDouble(pc[0]++, i));
            float a = (float)(csv.getDouble(pc[0]++, i));
            return new float[] {r, g, b, a};
        }
        else { // color given by name
            String colorName = csv.getString(pc[0]++, i);
            // An unknown name throws HMDException, which readMDispWindow passes on to its caller.
            return HColorNameVector.get(colorName);
        }
    }

    /**
     * For callers with a fixed start column and no fields after the color; the advanced cursor is
     * discarded.
     */
    private static float[] getColorVector (int pcbegin, int i, HCsv csv)
    throws HMDException {
        int[] pc = new int[] {pcbegin};
        return getColorVector(pc, i, csv);
    }

    //
    // this will add a light node to the given MDispWindow
    //
    private static void addLight(HCsv csv, int pcb, int i, HMDispWindow mdw)
    throws HMDException {
        // The type in column pcb picks the light; ambient reads an RGB color from the next three
        // columns, and directional adds a direction from the three after those.
        String lightType = csv.getString(pcb+0, i);
        // Prefix patterns accept forms such as "ambient" or "AmbientLight"; only the first letter
        // may vary in case.
        if (lightType.matches("[Aa]mbient.*")) {
            float red   = (float)(csv.getDouble(pcb+1, i));
            float green = (float)(csv.getDouble(pcb+2, i));
            float blue  = (float)(csv.getDouble(pcb+3, i));
            // Both light kinds receive whatever getBackgroundMD returns at the moment this row is
            // processed.
            mdw.addLight(HMDispArea.createAmbientLight(
                            new Color3f(red, green, blue),
                            mdw.getBackgroundMD()));
        }
        else if (lightType.matches("[Dd]irectional.*")) {
            float red   = (float)(csv.getDouble(pcb+1, i));
            float green = (float)(csv.getDouble(pcb+2, i));
            float blue  = (float)(csv.getDouble(pcb+3, i));
            float dx = (float)(csv.getDouble(pcb+4, i));
            float dy = (float)(csv.getDouble(pcb+5, i));
            float dz = (float)(csv.getDouble(pcb+6, i));
            mdw.addLight(
                HMDispArea.createDirectionalLight (
                    new Color3f(red, green, blue),
                    new Vector3f(dx, dy, dz),
                    mdw.getBackgroundMD()));
        }
        else {
            // Any other type stops the read with HMDException naming the bad type.
            throw new HMDException (">>> Unknown Light Name : " + lightType + " <<<");
        }
    }

    // ----------------------------------------------------- toXxxString

    private static String toColorCodeString (String cname) {
        // Tags a color so the reader can parse it: text starting with a letter is taken as a name
        // and tagged "CN", anything else is tagged "CV". "CN" has no v, so the reader then reads
        // the name from the next column; e.g. "red" becomes "CN, red" and "1.0, 0.0, 0.0, 0.0"
        // becomes "CV, 1.0, 0.0, 0.0, 0.0".
        if (cname.matches("[a-zA-Z].*"))
            return "CN, " + cname;
        else
            return "CV, " + cname;
    } 

    /**
     * Uses the first four elements, so a shorter array throws ArrayIndexOutOfBoundsException; each
     * float prints in Java's default form, e.g. 0.5f as "0.5".
     */
    private static String toColorVectorString (float[] rgba) {
        return rgba[0] + ", " +
               rgba[1] + ", " +
               rgba[2] + ", " + rgba[3];
    }

    /**
     * Emits center, radius and color in the columns the sphere branch reads, e.g. (0, 0, 0, 1,
     * "red") gives "sphere, 0.0, 0.0, 0.0, 1.0, CN, red".
     */
    public static String toSphereString (double xc, double yc, double zc, double radius,
                                         String cstr) {
        return "sphere, " + 
                xc   + ", " +
                yc   + ", " +
                zc   + ", " +
                radius + ", " +
                toColorCodeString(cstr);
    }

    /**
     * The vector is turned into text first, which for ordinary numbers starts with a digit or
     * minus sign and so gets the "CV" tag.
     */
    public static String toSphereString (double xc, double yc, double zc, double radius,
                                         float[] rgba) {
        return toSphereString (xc, yc, zc, radius, toColorVectorString(rgba));
    }
    
    /**
     * Layout matches the cylinder branch: two axis endpoints, the radius, then the color tag and
     * value.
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
               toColorCodeString(cstr);
    }

    public static String toCylinderString (double xo, double yo, double zo,
                                           double xp, double yp, double zp,
                                           double radius,
                                           float[] rgba) {
        return toCylinderString (xo, yo, zo, xp, yp, zp, radius,
                                 toColorVectorString(rgba));
    }

    /**
     * Layout matches the line branch: two endpoints, then the color.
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
               toColorCodeString(cstr);
    }

    public static String toLineString (double xo, double yo, double zo,
                                       double xp, double yp, double zp,
                                       float[] rgba) {
        return toLineString(xo, yo, zo, xp, yp, zp, toColorVectorString(rgba));
    }

    /**
     * Layout matches the triangle branch: three vertices, then the color.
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
               toColorCodeString(cstr);
    }

    public static String toTriangleString (double xo, double yo, double zo,
                                           double xp, double yp, double zp,
                                           double xq, double yq, double zq,
                                           float[] rgba) {
        return toTriangleString(xo, yo, zo, xp, yp, zp, xq, yq, zq,
                                toColorVectorString(rgba));
    }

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
        // Column order must match the "t-triangle" reader, which reads the six trailing integers
        // as the texture coordinates xt0, yt0, xt1, yt1, xt2, yt2.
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

    public static String toBoundingBoxString (HBBox3d tobj, String cstr) {
        // The start and end corners fill columns 1 to 6, leaving the color to start at column 7 as
        // the bounding-box branch expects.
        double xs = tobj.xs();
        double ys = tobj.ys();
        double zs = tobj.zs();
        double xe = tobj.xe();
        double ye = tobj.ye();
        double ze = tobj.ze();
        // The reader accepts only keys ending in "-box" or "_box" for bounding boxes.
        return "b-box, " +
               xs + ", " +
               ys + ", " +
               zs + ", " +
               xe + ", " +
               ye + ", " +
               ze + ", " +
               toColorCodeString(cstr);
    }

    /**
     * Vector overload; as with the other shapes, the color text gets the "CV" tag.
     */
    public static String toBoundingBoxString (HBBox3d tobj, float[] rgba) {
        return toBoundingBoxString(tobj, toColorVectorString(rgba));
    }
}
