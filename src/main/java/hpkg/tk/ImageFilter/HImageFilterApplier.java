/*
 * Runs a script of image operations, read from a CSV table, against one voxel image and changes
 * that image as it goes. applyImageFilters walks the rows in order. applyIF reads each row's
 * command from column 0, picks a branch by case-insensitive regex and reads its parameters from
 * later columns. A numbered set of image slots in stackedImages is shared by every row and by the
 * public push and pop methods, and it persists between calls. Rows such as push, sobel and fft
 * fill slots, and rows such as add, merge, templateMatching and ifft read them, so the filling
 * rows must come earlier. Static helpers build structuring elements, pack four colour cells into
 * one int, read optional numeric cells with defaults and zero out voxels whose values are not
 * listed.
 */
package hpkg.tk.ImageFilter;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMVectorImpl;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.pixels.HConstPixels;
import hpkg.fund.pixels.HInvalidZSliceException;
import hpkg.fund.pixels.HMemoryPixelBufferm;
import hpkg.fund.pixels.HPixelMacro;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.uimg.HUniversalImage;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HMemoryVoxelBufferm;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HUnsignedVoxels;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;
import hpkg.tk.MMorphology2.HMMorphology;
import hpkg.tk.MMorphology2.HStructuringElement;
import hpkg.tk.MMorphology2.HStructuringElementGenerator;
import hpkg.tk.Stdlib.HCharPrinter;
import hpkg.tk.Stdlib.HDrawer;
import hpkg.tk.Stdlib.HLib;
import hpkg.tk.Stdlib.HStdlibException;
import hpkg.tk.iview.HIViewWindow;

import java.io.IOException;
import java.util.TooManyListenersException;

/**
 * CSV ファイルで指定された画像処理を適用するクラス．
 */
public final class HImageFilterApplier {

    /**
     * Slot index to image, chosen by the script. push and sobel store new HMappedImage objects
     * built from an image, while fft stores its three result buffers directly. Only the
     * clean/delete command or a new applier empties it.
     */
    private HObjLine<HVoxels> stackedImages = new HSimpleObjLine<HVoxels>();

    /**
     * Has no try/catch, so the first row that throws stops the script, and the image keeps
     * whatever the earlier rows did to it.
     */
    public void applyImageFilters (final HVoxels imgPixels, final HCsv csv, final Appendable messages)
        throws HImageFilterException, HVoxelMakingFailureException, IOException, HUnknownDepthSpecifiedException,
               CloneNotSupportedException, HMMatrixException, TooManyListenersException, HInvalidZSliceException,
               HStdlibException
    {
        // Each row index from 0 to csv.ysize()-1 is one command, applied to the same imgPixels in
        // sequence.
        for (int y=0; y<csv.ysize(); y++) {
            applyIF(imgPixels, csv, y, messages);
        }
    }

    /**
     * Branches are tested top to bottom and the first match wins, so order matters where patterns
     * overlap. For example, "drawFilledCircle" also matches "dra.*cir.*", and it reaches the
     * filled branch only because that branch is tested first. Likewise "label23" would go to the
     * 2D label branch because "lab.*2.*" comes before "lab.*3.*".
     */
    private void applyIF (final HVoxels imgPixels, final HCsv csv, int row, final Appendable messages)
        throws HImageFilterException, HVoxelMakingFailureException, IOException, HUnknownDepthSpecifiedException,
               CloneNotSupportedException, HMMatrixException, TooManyListenersException, HInvalidZSliceException,
               HStdlibException
    {
        // The command name is always column 0. Each branch reads its parameters by fixed column
        // index starting at 1.
        final String command = csv.getString(0, row);

        // String.matches must match the whole cell. Patterns ending in ".*" accept any suffix
        // ("dil" or "dilation"), while pop, and, or, new, crop, set, print and fft must be spelled
        // exactly, apart from case.
        if (command == null || command.startsWith("#")) {  // command is null if an empty line.
        } else if (command.matches("(?i)hel.*")) {
            // Help goes to messages with no indent, and the image is left as it is.
            messages.append("" + toHelpString(""));
        } else if (command.matches("(?i)pus.*")) {
            // An empty column 1 selects slot 0. A non-numeric cell fails in getNumber's cast.
            int stackNumber = getNumber(csv, 1, row, new Integer(0)).intValue();
            stackedImages.set(stackNumber, new HMappedImage(imgPixels));
        } else if (command.matches("(?i)pop")) {
            int stackNumber = getNumber(csv, 1, row, new Integer(0)).intValue();
            // Reads the slot without removing it, so the same slot can be popped again later. The
            // image then takes on that slot image's voxels.
            imgPixels.makeVoxels(stackedImages.get(stackNumber));
        } else if (command.matches("(?i)cle.*") || command.matches("(?i)del.*")) {
            // Replaces the whole slot line with an empty one, so every earlier push, sobel or fft
            // result is dropped.
            stackedImages = new HSimpleObjLine<HVoxels>();
        } else if (command.matches("(?i)rea.*")) {
            // The file name comes from column 1. The file is read into a fresh HUniversalImage,
            // whose voxels then replace the current image.
            final String fname = csv.getString(1, row);
            HUniversalImage img = new HUniversalImage();
            img.readVoxels(fname);
            imgPixels.makeVoxels(img);
        } else if (command.matches("(?i)wri.*")) {
            // Writes the current image to the file named in column 1. The image itself is not
            // changed.
            final String fname = csv.getString(1, row);
            (new HUniversalImage(imgPixels)).writeVoxels(fname);
        } else if (command.matches("(?i)toS.*")) {
            // Builds a BP16 image of the same x, y and z size, copies into it the signed view from
            // preferedSignedVoxels for the given signedType (default 0), and makes that the
            // current image.
            final int signedType = getNumber(csv, 1, row, new Integer(0)).intValue();
            HMappedImage  mappedImage = new HMappedImage(imgPixels.xsize(), imgPixels.ysize(), imgPixels.zsize(), HConstVoxels.Depth.BP16);
            HVoxelMacro.copyVoxels(HUnsignedVoxels.preferedSignedVoxels(imgPixels, signedType), mappedImage);
            imgPixels.makeVoxels(mappedImage);
        } else if (command.matches("(?i)toI.*")) {
            // Same as toShort, except the target image has BP32 depth.
            final int signedType = getNumber(csv, 1, row, new Integer(0)).intValue();
            HMappedImage  mappedImage = new HMappedImage(imgPixels.xsize(), imgPixels.ysize(), imgPixels.zsize(), HConstVoxels.Depth.BP32);
            HVoxelMacro.copyVoxels(HUnsignedVoxels.preferedSignedVoxels(imgPixels, signedType), mappedImage);
            imgPixels.makeVoxels(mappedImage);
        } else if (command.matches("(?i)fixZ.*")) {
            // Column 1 is the slice index. The image must really be an HPixels, or the cast throws
            // ClassCastException; the same holds for every branch below that casts to HPixels.
            final int z = csv.getInt(1, row);
            ((HPixels)imgPixels).fixZ(z);
        } else if (command.matches("(?i)add.*") ||
                   command.matches("(?i)sub.*") ||
                   command.matches("(?i)mul.*") ||
                   command.matches("(?i)div.*") ||
                   command.matches("(?i)surplus.*") ||
                   command.matches("(?i)and") ||
                   command.matches("(?i)or"))  // primop//
        {
            // Both operands come from stack slots named in columns 1 and 2, and the current image
            // is not an operand. The first operand is wrapped in a new HMappedImage, the operation
            // is chosen from the command text, and the result is copied into imgPixels.
            final int num0 = csv.getInt(1, row);
            final int num1 = csv.getInt(2, row);
            HVoxels pixs0 = stackedImages.get(num0);
            HVoxels pixs1 = stackedImages.get(num1);
            HVoxelMacro.copyVoxels(HPrimop.primop(HPrimop.string2mode(command), new HMappedImage(pixs0), pixs1), imgPixels);
        } else if (command.matches("(?i)dil.*")) { // morphological operation
            // Each of the four morphology branches builds its structuring element from columns 1
            // onward, passes a new HMappedImage built from the image as the third argument, and
            // copies the returned image back into imgPixels.
            HVoxelMacro.copyVoxels(HMMorphology.dilation(imgPixels, generateSE(csv, row), new HMappedImage(imgPixels)), imgPixels);
        } else if (command.matches("(?i)ero.*")) { // morphological operation
            HVoxelMacro.copyVoxels(HMMorphology.erosion(imgPixels, generateSE(csv, row), new HMappedImage(imgPixels)), imgPixels);
        } else if (command.matches("(?i)ope.*")) { // morphological operation
            HVoxelMacro.copyVoxels(HMMorphology.opening(imgPixels, generateSE(csv, row), new HMappedImage(imgPixels)), imgPixels);
        } else if (command.matches("(?i)clo.*")) { // morphological operation
            HVoxelMacro.copyVoxels(HMMorphology.closing(imgPixels, generateSE(csv, row), new HMappedImage(imgPixels)), imgPixels);
        } else if (command.matches("(?i)bin.*")) { // binarization
            // Column 1 holds either a number or a string starting with "oht". Foreground and
            // background default to 1 and 0 when columns 2 and 3 are empty.
            final Object threshObject = csv.get(1, row);
            final int fgvalue = getNumber(csv, 2, row, new Integer(1)).intValue();
            final int bgvalue = getNumber(csv, 3, row, new Integer(0)).intValue();
            int thresh = 0;
            // The string form takes its threshold from ohtsuThreshValue and reports it to
            // messages. Any other value must be a Number, or the cast or unboxing at the else
            // branch throws.
            if (threshObject instanceof String && ((String)threshObject).matches("(?i)oht.*")) {
                thresh = HVoxelFilter.ohtsuThreshValue(imgPixels);
                messages.append("Ohtsu threshold = " + thresh + HIOMacro.LSEP);
            } else {
                thresh = ((Number)threshObject).intValue();
            }
            HVoxelFilter.threshold(imgPixels, thresh, fgvalue, bgvalue);
        } else if (command.matches("(?i)thi.*2d")) {
            // Only a method cell starting with "hil" does anything: the image is binarized and
            // then thinned. Any other method, or an empty cell, leaves the image unchanged.
            final Object method = csv.get(1, row);
            if (method instanceof String && ((String)method).matches("(?i)hil.*")) {
                HPixelFilter.binary((HPixels)imgPixels);
                HPixelFilter.thinningByHilditch((HPixels)imgPixels);
            }
        } else if (command.matches("(?i)lab.*2.*")) {
            HPixelFilter.label((HPixels)imgPixels);
        } else if (command.matches("(?i)lab.*3.*")) {
            // Labels from a new HMappedImage built from the image, with imgPixels as the last
            // argument.
            HVoxels woPixels = new HMappedImage(imgPixels);
            HVoxelFilter.label3D(woPixels, 7, imgPixels);
        } else if (command.matches("(?i)gau.*2.*")) {
            // sigy defaults to sigx when column 2 is empty. BP32 (colour) images take the colour
            // path, and all other depths take the grey path.
            final double sigx = csv.getDouble(1, row);
            final double sigy = getNumber(csv, 2, row, new Double(sigx)).doubleValue();
            if (imgPixels.depth() == HConstVoxels.Depth.BP32) {
                HPixelFilter.gaussianForColor((HPixels)imgPixels, sigx, sigy, 5.0);
            } else {
                HPixelFilter.gaussian((HPixels)imgPixels, sigx, sigy, 5.0);
            }
        } else if (command.matches("(?i)gau.*3.*")) {
            // The defaults cascade. For example, "gaussian3d, 2" gives sigmas 2, 2, 2, and
            // "gaussian3d, 2, 3" gives 2, 3, 3.
            final double sigx = csv.getDouble(1, row);
            final double sigy = getNumber(csv, 2, row, new Double(sigx)).doubleValue();
            final double sigz = getNumber(csv, 3, row, new Double(sigy)).doubleValue();
            HVoxelFilter.gaussian(imgPixels, sigx, sigy, sigz);
        } else if (command.matches("(?i)med.*2.*")) {
            // The filter size in column 1 is required. The filtered result is copied back over the
            // image rather than replacing it.
            final int size = csv.getInt(1, row);
            HPixelMacro.copyPixels((HPixels)HPixelFilter.median((HPixels)imgPixels, size), (HPixels)imgPixels);
        } else if (command.matches("(?i)med.*3.*")) {
            final int size = csv.getInt(1, row);
            HVoxelMacro.copyVoxels(HVoxelFilter.median(imgPixels, size), imgPixels);
        } else if (command.matches("(?i)equ.*his.*")) {
            // Both bounds are required and are passed on to equalizeHistogram. The returned image
            // is copied back.
            final int min = csv.getInt(1, row);
            final int max = csv.getInt(2, row);
            HVoxelMacro.copyVoxels(HVoxelFilter.equalizeHistogram(imgPixels, min, max), imgPixels);
        } else if (command.matches("(?i)ext.*")) {
            extractValues(imgPixels, csv, row);
       } else if (command.matches("(?i)sob.*")) {
            // Columns 1 and 2 name the slots for the gradient magnitude and direction images. The
            // magnitude is stored before non-peak suppression, and the current image becomes only
            // the suppressed result.
            final int stackNum0 = csv.getInt(1, row);
            final int stackNum1 = csv.getInt(2, row);
            HMappedImage magImg = new HMappedImage(imgPixels);
            HMappedImage dirImg = new HMappedImage(imgPixels);
            HMappedImage suppImg = new HMappedImage(imgPixels);
            HPixelFilter.sobel((HPixels)imgPixels, magImg, dirImg, 45);
            stackedImages.set(stackNum0, new HMappedImage(magImg));
            stackedImages.set(stackNum1, new HMappedImage(dirImg));
            HPixelFilter.suppressNonPeaks(magImg, dirImg, suppImg, 45);
            HVoxelMacro.copyVoxels(suppImg, imgPixels);
        } else if (command.matches("(?i)new")) {
            // All four columns are required. The depth is passed as a plain int to the
            // HMappedImage constructor, and the new image replaces the old one entirely.
            final int xsize = csv.getInt(1, row);
            final int ysize = csv.getInt(2, row);
            final int zsize = csv.getInt(3, row);
            final int depth = csv.getInt(4, row);
            imgPixels.makeVoxels(new HMappedImage(xsize, ysize, zsize, depth)); 
        } else if (command.matches("(?i)mag.*2.*")) {
            final String method = csv.getString(1, row);
            // The ratios default to 1.0. The result has a new size, so it replaces the image
            // through makeVoxels instead of being copied into it.
            final double xRatio = getNumber(csv, 2, row, new Double(1.0)).doubleValue();
            final double yRatio = getNumber(csv, 3, row, new Double(1.0)).doubleValue();

            HPixels pix;
            // BP32 (colour) images use the colour variant, and all other depths use the grey one.
            if (imgPixels.depth() == HConstVoxels.Depth.BP32) {
                pix = HPixelFilter.magnifyBicubicColor((HPixels)imgPixels, xRatio, yRatio);
            } else {
                pix = HPixelFilter.magnifyBicubic((HPixels)imgPixels, xRatio, yRatio);
            }
            imgPixels.makeVoxels((HPixels)pix);

        } else if (command.matches("(?i)mag.*3.*")) { 
            final String method = csv.getString(1, row);
            // Each of the three ratios defaults to 1.0 on its own, and the magnified volume
            // replaces the image.
            final double xRatio = getNumber(csv, 2, row, new Double(1.0)).doubleValue();
            final double yRatio = getNumber(csv, 3, row, new Double(1.0)).doubleValue();
            final double zRatio = getNumber(csv, 4, row, new Double(1.0)).doubleValue();
            imgPixels.makeVoxels(HVoxelFilter.magnifyBicubic(imgPixels, xRatio, yRatio, zRatio));
        } else if (command.matches("(?i)crop")) { // crop Volume 
            // All six corner coordinates are required. The cropped volume replaces the image,
            // which changes its size.
            final int x0 = csv.getInt(1, row);
            final int y0 = csv.getInt(2, row);
            final int z0 = csv.getInt(3, row);
            final int x1 = csv.getInt(4, row);
            final int y1 = csv.getInt(5, row);
            final int z1 = csv.getInt(6, row);
            imgPixels.makeVoxels(HVoxelFilter.crop(imgPixels, x0, y0, z0, x1, y1, z1));
        } else if (command.matches("(?i)disp.*")) { // display volume
            // The title is optional, and an empty cell gives "". A non-string cell fails the
            // String cast. The window is given a new HMappedImage built from the image.
            final Object title = csv.get(1, row);
            final String dtitle = (title == null) ? "" : (String)title;
            new HIViewWindow(new HMappedImage(imgPixels), dtitle);
        } else if (command.matches("(?i)set")) { // set pixel value 
            // Position is taken from columns 1 to 3 and the colour from columns 4 to 7, packed by
            // colorValue.
            final int x = csv.getInt(1, row);
            final int y = csv.getInt(2, row);
            final int z = csv.getInt(3, row);
            final int rgb = colorValue(csv, row, 4);
            imgPixels.setValue(x, y, z, rgb);
        } else if (command.matches("(?i)print")) { // print text
            // The colour takes columns 4 to 7, so the font type sits in column 8 and the text in
            // column 9.
            final int x = csv.getInt(1, row);
            final int y = csv.getInt(2, row);
            final int z = csv.getInt(3, row);
            final int rgb = colorValue(csv, row, 4);

            final int fontType = csv.getInt(8, row);
            final String text = csv.getString(9, row);
            HCharPrinter.createCharPrinter(fontType).printString(text, imgPixels, x, y, z, rgb);
        } else if (command.matches("(?i)dra.*seg.*")) {
            // The 2D drawing branches take the image as HPixels. The help text describes them as
            // drawing on the z slice fixed earlier by fixZ. Here the colour starts at column 5,
            // after x0, y0, x1 and y1.
            HDrawer.drawSegment(csv.getInt(1, row), csv.getInt(2, row), csv.getInt(3, row), csv.getInt(4, row),
                                colorValue(csv, row, 5),
                                (HPixels)imgPixels);
        } else if (command.matches("(?i)dra.*fil.*cir.*")) {
            // Must stay above the plain circle branch, because "drawFilledCircle" also matches
            // "dra.*cir.*".
            HDrawer.drawFilledCircle(csv.getInt(1, row), csv.getInt(2, row), csv.getInt(3, row),
                                     colorValue(csv, row, 4),
                                     (HPixels)imgPixels);
        } else if (command.matches("(?i)dra.*cir.*")) {
            HDrawer.drawCircle(csv.getInt(1, row), csv.getInt(2, row), csv.getInt(3, row),
                               colorValue(csv, row, 4),
                               (HPixels)imgPixels);
        } else if (command.matches("(?i)dra.*rin.*")) {
            // Centre and two radii fill columns 1 to 4, so the colour starts at column 5.
            HDrawer.drawRing(csv.getInt(1, row), csv.getInt(2, row), csv.getInt(3, row), csv.getInt(4, row),
                             colorValue(csv, row, 5),
                             (HPixels)imgPixels);
        } else if (command.matches("(?i)dra.*fil.*rec.*squ.*")) {
            // Must stay above the plain rectangle branch for the same reason as the filled circle.
            HDrawer.drawFilledRectangleSquare(csv.getInt(1, row), csv.getInt(2, row), csv.getInt(3, row), csv.getInt(4, row),
                                              colorValue(csv, row, 5),
                                              (HPixels)imgPixels);
        } else if (command.matches("(?i)dra.*rec.*squ.*")) {
            HDrawer.drawRectangleSquare(csv.getInt(1, row), csv.getInt(2, row), csv.getInt(3, row), csv.getInt(4, row),
                                        colorValue(csv, row, 5),
                                        (HPixels)imgPixels);
        } else if (command.matches("(?i)dra.*fil.*cub.*")) {
            // A 3D drawing on imgPixels itself, with no HPixels cast. Two corners fill columns 1
            // to 6, so the colour takes columns 7 to 10.
            HDrawer.drawFilledCube(csv.getInt(1, row), csv.getInt(2, row), csv.getInt(3, row),
                                   csv.getInt(4, row), csv.getInt(5, row), csv.getInt(6, row),
                                   colorValue(csv, row, 7),
                                   imgPixels);
        } else if (command.matches("(?i)tem.*mat.*")) {
            // Per the help text, the slot in column 1 is the whole image and the slot in column 2
            // is the template. The matched position is only reported to messages, and the current
            // image is not changed.
            final int num0 = csv.getInt(1, row);
            final int num1 = csv.getInt(2, row);
            HVoxels img0 = stackedImages.get(num0);
            HVoxels img1 = stackedImages.get(num1);
            int[] pos = HLib.templateMatching((HPixels)img0, (HPixels)img1);
            messages.append("template matching = " + pos[0] + ", " + pos[1] + HIOMacro.LSEP);

        } else if (command.matches("(?i)dist.*Tra.*2.*")) {
            // Any non-zero column 1 turns on the boolean flag, which defaults to off. The result
            // is copied back into the image.
            final int gw = getNumber(csv, 1, row, new Integer(0)).intValue();
            HPixelMacro.copyPixels(HPixelFilter.distanceTransform((HConstPixels)imgPixels, (gw != 0)), (HPixels)imgPixels);
        } else if (command.matches("(?i)dist.*Tra.*3.*")) {
            // neighborIndex defaults to 3. The transform writes into a new memory buffer with the
            // image's size and depth, which is then copied back.
            final int neighborIndex = getNumber(csv, 1, row, new Integer(3)).intValue();
            HVoxelMacro.copyVoxels(HVoxelFilter.distanceTransform3D(imgPixels, neighborIndex,
                                                                    new HMemoryVoxelBufferm(imgPixels.xsize(), imgPixels.ysize(), imgPixels.zsize(), imgPixels.depth())),
                                   imgPixels);
        } else if (command.matches("(?i)fft")) {
            final int numRe = getNumber(csv, 1, row, new Integer(0)).intValue();
            final int numIm = getNumber(csv, 2, row, new Integer(1)).intValue();
            final int numByfft = getNumber(csv, 3, row, new Integer(2)).intValue();

            // The current image is first replaced by the FFT-ready image, and the transform runs
            // on that image.
            HPixels segImg = HPixelFilter.createPixelsForFFT((HPixels)imgPixels);
            imgPixels.makeVoxels(segImg);
            final int xsize = segImg.xsize();
            final int ysize = segImg.xsize();
            // The three BP32 buffers receive the transform's outputs, and they are stored in the
            // slots as they are, with no HMappedImage wrapper.
            HMemoryPixelBufferm re = new HMemoryPixelBufferm(xsize, ysize, HConstVoxels.Depth.BP32);
            HMemoryPixelBufferm im = new HMemoryPixelBufferm(xsize, ysize, HConstVoxels.Depth.BP32);
            HMemoryPixelBufferm byfft = new HMemoryPixelBufferm(xsize, ysize, HConstVoxels.Depth.BP32);
            HPixelFilter.fftDouble(segImg, re, im, byfft);
            // Defaults put the real part in slot 0, the imaginary part in slot 1 and the energy
            // image in slot 2.
            stackedImages.set(numRe, re);
            stackedImages.set(numIm, im);
            stackedImages.set(numByfft, byfft);
        } else if (command.matches("(?i)iff.*")) {
            // Reads the real and imaginary parts from slots 0 and 1 by default, which matches
            // fft's defaults, and writes the inverse transform into imgPixels. Those slots must be
            // filled first.
            final int numRe = getNumber(csv, 1, row, new Integer(0)).intValue();
            final int numIm = getNumber(csv, 2, row, new Integer(1)).intValue();
            HPixelFilter.ifftDouble((HPixels)stackedImages.get(numRe), (HPixels)stackedImages.get(numIm), (HPixels)imgPixels);
        } else if (command.matches("(?i)cros.*shi.*")) { // cross shifting
            // The cross-shifted image replaces the current one.
            imgPixels.makeVoxels(HPixelFilter.crossShifting((HPixels)imgPixels));
        } else if (command.matches("(?i)aff.*tra.*2d")) {
            HSimpleObjLine p0s = new HSimpleObjLine();
            HSimpleObjLine p1s = new HSimpleObjLine();
            // Pair i reads u, v, x, y from columns 4i+1 to 4i+4, so i=2 uses columns 9 to 12.
            // Empty cells become 0.0. p0s holds the source points and p1s the target points.
            for (int i=0; i<3; i++) {
                final double u = getNumber(csv, i*4+1, row, new Double(0.0)).doubleValue();
                final double v = getNumber(csv, i*4+2, row, new Double(0.0)).doubleValue();
                p0s.add(new HMVectorImpl(2, u, v));
                final double x = getNumber(csv, i*4+3, row, new Double(0.0)).doubleValue();
                final double y = getNumber(csv, i*4+4, row, new Double(0.0)).doubleValue();
                p1s.add(new HMVectorImpl(2, x, y));
            }
            // The affine matrix is computed from the three point pairs. The transformed image is
            // then copied back over imgPixels.
            HMMatrix afmat = HPixelFilter.calAffineMatrixForGeometricTransform(p0s, p1s);
            HPixelMacro.copyPixels((HPixels)HPixelFilter.geometricTransformBaseOnAffineMatrix((HPixels)imgPixels, afmat),
                                   (HPixels)imgPixels);
        } else if (command.matches("(?i)mer.*")) {
            // Slot numbers are read from column 1 onward, and the slots' z sizes are summed to
            // size the output.
            HSimpleObjLine<HVoxels> imgPixelsCat = new HSimpleObjLine<HVoxels>();
            int zsizeSum = 0;
            Number num = null;
            int i=1;
            // A null default makes getNumber return null at the first empty cell, which ends the
            // list. The i++ in the condition moves to the next column.
            while ((num = getNumber(csv, i++, row, null)) != null) {
                HVoxels ip = stackedImages.get(num.intValue());
                imgPixelsCat.add(ip);
                zsizeSum = zsizeSum + ip.zsize();
            }

            // Width, height and depth come from the first listed image. Every merged image must be
            // at least that large in x and y, and only that xsize by ysize area of each is copied.
            HVoxels wip = imgPixelsCat.getFirst();
            final int xsize = wip.xsize();
            final int ysize = wip.ysize();
            final HConstVoxels.Depth depth = wip.depth();
            
            // For example, merging slots with 4 and 2 slices gives a 6-slice volume: slices 0 to 3
            // come from the first slot and 4 to 5 from the second.
            HMappedImage newPixs = new HMappedImage(xsize, ysize, zsizeSum, depth);
            // z0 is the output slice where the current source image's slices begin.
            int z0 = 0;
            for (int j=0; j<imgPixelsCat.size(); j++) {
                HVoxels  ip = imgPixelsCat.get(j);
                for (int z=0; z<ip.zsize(); z++) {
                    for (int y=0; y<ysize; y++) {
                        for (int x=0; x<xsize; x++) {
                            newPixs.setValue(x, y, z+z0, ip.getValue(x, y, z));
                        }
                    }
                }
                z0 = z0 + ip.zsize();
            }
            // The slice count usually differs from the old image, so the merged volume replaces
            // the image instead of being copied into it.
            imgPixels.makeVoxels(newPixs);
        } else {
            // An unrecognised command stops the whole script here, and later rows are not run.
            throw new HImageFilterException("Unknown Image Filter Operation : " + command);
        }
    }

    /**
     * Column 1 names the element. Disk and ball take a single radius from column 2. Ring takes two
     * values from columns 2 and 3; per the help text, "ring, 5, 3" gives an outer radius of 5 and
     * an inner radius of 3.
     */
    private static HStructuringElement generateSE (final HCsv csv, int row)
        throws HImageFilterException
    {
        final String seName = csv.getString(1, row);
        // An empty name cell and an unknown name both throw the same exception.
        if (seName == null) {
            throw new HImageFilterException("Invalid Morphological Element : " + seName);
        } else if (seName.matches("(?i)dis.*")) {
            return HStructuringElementGenerator.generateDiskSE(csv.getInt(2, row));
        } else if (seName.matches("(?i)rin.*")) {
            return HStructuringElementGenerator.generateRingSE(csv.getInt(2, row), csv.getInt(3, row));
        } else if (seName.matches("(?i)bal.*")) {
            return HStructuringElementGenerator.generateBallSE(csv.getInt(2, row));
        } else { 
            throw new HImageFilterException("Invalid Morphological Element : " + seName);
        }
    }

    /**
     * All four cells must be present. Masking wraps out-of-range values (256 becomes 0, and -1
     * becomes 255), so no byte spills into its neighbour. A first cell of 128 or more gives a
     * negative int.
     */
    private static int colorValue (final HCsv csv, final int row, final int column) {
        // Packs four CSV cells into one 32-bit value, the first cell in the top byte, each masked
        // to 8 bits. Example: 1, 2, 3, 4 gives 0x01020304.
        return (((csv.getInt(column+0, row) & 0xff) << 24) +
                ((csv.getInt(column+1, row) & 0xff) << 16) +
                ((csv.getInt(column+2, row) & 0xff) <<  8) +
                 (csv.getInt(column+3, row) & 0xff));
    }

    /**
     * Builds a table indexed by value minus minv that covers the min to max range from
     * getMinMaxValues(0). It marks every listed value, then sets each voxel whose value is
     * unmarked to 0. Marked values keep their original value.
     */
    private static void extractValues (final HVoxels voxs, final HCsv csv, final int row) {
        final int[] minmax = voxs.getMinMaxValues(0);
        final int minv = minmax[0];
        final int maxv = minmax[1];
        byte[] extractTable = new byte[maxv-minv+1];
        // Column 0 is the command, so value cells start at column 1. Numbers outside the range are
        // ignored.
        for (int i=1; i<csv.xsize(row); i++) {
            Object obj = csv.get(i, row);
            if (obj != null) {
                if (obj instanceof Number) {
                    int value = ((Number)obj).intValue();
                    if (minv <= value && value <= maxv) {
                        extractTable[value-minv]++;
                    }
                } else if (obj instanceof String) {
                    // A string cell is a range such as "6 > 8", split on '>' with optional spaces
                    // into "6" and "8". The range is clipped to minv to maxv, so with minv = -5,
                    // "-10>-3" marks -5, -4 and -3.
                    String[] values = ((String)obj).split("\\s*>\\s*");
                    int val0 = Math.max(Integer.parseInt(values[0]), minv);
                    int val1 = Math.min(Integer.parseInt(values[1]), maxv);
                    // If clipping leaves val0 greater than val1, nothing is marked. A string
                    // without '>' has no second element and throws.
                    for (int v=val0; v<=val1; v++) {
                        extractTable[v-minv]++;
                    }
                }
            }
        }

        final int xsize = voxs.xsize();
        final int ysize = voxs.ysize();
        final int zsize = voxs.zsize();
        for (int z=0; z<zsize; z++) {
            for (int y=0; y<ysize; y++) {
                for (int x=0; x<xsize; x++) {
                    // Only zero and non-zero matter in the table, so a value listed twice behaves
                    // the same as one listed once.
                    if (extractTable[voxs.getValue(x, y, z) - minv] == 0) {
                        voxs.setValue(x, y, z, 0);
                    }
                }
            }
        }
    }

    /**
     * row, column のセルが null の場合は defaultValue を返す．
     */
    static Number getNumber (final HCsv csv, final int column, final int row, final Number defaultValue) {
        final Object num = csv.get(column, row);
        if (num != null) {
            // A non-null cell that is not a Number fails this cast with ClassCastException.
            // Numeric parameter cells must therefore hold numbers.
            return (Number)num;
        } else {
            return defaultValue;
        }
    }

    /**
     * Programmatic form of the push row. It fills a slot that later script rows, such as add,
     * merge or templateMatching, can read.
     */
    public void push (final int stackNum, final HVoxels voxs)
        throws HVoxelMakingFailureException
    {
        this.stackedImages.set(stackNum, new HMappedImage(voxs));
    }

    /**
     * Returns the slot's image without clearing it, so repeated calls with the same number return
     * the same object.
     */
    public HVoxels pop (final int stackNum) {
        return this.stackedImages.get(stackNum);
    }

    //
    // Static Method
    //

    public static String toHelpString (String indent) {
        // Every help line starts with indent. line0 separates groups of commands, and line1 frames
        // the whole command list.
        final String ls = HIOMacro.LSEP;
        final String line0 = indent + "------------------" + ls + ls;
        final String line1 = indent + "==================" + ls + ls;
        return new StringBuilder()
            .append(indent).append("以下の CSV 形式で記述された画像処理を適用する．").append(ls).append(ls)
            .append(indent).append("opration0, parameter00, parameter01, ...").append(ls)
            .append(indent).append("opration1, parameter10, parameter11, ...").append(ls)
            .append(indent).append("...").append(ls).append(ls)
            .append(indent).append("注意：本画像処理プログラムを８ビット画像に適用する場合は，事前に signed short/int 画像に変換（toShort/toInt 命令，もしくは 「HIViewWindow:convert : byte -> short」/「HIViewWindow:convert : byte,short -> int」を適用）しておくこと．")
            .append(ls).append(ls)
            .append(line1)
            .append(indent).append("#").append(ls)
            .append(indent).append("\t#で始まる行はコメント行として扱われる．").append(ls)
            .append(indent).append("help").append(ls)
            .append(indent).append("\tmessages に help を出力する．").append(ls).append(ls)

            .append(line0)
            .append(indent).append("new, xsize, ysize, zsize, depth").append(ls)
            .append(indent).append("\t(xsize, ysize, zsize, depth)の画像を生成する．").append(ls)
            .append(indent).append("read, fileName").append(ls)
            .append(indent).append("\t画像ファイル fileName を読み込む．").append(ls)
            .append(indent).append("write, fileName").append(ls)
            .append(indent).append("\t表示画像をファイル fileName に書き出す．").append(ls)
            .append(indent).append("toInt(, signedType)").append(ls)
            .append(indent).append("\t表示画像を signed int 画像に変換する．ただし，signedType>0の場合は表示画像を符号なし整数画像，signedType<0の場合は符号あり整数画像とみなし変換する．signedType==0の場合は８ビット画像は符号なし，それ以外は符号あり画像とみなして変換する．デフォルトは 0．").append(ls)
            .append(indent).append("toShort(, signedType)").append(ls)
            .append(indent).append("display (, title)").append(ls)
            .append(indent).append("\t新しいWindowで画像を表示する．").append(ls)
            .append(indent).append("merge, stack0, stack1, ...").append(ls)
            .append(indent).append("\tスタック番号０の画像とスタック番号１の画像と．．．をマージする．").append(ls).append(ls)

            .append(line0)
            .append(indent).append("push (, stack番号)").append(ls)
            .append(indent).append("\t現在の表示画像を stack番号 目のスタックに push する．デフォルトは０．").append(ls)
            .append(indent).append("pop (, stack番号)").append(ls)
            .append(indent).append("\tstack番号 目のスタックに積んである画像を pop する．デフォルトは０．(元のスタックの浅いコピーで，元のスタックも残る．)").append(ls)
            .append(indent).append("clean").append(ls)
            .append(indent).append("\tスタックを空にする．").append(ls).append(ls)

            .append(line0)
            .append(indent).append("crop, x0, y0, z0, x1, y1, z1").append(ls)
            .append(indent).append("\t(x0,y0,z0)-(x1,y1,z1)をクロップする．").append(ls)
            .append(indent).append("magnify2d, method, xRatio, yRatio").append(ls)
            .append(indent).append("\tmethod={bicubic}を使って，(xRatio, yRatio)倍に拡大する．（すみません，まだ bicubic しか実装していない．．．）").append(ls)
            .append(indent).append("magnify3d, method, xRatio, yRatio, zRatio").append(ls)
            .append(indent).append("\tmethod={bicubic}を使って，(xRatio, yRatio, zRatio)倍に拡大する．（すみません，まだ bicubic しか実装していない．．．）").append(ls).append(ls)

            .append(line0)
            .append(indent).append("set, x, y, z, b3, b2, b1, b0").append(ls)
            .append(indent).append("\t(x,y,z) に３２ビット画素値 (b3,b2,b1,b0) をセットする．各 b? は１バイト１０進整数で 0 〜 255 を与える．").append(ls).append(ls)
            .append(indent).append("print, x, y, z, b3, b2, b1, b0, fontType, textString").append(ls)
            .append(indent).append("\t(x,y,z) に画素値 (b3,b2,b1,b0) でテキスト textString をプリントする．").append(ls).append(ls)

            .append(line0)
            .append(indent).append("fixZ, z").append(ls)
            .append(indent).append("\tzスライスに固定する．").append(ls)
            .append(indent).append("drawSegment, x0, y0, x1, y1, b3, b2, b1, b0").append(ls)
            .append(indent).append("\t固定された z スライスに，端点(x0,y0)-(x1,y1) ，画素値 (b3,b2,b1,b0) の線分を描く．").append(ls)
            .append(indent).append("drawFilledCircle, xc, yc, r, b3, b2, b1, b0").append(ls)
            .append(indent).append("\t固定された z スライスに，中心(xc,yc)，半径 r，画素値 (b3,b2,b1,b0) の円を描く．").append(ls)
            .append(indent).append("drawCircle, xc, yc, r, b3, b2, b1, b0").append(ls)
            .append(indent).append("\t固定された z スライスに，中心(xc,yc)，半径 r，画素値 (b3,b2,b1,b0) の円を描く．").append(ls)
            .append(indent).append("drawRing, xc, yc, ro, ri, b3, b2, b1, b0").append(ls)
            .append(indent).append("\t固定された z スライスに，中心(xc,yc)，外径 ro，内径 ri, 画素値 (b3,b2,b1,b0) のリングを描く．").append(ls)
            .append(indent).append("drawFilledRectangleSquare, x0, y0, x1, y1, b3, b2, b1, b0").append(ls)
            .append(indent).append("\t固定された z スライスに，(x0,y0)-(x1,y1)を対角頂点，画素値 (b3,b2,b1,b0) の長方形を描く．").append(ls)
            .append(indent).append("drawRectangleSquare, x0, y0, x1, y1, b3, b2, b1, b0").append(ls)
            .append(indent).append("\t固定された z スライスに，(x0,y0)-(x1,y1)を対角頂点，画素値 (b3,b2,b1,b0) の長方形を描く．").append(ls).append(ls)

            .append(indent).append("drawFilledCube, x0, y0, z0, x1, y1, z1, b3, b2, b1, b0").append(ls)
            .append(indent).append("\t(x0,y0,z0)-(x1,y1,z1)を対角頂点，画素値 (b3,b2,b1,b0) の直方体を描く．").append(ls).append(ls)

            .append(line0)
            .append(indent).append("add, stack番号０, stack番号１").append(ls)
            .append(indent).append("\tスタック番号０の画像とスタック番号１の画像の対応画素の和を求める．").append(ls)
            .append(indent).append("sub, stack番号０, stack番号１").append(ls)
            .append(indent).append("mul, stack番号０, stack番号１").append(ls)
            .append(indent).append("div, stack番号０, stack番号１").append(ls)
            .append(indent).append("surplus, stack番号０, stack番号１").append(ls)
            .append(indent).append("and, stack番号０, stack番号１").append(ls)
            .append(indent).append("or, stack番号０, stack番号１").append(ls).append(ls)

            .append(line0)
            .append(indent).append("morphology-operation, structuring-element, radius0(, radius1)").append(ls)
            .append(indent).append("\tmorphology-operation は dilation か erosion，opening, closing で，structuring-element は disk か ring, ball である．").append(ls)
            .append(indent).append("\t例）半径 4px のディスクフィルタで収縮した後に，外形 5px, 内径 3px のリングフィルタで膨張させる．").append(ls)
            .append(indent).append("\terosion, disk, 4").append(ls)
            .append(indent).append("\tdilation, ring, 5, 3").append(ls).append(ls)

            .append(line0)
            .append(indent).append("binarization, threshold(, fgValue(, bgValue))").append(ls)
            .append(indent).append("\tしきい値 threshold で２値化する．threshold=\"ohtsu\" の場合は大津の２値化を適用し，しきい値を messages に出力する．fgValue が指定された場合は前景領域の画素値をその値に，bgValue が指定された場合は背景領域の画素値をその値にする．それぞれのデフォルト値は 1 と 0 である．").append(ls).append(ls)
            .append(indent).append("label2d").append(ls)
            .append(indent).append("\t２次元のラベリングを施す．").append(ls)
            .append(indent).append("label3d").append(ls)
            .append(indent).append("\t３次元のラベリングを施す．").append(ls).append(ls)

            .append(indent).append("distanceTransform2d (, grayWeighted)").append(ls)
            .append(indent).append("\t２次元の距離変換を施す．grayWeight != 0 の場合は濃度重み付き距離変換を施す．").append(ls)
            .append(indent).append("distanceTransform3d (, neighborIndex)").append(ls)
            .append(indent).append("\t３次元の距離変換を施す．neighborIndex=13 or 7 or3 を与える．デフォルトは3．").append(ls).append(ls)

            .append(indent).append("thinning2d, method").append(ls)
            .append(indent).append("\t２値画像を method={Hilditch} で細線化する．").append(ls).append(ls)

            .append(line0)
            .append(indent).append("gaussian2d, sigx(, sigy)").append(ls)
            .append(indent).append("\t濃淡画像(2D)もしくはカラー画像にガウシアンフィルタを適用する．").append(ls)
            .append(indent).append("gaussian3d, sigx(, sigy(, sigz))").append(ls)
            .append(indent).append("\t濃淡画像(3D)にガウシアンフィルタを適用する．").append(ls).append(ls)

            .append(indent).append("median2d, filter-size").append(ls)
            .append(indent).append("\t濃淡画像(2D)もしくはカラー画像にメディアンフィルタを適用する．").append(ls)
            .append(indent).append("median3d, filter-size").append(ls)
            .append(indent).append("\t濃淡画像(3D)にメディアンフィルタを適用する．").append(ls).append(ls)

            .append(line0)
            .append(indent).append("templateMatching, スタック番号０, スタック番号１").append(ls)
            .append(indent).append("\tスタック番号０を全体画像，スタック番号１をテンプレート画像としてテンプレートマッチングを実施する．messages に照合した（x, y）座標を出力する．").append(ls).append(ls)

            .append(line0)
            .append(indent).append("extract, ...").append(ls)
            .append(indent).append("\t指定された画素値以外の画素を０にする．画素値は個別に指定することもできるし，")
            .append("記号 '>' を使って連続的に指定することもできる．").append(ls)
            .append(indent).append("\tex) -5,-4,-3,2,6,7,8,25,27,30 はそのまま残し，これら以外は０にセットする：").append(ls)
            .append(indent).append("\textract, -5>-3, 2, 6>8, 25,27,30").append(ls).append(ls)
            
            .append(line0)
            .append(indent).append("fft, stack番号０, stack番号１, stack番号２").append(ls)
            .append(indent).append("\tfftを計算し，実部，虚部，エネルギー画像をスタック番号０，１，２番目のスタックに積む．").append(ls)
            .append(indent).append("ifft, stack番号０, stack番号１").append(ls)
            .append(indent).append("\tスタック番号０，１番目のスタックに積まれた実部，虚部画像から ifft を計算する．").append(ls)
            .append(indent).append("crossShift").append(ls)
            .append(indent).append("\tFFT 用の襷掛画像を生成する．").append(ls).append(ls)

            .append(line0)
            .append(indent).append("affineTransform2d,  u0,v0, x0,y0,  u1,v1, x1,y1,  u2,v2,x2,y2").append(ls)
            .append(indent).append("\t(u0,v0)->(x0,y0),  (u1,v1)->(x1,y1),  (u2,v2)0>(x2,y2) になるようにアフィン変換する．").append(ls)

            .append(line1)
            
            .toString();
    }
}
