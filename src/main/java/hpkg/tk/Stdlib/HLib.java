/*
 * Collects static helpers for 2-D images (HPixels) and 3-D volumes (HVoxels): rescaling values
 * between ranges, scanning value ranges, cropping and copying regions, similarity measures (sum of
 * squared or absolute differences, correlation), region statistics, threshold search, small vector
 * geometry on 3-element arrays, text and raw file input/output, and writing slices as PNM files or
 * an animated GIF. The methods mostly stand alone and are chained only by delegation: the range
 * scans feed the rescaling methods, the overloads of crossCorrelation and ssd funnel into one full
 * version, and the gray and pseudo-color writers build a temporary image and hand it to
 * writeVoxelsIntoDirectory. Several methods return a static array or a cached buffer that is
 * shared between calls, so a caller must copy a result before the next call overwrites it, and
 * concurrent callers see each other's data.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.debug.HDebug;
import hpkg.fund.io.HIOException;
import hpkg.fund.io.HStringTokenizer;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.nraw.HNamedRaw;
import hpkg.fund.parl.HParl;
import hpkg.fund.pixels.HConstPixels;
import hpkg.fund.pixels.HMemoryPixelBufferm;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.pnm.HPnm;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HMemoryVoxelBufferm;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelBuffer;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import n07pkg.dicom.NDicomMI;

/**
 * 雑多な関数あつめ。
 * <p>
 * まとまったもの、おおきなものは、できるかぎり別のクラスにする。
 * Mainメソッドはここにはない。
 */
public final class HLib {

    /**
     * Returns the mean of the square window of side 2*(i1/2)+1 centred on (i, j); a pixel whose
     * getValue throws is reported through HDebug and left out of both the sum and the count, so
     * the mean covers only the readable pixels.
     */
    public static final double avePxlValue(int i, int j, HPixels handlePixels, int i1) {
        // k is the half-width: i1 = 3 gives k = 1 and a 3x3 window, while an even i1 = 4 gives k =
        // 2 and a 5x5 window.
        int k = i1/2;
        int l = 0;
        int i2 = 0;
        for (int j2 = -k; j2 <= k; j2++)
            for (int k2 = -k; k2 <= k; k2++)
                try {
                int j1 = handlePixels.getValue(i+j2, j+k2);
                l++;
                i2 += j1;
                                          } catch (Exception ioexception) {
                                        HDebug.handleException(ioexception);
                                          }
       // If every read failed, l is 0 and the double division 0/0 yields NaN rather than throwing.
       return (double)i2/l;
    }

    /**
     * The sentinel "-" is accepted by readFile to mean standard input and by printFile to mean
     * standard output; both constants hold the same string, so the meaning depends only on whether
     * the name is read or written.
     */
    public final static String
        STDIN = "-",
    /** ファイル名に - を指定すると標準入出力をあらわす **/
        STDOUT = "-";

    /**
     * Reads the whole named file, or standard input for null or "-", by allowing an effectively
     * unlimited number of chunk reads.
     */
    public static String readFile(String filename)
        throws FileNotFoundException, IOException
    {
        return readFile(filename, Integer.MAX_VALUE);
    }

    /**
     * Decodes the stream with the platform default charset and closes the reader afterwards, which
     * also closes the given stream.
     */
    public static String readFile(InputStream stream)
        throws FileNotFoundException, IOException
    {
        java.io.Reader reader = new java.io.InputStreamReader(stream);
        String str = readString(reader, Integer.MAX_VALUE);
        reader.close();
        return str;
    }

    /**
     * eofChar is forwarded to readString, where it limits the number of read calls rather than the
     * number of characters.
     */
    public static String readFile(String filename, int eofChar)
        throws FileNotFoundException, IOException
    {
        FileReader reader;
        // A null name is treated like "-" and reads from the process's standard input descriptor.
        if (filename == null || filename.equals(STDIN)) {
            reader = new FileReader(FileDescriptor.in);
        }
        else {
            reader = new FileReader(filename);
        }
        String str = readString(reader, eofChar);
        reader.close();
        return str;
    }

    /**
     * Reads in chunks of up to BUFFERSIZE characters until end of input or until eofChar read
     * calls have been made, so at most eofChar*100 characters are returned; eofChar = 0 returns an
     * empty string without reading.
     */
    private static String readString(java.io.Reader reader, int eofChar)
        throws IOException
    {
        final int BUFFERSIZE = 100;
        final BufferedReader bufReader = new BufferedReader(reader);
        final StringBuffer sbuf = new StringBuffer();
        int charsRead=0;
        final char[] charBuffer = new char[BUFFERSIZE];
        // Each iteration is one read call whose count may be smaller than the buffer, so only
        // charsRead characters are appended, never the stale tail of charBuffer.
        for (int i=0; i<eofChar; i++) {
            charsRead = bufReader.read(charBuffer);
            if (charsRead<0)
                break;
            sbuf.append(charBuffer, 0, charsRead);
        }
        return sbuf.toString();
    }

    /** filename == null or "-" -> stdout */
    public static void printFile(String filename, String str)
        throws FileNotFoundException, IOException
    {
        PrintWriter writer = null;
        // The writer is created with auto-flush, and the explicit flush below still matters
        // because print does not trigger auto-flush.
        if (filename == null || STDOUT.equals(filename)) writer = new PrintWriter(new FileOutputStream(FileDescriptor.out), true);
        else                                             writer = new PrintWriter(new FileOutputStream(filename), true);
        writer.print(str);
        writer.flush();
    }

    /**
     * Returns a new array holding every element of obj1 followed by every element of obj2; neither
     * argument may be null.
     */
    public static Object[] concat(Object[] obj1, Object[] obj2) {
       Object[] ans = new Object[obj1.length+obj2.length];
       for (int i = 0; i < obj1.length; i++ )
            ans[i] = obj1[i];
       for (int i = 0; i < obj2.length; i++ )
            ans[i+obj1.length] = obj2[i];
       return ans;
    }

    /**
     * Linearly maps values from [narrowL, narrowH] to [widerL, widerH] in place, writing back into
     * the same volume it reads and returning it.
     */
    public static HVoxels linerConverter(HVoxels originalHVoxels, int narrowL, int narrowH, int widerL, int widerH)
{
      int kx = originalHVoxels.xsize();
      int ky = originalHVoxels.ysize();
      int kz = originalHVoxels.zsize();
      // The scale is computed in double so integer ranges do not truncate; for 0..100 to 0..255 a
      // value of 50 becomes 2.55*50 = 127.5, which Math.rint rounds to the even 128.
      for (int k = 0; k < kz; k++)
          for (int j = 0; j < ky; j++)
              for (int i = 0; i < kx; i++)
                   originalHVoxels.setValue(i, j, k, (int)(Math.rint(((double) (widerH-widerL) / (narrowH-narrowL)) * (originalHVoxels.getValue(i, j, k)-narrowL) + widerL)));
      return originalHVoxels;
    }


    /** 255のデータにそれ以外のデータが入る可能性がある場合 isByteデータ等を255にするか否か **/
    public final static int[] any2byte(HVoxels from, HVoxels to, boolean isByte, boolean doesNormalize) {
        // Copies every voxel into to, optionally stretching [min, max] of the source onto 0..255;
        // to must be at least as large as from in each axis.
        int x = from.xsize(), y = from.ysize(), z = from.zsize();
        // The range is scanned with the same isByte choice as the copy below, so unsigned byte
        // values are compared on the same 0..255 scale they are written on.
        int[] range=getRange(from, isByte);
        int min=range[0];
        int max=range[1];
        for (int i=0; i<x; i++) {
                for (int j=0; j<y; j++) {
                        for (int k=0; k<z; k++) {
                                int hval;
                                if (isByte) hval = from.getUnsignedValue(i, j, k);
                                else         hval = from.getValue(i, j, k);
                                // Truncates toward zero, so only the maximum maps to 255; if max
                                // == min the float division is 0/0 = NaN and the cast gives 0 for
                                // every voxel.
                                if (doesNormalize) hval = (int)(255f * ( (float)(hval-min) / (float)(max-min) ));
                                to.setValue(i, j, k, hval);
                        }
                }
        }
        // Returns the source {min, max} before conversion so a caller can map the bytes back to
        // the original scale.
        return (range);

    }
    /**
     * Same as the volume version for a 2-D image: copies each pixel, reading unsigned values when
     * isByte, and optionally stretching the source range onto 0..255 with truncation.
     */
    public final static int[] any2byte(HPixels from, HPixels to, boolean isByte, boolean doesNormalize) {
        int x = from.xsize(), y = from.ysize();
        int[] range=getRange(from, isByte);
        int min=range[0];
        int max=range[1];
        for (int i=0; i<x; i++) {
                for (int j=0; j<y; j++) {
                                int hval;
                                if (isByte) hval = from.getUnsignedValue(i, j);
                                else         hval = from.getValue(i, j);
                                if (doesNormalize) hval = (int)(255f * ( (float)(hval-min) / (float)(max-min) ));
                                to.setValue(i, j, hval);

                }
        }
        return (range);

    }

    /** doesNormalize: denormarizeする場合はfalse **/
    public final static int[] any2any(HVoxels from, HVoxels to, boolean doesNormalize) {
        // Copies from into to, and when doesNormalize is set stretches the source {min, max} onto
        // the full value limits of the target type; with it unset values are copied unchanged.
        int x = from.xsize(), y = from.ysize(), z = from.zsize();
        int[] range=getRange(from);
        int min=range[0];
        int max=range[1];
        // The target limits come from to, so the same call scales differently for an 8-bit and a
        // 16-bit destination.
        int typemin=to.minLimitValue();
        int typemax=to.maxLimitValue();
        for (int i=0; i<x; i++) {
                for (int j=0; j<y; j++) {
                        for (int k=0; k<z; k++) {
                                int hval;
                                hval = from.getValue(i, j, k);
                                // Rounds to the nearest integer; mapping a source range 0..1000
                                // onto a target 0..255, the value 500 gives 0.5*255 = 127.5 and
                                // Math.round yields 128.
                                if (doesNormalize) hval = (int) Math.round((double)(hval-min) / (max-min) * (typemax - typemin) + typemin);
                                to.setValue(i, j, k, hval);
                        }
                }
        }
        return (range);

    }

/** type に変換元の値の範囲 {min, max} を指定し，0..255 に変換する */
    public final static void any2byte(HVoxels from, HVoxels to, int[] type) {
                // type holds {low, high} of the source values; each voxel is mapped linearly onto
                // 0..255 with rounding and then clamped, so values outside the given range
                // saturate instead of wrapping.
                int x = from.xsize(), y = from.ysize(), z = from.zsize();
        int hval;

        for (int i=0; i<x; i++) {
                for (int j=0; j<y; j++) {
                        for (int k=0; k<z; k++) {
                                hval = from.getValue(i, j, k);
                                // With type = {-1000, 1000}, a value of 0 gives 1000/2000*255 =
                                // 127.5, rounded to 128; a value of 2000 gives 382.5, rounded to
                                // 383 and clamped to 255.
                                hval = (int) Math.round((double)(hval-type[0]) / (type[1]-type[0]) * 255.0);
                                if (hval < 0) hval = 0;
                                if (hval > 255) hval = 255;
                                to.setValue(i, j, k, hval);
                        }
                }
        }


    }

    /**
     * Shared result array of label2pseudo; every call overwrites and returns this same array.
     */
    private static int[] retOfPseudo = new int[3];

    /**
     * Turns the low six bits of value into an RGB triple: bits 0-1 select red, bits 2-3 green and
     * bits 4-5 blue, each two-bit field moved to the top of a byte and, when non-zero, filled with
     * 0x3f below.
     */
    public static final int[] label2pseudo(int value) {
        int red, green, blue;
        int ced;
                // For value = 5 (binary 000101), red gets (1 << 6) | 0x3f = 127, green gets (4 <<
                // 4) | 0x3f = 127, and blue's bits are 0 so blue is 0.
                if ( (ced = ( value & 0x3) << 6) != 0) {
                        ced = ced | (0x3f);
                        red = ced;
                }
                else
                    red=0;
                if ( ( ced = ( value & 0xc) << 4) != 0) {
                        ced = ced | (0x3f);
                        green = ced;
                }
                else
                    green=0;
                if ( ( ced = ( value & 0x30) << 2) != 0) {
                        ced = ced | (0x3f);
                        blue = ced;
                }
                else
                    blue=0;
        retOfPseudo[0] = red;
        retOfPseudo[1] = green;
        retOfPseudo[2] = blue;
        return retOfPseudo;
    }

    private static int[] retOfGray2color = new int[3];
/**
 label2pseudo と同じ変換．range, offset は使わない
*/
    public final static int[] gray2color (int value, int range, int offset) {
        // Uses the same bit split as label2pseudo with range and offset ignored, and writes into
        // and returns the same shared array label2pseudo returns, so results of the two methods
        // overwrite each other.
        int red, green, blue;
        int ced;
        red   = (ced = (value & 0x3) << 6) != 0 ? ced | 0x3f : 0;
        green = (ced = (value & 0xc) << 4) != 0 ? ced | 0x3f : 0;
        blue  = (ced = (value & 0x30) << 2) != 0 ? ced | 0x3f : 0;
        retOfPseudo[0] = red;
        retOfPseudo[1] = green;
        retOfPseudo[2] = blue;
            return retOfPseudo;
    }

    /**
     * Averages the red, green and blue channels of each pixel of fromPixels and stores the rounded
     * mean in resultPixels; the loop bounds, including the z count, come from resultPixels, so
     * fromPixels must be at least as large in x and y.
     */
    public static HPixels color2gray(HPixels fromPixels, HPixels resultPixels) throws HVoxelMakingFailureException{
    int x, y, z;
    x = resultPixels.xsize();
    y = resultPixels.ysize();
    z = resultPixels.zsize();

    for (int k=0; k<z; k++){
        for (int j=0; j<y; j++){
            for (int i=0; i<x; i++){
        int aColor = fromPixels.getValue(i, j);
        // Channels 10, 20 and 31 sum to 61; 61/3 = 20.33 is rounded by Math.rint to 20.
        resultPixels.setValue(i, j, (int)(Math.rint(
        ((double) HVoxelMacro.int2red(aColor)+HVoxelMacro.int2green(aColor)
        +HVoxelMacro.int2blue(aColor))/3.0) ) );
            }
        }
    }
    return resultPixels;
    }


    /* String --> Type の変換 */

    final public static int     toInt   (String str) { return Integer.parseInt(str);}
    /**
     * Parses with Double.valueOf and unboxes to a primitive double; malformed input throws
     * NumberFormatException.
     */
    final public static double    toDouble(String str) { return Double.valueOf(str);}

    final public static int     parseInt   (String str) {
        return Integer.parseInt(str);
    }

    final public static double  parseDouble(String str) {
        return Double.valueOf(str);
    }

    public static double[] parseDoubles(HStringTokenizer tok) {
  int n = tok.nextInt();
  double[] d = new double[n];
  for (int i=0; i<n; i++) d[i]=tok.nextDouble();
  return d;
    }
    /**
     * Writes the length followed by each value separated by spaces, e.g. {1.5, 2.0} gives "2 1.5
     * 2.0"; null writes "0", which parseDoubles reads back as an empty array.
     */
    public static String toDoubleString(double[] d) {
  if (d==null) return "0";
  StringBuffer sbuf = new StringBuffer(""+d.length);
  for (int i=0; i<d.length; i++) sbuf.append(" "+d[i]);
  return sbuf.toString();
    }
    /**
     * Integer counterpart of parseDoubles: a count followed by that many ints.
     */
    public static int[] parseInts(HStringTokenizer tok) {
  int n = tok.nextInt();
  int[] d = new int[n];
  for (int i=0; i<n; i++) d[i]=tok.nextInt();
  return d;
    }
    public static String toIntString(int[] d) {
  if (d==null) return "0";
  StringBuffer sbuf = new StringBuffer(""+d.length);
  for (int i=0; i<d.length; i++) sbuf.append(" "+d[i]);
  return sbuf.toString();
    }


    /** maxval, min valを求める */
    /**
      値を取得する。
      @param handleVoxels 対象のvoxels
      @param isByte trueなら 0x0..0xff を
*/
    public static final int[] getRange(HVoxels handleVoxels, boolean isByte) {
        // Scans every voxel and returns {min, max}; with isByte set the values are read unsigned,
        // so a stored byte -1 counts as 255.
        int x = handleVoxels.xsize(), y = handleVoxels.ysize(),z = handleVoxels.zsize();
        // The sentinels survive for an empty volume, giving {Integer.MAX_VALUE,
        // Integer.MIN_VALUE}, where min is greater than max.
        int max = Integer.MIN_VALUE, min=Integer.MAX_VALUE;
        for (int i = 0; i < x; i++) {
            for (int j = 0; j < y; j++) {
                for (int k = 0; k < z; k++) {
                      int tmpInt;
                      if (isByte) tmpInt = handleVoxels.getUnsignedValue(i, j, k);
                      else         tmpInt=handleVoxels.getValue(i, j, k);
                      if (tmpInt > max) max = tmpInt;
                      if (tmpInt < min) min = tmpInt;
                }
            }
        }
      return new int[] {min, max};
    }

    /**
     * 値を取得する。
     * @param handleVoxels 対象のvoxels
     */
    public static final int[] getRange(HVoxels handleVoxels) {
        // Same scan as the isByte overload but always reads signed values through getValue; an
        // empty volume again returns the reversed sentinel pair.
        int x = handleVoxels.xsize(), y = handleVoxels.ysize(), z = handleVoxels.zsize();
        int max = Integer.MIN_VALUE, min = Integer.MAX_VALUE;
        for (int i = 0; i < x; i++) {
            for (int j = 0; j < y; j++) {
                for (int k = 0; k < z; k++) {
                    int tmpInt = handleVoxels.getValue(i, j, k);
                    if (tmpInt > max) max = tmpInt;
                    if (tmpInt < min) min = tmpInt;
                }
            }
        }
        return new int[] {min, max};
    }

    /**
     * 拡大縮小
     * @param originHVoxels 元画像
     * @param destinationHVoxels 結果画像
     */
    public static final HVoxels magnifyNearest(HConstVoxels originHVoxels, HVoxels destinationHVoxels) {
        // Resamples origin into the size of destination by nearest neighbour, so it both enlarges
        // and shrinks; each target index is scaled down to a source index and truncated.
        int xOld = originHVoxels.xsize(), yOld = originHVoxels.ysize(), zOld = originHVoxels.zsize();
        int xNew = destinationHVoxels.xsize(), yNew = destinationHVoxels.ysize(), zNew = destinationHVoxels.zsize();
        for (int k = 0; k < zNew; k++) {
            // With zOld = 10 and zNew = 4, k = 3 maps to (int)(30/4.0) = 7, so source slices 0, 2,
            // 5 and 7 are sampled.
            int tmpZ = (int) ( ( (double) k * zOld) / zNew);
            for (int j = 0; j < yNew; j++) {
                int tmpY = (int) ( ( (double) j * yOld) / yNew);
                for (int i = 0; i < xNew; i++) {
                    int tmpX = (int) ( ( (double) i * xOld) / xNew);
                    // Voxels whose source index fails checkIndex are skipped and keep whatever
                    // destination already held.
                    if (originHVoxels.checkIndex(tmpX, tmpY, tmpZ)) {
                        destinationHVoxels.setValue(i, j, k, originHVoxels.getValue(tmpX, tmpY, tmpZ));
                    }
                }
            }
        }
        return destinationHVoxels;
    }

    /**
     * Copies the inclusive box [xmin..xmax] x [ymin..ymax] x [zmin..zmax] into destination
     * starting at its origin; a voxel whose read or write throws is reported through HDebug and
     * skipped, so the copy continues past bad indices.
     */
    public static final HVoxels cropVoxels(HVoxels orgMemory, int xmin, int xmax, int ymin, int ymax, int zmin, int zmax, HVoxels destinationHVoxels) throws HVoxelMakingFailureException {
        for (int k=zmin; k<=zmax; k++)
            for (int j=ymin; j<=ymax; j++)
                for (int i=xmin; i<=xmax; i++) {
                try {
                        destinationHVoxels.setValue(i-xmin, j-ymin, k-zmin, orgMemory.getValue(i, j, k));
                }
                catch (Exception e) {HDebug.handleException(e);}
                }
        return destinationHVoxels;
    }


/**
 このcrop系は、よくわからないので、注意して使ってください
*/
    public static final HVoxels cropVoxels(HVoxels orgMemory, int xmin, int xmax, int ymin, int ymax, int zmin, int zmax) throws HVoxelMakingFailureException {
        // Sizes are inclusive, so xmin = 2 and xmax = 5 give a width of 4; the new HParl buffer
        // keeps the source depth.
        HVoxels tmp = new HParl(xmax-xmin+1, ymax-ymin+1, zmax-zmin+1, orgMemory.depth() );
        return cropVoxels(orgMemory, xmin, xmax, ymin, ymax, zmin, zmax, tmp);
    }

/**
    メモリ効率を優先させるかどうか
*/
    public static final HVoxels extractVoxels(HVoxels orgMemory, int xmin, int ymin, int zmin, int xmax, int ymax, int zmax, boolean memoryEffective) throws HVoxelMakingFailureException {
        int k;
        // With memoryEffective set the result holds only the inclusive box shifted to the origin;
        // otherwise it has the full source size and the box keeps its original coordinates,
        // leaving the rest of the buffer at its initial contents.
        if (memoryEffective) {
                HVoxels tmp = new HMemoryVoxelBufferm(xmax-xmin+1, ymax-ymin+1, zmax-zmin+1, orgMemory.depth() );
                        for (k=zmin; k<=zmax; k++)
            for (int j=ymin; j<=ymax; j++)
            for (int i=xmin; i<=xmax; i++) {
                        tmp.setValue(i-xmin, j-ymin, k-zmin, orgMemory.getValue(i, j, k));
            }
                return tmp;
            }
            else {
                // The full-size branch allocates a buffer as large as the whole source even though
                // only the box is copied into it.
                HVoxels tmp = new HMemoryVoxelBufferm(orgMemory.xsize(), orgMemory.ysize(), orgMemory.zsize(), orgMemory.depth() );
                        for (k=zmin; k<=zmax; k++)
            for (int j=ymin; j<=ymax; j++)
            for (int i=xmin; i<=xmax; i++) {
                        tmp.setValue(i, j, k, orgMemory.getValue(i, j, k));
            }
                return tmp;
            }
    }





/**
    メモリ効率を優先させるかどうか
*/
    public static final HPixels  extractPixels(HPixels orgPixels, int xmin, int ymin, int xmax, int ymax, boolean memoryEffective) throws HVoxelMakingFailureException {
        // 2-D version of extractVoxels: either a box-sized image shifted to the origin or a
        // full-size image with the box copied at its original position.
        if (memoryEffective) {
                HPixels tmp = new HMemoryPixelBufferm(xmax-xmin+1, ymax-ymin+1, orgPixels.depth() );
                        for (int j=ymin; j<=ymax; j++)
            for (int i=xmin; i<=xmax; i++) {
                        tmp.setValue(i-xmin, j-ymin, orgPixels.getValue(i, j));
            }
                return tmp;
            }
            else {
                HPixels tmp = new HMemoryPixelBufferm(orgPixels.xsize(), orgPixels.ysize(), orgPixels.depth() );
                        for (int j=ymin; j<=ymax; j++)
            for (int i=xmin; i<=xmax; i++) {
                        tmp.setValue(i, j, orgPixels.getValue(i, j));
            }
                return tmp;
            }
    }

    /**
     * Cached scratch volume shared by every caller of mkTmpVoxels; it is replaced only when the
     * requested shape or depth changes.
     */
    private static HVoxels tmpVoxels=null;
    /**
     * Returns the shared scratch volume, allocating a new one only when none exists or its size or
     * depth differs from cpyScale; a reused buffer keeps the data left in it by the previous user.
     */
    public static HVoxels mkTmpVoxels(HVoxels cpyScale) throws CloneNotSupportedException, HVoxelMakingFailureException {
                if ( (tmpVoxels==null)
           || (tmpVoxels.xsize()!=cpyScale.xsize()) || (tmpVoxels.ysize()!=cpyScale.ysize()) || (tmpVoxels.zsize()!=cpyScale.zsize())
           || (tmpVoxels.depth()!=cpyScale.depth()) ) {
                        tmpVoxels = new HMemoryVoxelBufferm(cpyScale.xsize(), cpyScale.ysize(), cpyScale.zsize(), cpyScale.depth());
    }
                return tmpVoxels;
    }
    public static HVoxels mkTmpVoxels(HVoxels cpyScale, int value) throws CloneNotSupportedException, HVoxelMakingFailureException {
        // Fetches or reuses the shared buffer, then overwrites every voxel with value, so the
        // result is cleared even when the buffer was reused.
        HVoxels rHVoxels = mkTmpVoxels(cpyScale);

        int x = tmpVoxels.xsize(), y=tmpVoxels.ysize(), z=tmpVoxels.zsize();
        for (int i=0; i<x; i++) {
            for (int j=0; j<y; j++) {
                for (int k=0; k<z; k++) {
                         rHVoxels.setValue(i, j, k, value);
                }
            }
        }
        return rHVoxels;
    }
/**
        tmpPixelsをreturn する。ただし，tmpPixelsはそれが要求されるたびに新たに生成され ることはなく，もし前の要求が cpyScale と同じdimensionなら別にtmpPixelsの初期化は行わない
*/
  private static HPixels tmpPixels=null;
    /**
     * Operator codes produced by parseOp and consumed by both cal overloads.
     */
    public static final int ADD = 1,
                         SUB=2,
                         MUL=3,
                         DIV=4,
                         AND=5,
                         OR=6,
                         AVE_C=7;

    /**
     * Returns the shared 2-D scratch image, allocated anew only when absent or when size or depth
     * differs from cpyScale; a reused image is not cleared.
     */
    public static HPixels mkTmpPixels(HPixels cpyScale) throws CloneNotSupportedException, HVoxelMakingFailureException {
                if ( (tmpPixels==null)
           || (tmpPixels.xsize()!=cpyScale.xsize()) || (tmpPixels.ysize()!=cpyScale.ysize()) || (tmpPixels.zsize()!=cpyScale.zsize())
           || (tmpPixels.depth()!=cpyScale.depth()) ) {
                        tmpPixels = new HMemoryPixelBufferm(cpyScale.xsize(), cpyScale.ysize(), cpyScale.depth());
    }
                return tmpPixels;
    }
    /**
     * Fills the shared scratch image with value through the three-index setValue, looping over its
     * z count as well.
     */
    public static HPixels mkTmpPixels(HPixels cpyScale, int value) throws CloneNotSupportedException, HVoxelMakingFailureException {
        HPixels rHPixels = mkTmpPixels(cpyScale);

        int x = tmpPixels.xsize(), y=tmpPixels.ysize(), z=tmpPixels.zsize();
        for (int i=0; i<x; i++) {
            for (int j=0; j<y; j++) {
                for (int k=0; k<z; k++) {
                         rHPixels.setValue(i, j, k, value);
                }
            }
        }
        return rHPixels;
    }

/**
 * Returns a new array one longer than original with i appended at the end; original itself is
 * unchanged.
 */
public final static int[] addIntToIntArray(int[] original, int i) {
    int[] ret = new int[original.length+1];
    for (int k=0; k<original.length; k++)
        ret[k]=original[k];
    ret[original.length]=i;
    return ret;
}

    /**
     * Returns a new array one shorter than original that omits every element equal to i.
     */
    public final static int[] delIntFromIntArray(int[] original, int i) {
          // The length assumes i occurs exactly once: if it is absent the copy overruns the new
          // array and throws ArrayIndexOutOfBoundsException, and if it occurs twice the last slot
          // stays 0.
          int[] ret = new int[original.length-1];
          int idx=0;
          for (int k=0; k<original.length; k++) if (original[k] != i) ret[idx++]=original[k];
          return ret;
    }
  /**
                  引数：グレイスケール画像，エンコード画像，ラベル数 返値：ラベルの統計データ
         */
         public final static double[][] regionStatistics(HPixels f, HPixels l, int labels) {
            // Each row of the result is a label; its columns are pixel count, x sum, y sum, gray
            // sum, gray max, x*x sum, x*y sum and y*y sum, and every label value in l must lie in
            // 0..labels-1.
            double[][] ret = new double[labels][8];
            for (int i=0; i<l.xsize(); i++) {
                 for (int j=0; j<l.ysize(); j++) {
                 int region=l.getValue(i, j),value;
                 // Label 0 is treated as background and never accumulated, so row 0 stays all
                 // zeros.
                 if (region != 0) {
                         value=f.getValue(i, j);
                         ret[region][0]++; //pixel sum
                         ret[region][1]+=i; //x sum
                         ret[region][2]+=j; //y sum
                         ret[region][3]+=value; // FV sum
                         // The maximum starts from 0, so for a region whose gray values are all
                         // negative this column stays 0.
                         if (ret[region][4]<value) ret[region][4] = value; //FV max
                         ret[region][5]+=(i*i); //x*x
                                 ret[region][6]+=(i*j); // x*y
                                 ret[region][7]+=(j*j); //y*y
                 }
         }
      }
                    for (int i = 0; i < labels; i++) {
                      double ni = ret[i][0];
                        // Only regions with more than one pixel are converted: columns 1-3 become
                        // means and columns 5-7 become second moments about the mean; a region of
                        // one pixel keeps its raw sums.
                        if (ni > 1.0) {
                           ret[i][1] /= ni;
                                 ret[i][2] /= ni;
                    ret[i][3] /= ni;
                    // The mean of x*x minus HMath.mul of the mean x, with the mean already stored
                    // in ret[i][1] by the line above, so the order of these divisions matters.
                    ret[i][5] = ret[i][5]/ni-HMath.mul(ret[i][1]);
                    ret[i][6] = ret[i][6]/ni-ret[i][1]*ret[i][2];
                    ret[i][7] = ret[i][7]/ni-HMath.mul(ret[i][2]);
                   }
                 }
                    return ret;
         }// end regionStatistics

  /**
 * 値を取得する。
 * @param handleVoxels 対象のvoxels
 */
  public static int[] range(HVoxels handleVoxels, int xmin, int xmax, int ymin, int ymax, int zmin, int zmax) {
    // Returns {min, max} over the inclusive box; an empty box, such as xmin > xmax, returns
    // {Integer.MAX_VALUE, Integer.MIN_VALUE}.
    int max = Integer.MIN_VALUE, min=Integer.MAX_VALUE;
    for (int i = xmin; i <= xmax; i++) for (int j = ymin; j <= ymax; j++) {
                for (int k = zmin; k <= zmax; k++) {
                  int tmpInt=handleVoxels.getValue(i, j, k);
                  min = Math.min(tmpInt,min);
                  max = Math.max(tmpInt,max);
                }
    }
    return new int[] {min, max};
  }

  public static int[] range(HPixels handlePixels, int xmin, int xmax, int ymin, int ymax) {
    int max = Integer.MIN_VALUE, min=Integer.MAX_VALUE;
    for (int i = xmin; i <= xmax; i++) for (int j = ymin; j <= ymax; j++) {
                  int tmpInt=handlePixels.getValue(i, j);
                  min = Math.min(tmpInt,min);
                  max = Math.max(tmpInt,max);
    }
    return new int[] {min, max};
  }

  /**
   * Covers the whole volume by passing 0 and size-1 as inclusive bounds on each axis.
   */
  public static int[] range(HVoxels ha) {
          return range(ha, 0, ha.xsize()-1, 0, ha.ysize()-1, 0, ha.zsize()-1);
  }
  public static int[] range(HPixels ha) {
          return range(ha, 0, ha.xsize()-1, 0, ha.ysize()-1);
  }

    /**
        短いほう(h1の長さ)だけ
        */
    public static long ssd(short[]  h1, short[] h2) {
      // Sums squared differences over h1.length elements only, so h2 must be at least as long as
      // h1; extra elements of h2 are ignored.
      long ans=0;
      int iend=h1.length;
      for (int i=0; i<iend; i++) {
        long t = (h1[i] - h2[i]);
        ans += t*t;
      }
      return ans;
    }

      /**
                            2つのVolumeのSSDを求める
                    */
  public static long ssd(HVoxels fixd, HVoxels plT) {
           //sumup difference between fixed and plane.
      return ssd(fixd, plT, 0, 0, 0, fixd.xsize()-1, fixd.ysize()-1, fixd.zsize()-1, Long.MAX_VALUE);
        }

     /**
        設定して値の範囲の中だけで比較．threshold を超えた時点で打ち切る
      */
  public static long ssd(HVoxels fixd, HVoxels plT, int fromX, int fromY, int fromZ, int toX, int toY, int toZ, long threshold) {
    // Sums squared differences over the inclusive box; the threshold is checked only after each
    // full z-slice, so an early exit returns a partial sum that may exceed threshold by up to one
    // slice's worth.
    long cost = 0;
    for (int lev=fromZ; lev<=toZ; lev++) { //sumup difference between fixed and plane.
      for (int i=fromX; i<=toX; i++)
        for (int j=fromY; j<=toY; j++) {
          long d = fixd.getValue(i, j, lev) - plT.getValue(i, j, lev);
          cost+=d*d;
      }
      // Any partial cost above threshold already marks the candidate as rejected, so the remaining
      // slices are not worth summing.
      if (cost>threshold) break;
    }
    return cost;
  }

  /** 一定値 value とのSSDを求める **/
  public static long ssd(HVoxels fixd, int value, int fromX, int fromY, int fromZ, int toX, int toY, int toZ, long threshold) {
    // Same slice-wise early exit as the volume-to-volume version, comparing each voxel against the
    // constant value.
    long cost = 0;
    for (int lev=fromZ; lev<=toZ; lev++) {
      for (int i=fromX; i<=toX; i++)
        for (int j=fromY; j<=toY; j++) {
          long d = fixd.getValue(i, j, lev) - value;
          cost+=d*d;
      }
      if (cost>threshold) break;
    }
    return cost;
  }

  /**
   * Sums absolute differences over the inclusive box with no early exit; the loop order is x, y
   * and then z.
   */
  public static long sad(HVoxels fixd, HVoxels plT, int fromX, int fromY, int fromZ, int toX, int toY, int toZ) {
    long cost = 0;
    for (int i=fromX; i<=toX; i++)
      for (int j=fromY; j<=toY; j++) {
        for (int lev=fromZ; lev<=toZ; lev++) { //sumup difference between fixed and plane.
          cost+=Math.abs((long) (fixd.getValue(i, j, lev) - plT.getValue(i, j, lev)));
      }
    }
    return cost;
  }

  /**
   * Sums the absolute difference between each voxel in the inclusive box and the constant value.
   */
  public static long sad(HVoxels fixd, int value, int fromX, int fromY, int fromZ, int toX, int toY, int toZ) {
    long cost = 0;
    for (int i=fromX; i<=toX; i++)
      for (int j=fromY; j<=toY; j++) {
        for (int lev=fromZ; lev<=toZ; lev++) {
          cost+=Math.abs((long) (fixd.getValue(i, j, lev) - value));
      }
    }
    return cost;
  }


  /**
   * Computes the Pearson correlation of the two volumes over the same inclusive box from running
   * sums of values, squares and products.
   */
  public static double __crossCorrelation(HVoxels fixedHVoxels, HVoxels floatingHVoxels, int xmin, int ymin, int zmin, int xmax, int ymax, int zmax) {
    double count = 0, sumX=0, sumY=0, sumXSqr=0, sumXY=0, sumYSqr=0;
    for (int k=zmin; k<=zmax; k++)
      for (int j=ymin; j<=ymax; j++)
        for (int i=xmin; i<=xmax; i++) {
          int iX = fixedHVoxels.getValue(i, j, k);
          int iY = floatingHVoxels.getValue(i, j, k);
          count++; sumX+=iX; sumY+=iY; sumXSqr += iX*iX; sumXY+=iX*iY; sumYSqr += iY*iY;
        }
    // Variance as mean of squares minus square of the mean; the same form gives the covariance on
    // the next line and the product of both variances after it.
    double devX = sumXSqr/count - sumX/count*sumX/count;
    double devXY = sumXY/count - sumX/count*sumY/count;
    double devXdevY = devX * (sumYSqr/count - sumY/count*sumY/count);
    // Returns 0 when either variance is (near) zero; an empty box gives count = 0 and NaN sums,
    // and since NaN > 1e-10 is false this also yields 0.
    return (devXdevY>1e-10)?devXY/Math.sqrt(devXdevY):0;
  }
    /**
     * Correlates without masks, with a stride of 1 on each axis and no voxels skipped by
     * ignoreMod.
     */
    public static double crossCorrelation(HVoxels fixedHVoxels, int fixedXORG, int fixedYORG, int fixedZORG, int offsetOne, HVoxels floatingHVoxels, int floatingXORG, int floatingYORG, int floatingZORG, int offsetTwo, int xrange, int yrange, int zrange) {
        return crossCorrelation( fixedHVoxels,  fixedXORG,  fixedYORG,  fixedZORG,  null, offsetOne,  floatingHVoxels,  floatingXORG,  floatingYORG,  floatingZORG,  null,  offsetTwo,  xrange,  yrange,  zrange,  1,  1,  1,  1);
}
/**
 * Like the previous overload, but with the ignoreMod sampling applied.
 */
public static double crossCorrelation(HVoxels fixedHVoxels, int fixedXORG, int fixedYORG, int fixedZORG, int offsetOne, HVoxels floatingHVoxels, int floatingXORG, int floatingYORG, int floatingZORG, int offsetTwo, int xrange, int yrange, int zrange, int ignoreMod) {
    return crossCorrelation(fixedHVoxels, fixedXORG, fixedYORG, fixedZORG, null, offsetOne, floatingHVoxels, floatingXORG, floatingYORG, floatingZORG, null, offsetTwo, xrange, yrange, zrange, 1, 1, 1, ignoreMod);
}
    /* ignoreMod .. 1だと無視されない，2だと2に１回は無視される .. とする */
    public static double crossCorrelation(HVoxels fixedHVoxels, int fixedXORG, int fixedYORG, int fixedZORG, int offsetOne, HVoxels floatingHVoxels, int floatingXORG, int floatingYORG, int floatingZORG, int offsetTwo, int xrange, int yrange, int zrange, int xstride, int ystride, int zstride){
        // Strided overload without masks and with ignoreMod = 1, so only the strides thin the
        // sample.
        return crossCorrelation(fixedHVoxels, fixedXORG, fixedYORG, fixedZORG, null, offsetOne, floatingHVoxels, floatingXORG, floatingYORG, floatingZORG, null, offsetTwo, xrange, yrange, zrange, xstride, ystride, zstride, 1);
    }

  /**
   * Correlates an xrange x yrange x zrange block placed at one origin in the fixed volume and
   * another in the floating volume, adding offsetOne and offsetTwo to the values before they enter
   * the sums.
   */
  public static double crossCorrelation(HVoxels fixedHVoxels, int fixedXORG, int fixedYORG, int fixedZORG, HVoxels fixedMaskHVoxels, int offsetOne, HVoxels floatingHVoxels, int floatingXORG, int floatingYORG, int floatingZORG, HVoxels floatingMaskHVoxels, int offsetTwo, int xrange, int yrange, int zrange, int xstride, int ystride, int zstride, int ignoreMod) {
    double count = 0, sumX=0, sumY=0, sumXSqr=0, sumXY=0, sumYSqr=0;
    for (int k=0; k<zrange; k+=zstride){
        for (int j=0; j<yrange; j+=ystride){
            for (int i=0;i<xrange; i+=xstride){
                       // A sample counts only when (i+j+k) is a multiple of ignoreMod and both
                       // masks, where given, are positive at the point; ignoreMod = 2 keeps
                       // (0,0,0) and (1,1,0) but drops (1,0,0). Strides change which i, j, k are
                       // visited, so both filters combine.
                       if ((((i+j+k)%ignoreMod)==0) && ((fixedMaskHVoxels==null) || (fixedMaskHVoxels.getValue(fixedXORG+i, fixedYORG+j, fixedZORG+k)>0)) && ((floatingMaskHVoxels==null) || (floatingMaskHVoxels.getValue(floatingXORG+i, floatingYORG+j, floatingZORG+k)>0))) {
                           int iX = fixedHVoxels.getValue(fixedXORG+i, fixedYORG+j, fixedZORG+k)+offsetOne;
                           int iY = floatingHVoxels.getValue(floatingXORG+i, floatingYORG+j, floatingZORG+k)+offsetTwo;
                           count++;
                           sumX+=iX; sumY+=iY;
                           sumXSqr += iX*iX;
                           sumXY+=iX*iY;
                           sumYSqr += iY*iY;
                       }
                   }
                }
          }
          double devX = sumXSqr/count - sumX/count*sumX/count;
          double devXY = sumXY/count - sumX/count*sumY/count;
          double devXdevY = devX * (sumYSqr/count - sumY/count*sumY/count);
    // Near-zero variance, or no sample passing the masks, returns 0, as in __crossCorrelation.
    return (devXdevY>1e-10)?devXY/Math.sqrt(devXdevY):0;
  }

  /**
   * Sums the products of matching voxels over v1's size, so v2 must be at least as large.
   */
  public static long inPro(HVoxels v1, HVoxels v2) {
          long ans=0;
          for (int i=0; i<v1.xsize(); i++)
          for (int j=0; j<v1.ysize(); j++)
          for (int k=0; k<v1.zsize(); k++)
          ans += (v1.getValue(i, j, k) * v2.getValue(i, j, k));
          return ans;
  }

    /** 2次元画像を (centerX, centerY) まわりの極座標 (x: 角度, y: 半径) に変換する **/
    public static HPixels uclid2pola(HPixels src, int centerX, int centerY, int radius, HPixels angleRadius, int interpolation) {
        // Fills angleRadius so that x steps through a full turn and y steps from the centre
        // outwards up to radius, sampling src at each polar point; a sample whose read throws is
        // reported and stored as 0.
        for (int xdest=0; xdest<angleRadius.xsize(); xdest++){
          for (int ydest=0; ydest<angleRadius.ysize(); ydest++){
                  // The radius is evaluated in int arithmetic before widening to double, so with
                  // radius = 10 and a height of 4, ydest = 1 gives 10/4 = 2 rather than 2.5.
                  double angledest=2*Math.PI*xdest/angleRadius.xsize(); double  rdest=radius*ydest/angleRadius.ysize();
                  double x=centerX+rdest*Math.cos(angledest); double y=centerY+rdest*Math.sin(angledest);
                  int ans=0;
                  try {ans=pixelInterpolate(x, y, src, interpolation);
                  } catch (Exception ioexception) {HDebug.handleException(ioexception); }
                  angleRadius.setValue(xdest, ydest, ans);
          }
        }
        return angleRadius;
    }
    // interpolation は使わず最近傍の値を返す
    public static int pixelInterpolate(double x, double y, HPixels src, int interpolation) {
        // Rounds by adding 0.5 and truncating toward zero, so 3.6 reads index 4, while -0.7
        // becomes -0.2 and reads index 0.
        return src.getValue(  (int)(x+0.5), (int)(y+0.5));
    }

    /**
     * Maps a one-character operator to its code, with "x" rather than "*" for multiplication; any
     * other string gives -1, which cal treats as the default case and answers with 0.
     */
    public static int parseOp(String op) {
      if (op.equals("+")) return ADD;
      if (op.equals("-")) return SUB;
      if (op.equals("x")) return MUL;
      if (op.equals("/")) return DIV;
      if (op.equals("&")) return AND;
      if (op.equals("|")) return OR;
      if (op.equals("a")) return AVE_C;
        return -1;
    }

    /**
     * Applies a binary operator code to two ints; unknown codes return 0.
     */
    public static int cal(int op, int a, int b) {
      switch (op) {
        case ADD : return a+b;
        case SUB : return a-b;
        case MUL : return a*b;
        // Integer division truncates toward zero, and b = 0 throws ArithmeticException.
        case DIV : return a/b;
        case AND : return a&b;
        case OR : return a|b;
        // Averages two packed colors channel by channel with truncation, e.g. red 100 and 51 give
        // 75.
        case AVE_C : int a1=HVoxelMacro.int2red(a);
                     int a2=HVoxelMacro.int2green(a);
                     int a3=HVoxelMacro.int2blue(a);
                     int b1=HVoxelMacro.int2red(b);
                     int b2=HVoxelMacro.int2green(b);
                     int b3=HVoxelMacro.int2blue(b);
                     return HVoxelMacro.rgb2int( (a1+b1)/2, (a2+b2)/2, (a3+b3)/2);
        default : return 0;
      }
    }
    /**
     * Unary form: ADD returns a unchanged, SUB negates it, and every other code returns 0.
     */
    public static int cal(int op, int a) {
      switch (op) {
        case ADD : return a;
        case SUB : return -a;
        default : return 0;
      }
    }

    /**
     * Copies the inclusive box from one volume to the same coordinates in another, so the box must
     * lie inside both.
     */
    public static HVoxels areaCopy(HConstVoxels from,
                                    int fx1, int fx2, int fy1, int fy2, int fz1, int fz2,
                                    HVoxels to) {
                for (int i=fx1; i<=fx2; i++)
                for (int j=fy1; j<=fy2; j++)
                for (int k=fz1; k<=fz2; k++)
                                to.setValue(i, j, k, from.getValue(i, j, k));
                return to;
                }//areaCopy

  /**
   * Keeps the largest values seen so far in value: the smallest slot is found and replaced by data
   * only if data is larger; e.g. {5, 2, 9} with data 7 becomes {5, 7, 9}. The array is changed in
   * place and must not be empty.
   */
  public static int[] extractMaxValues(int data, int[] value) {
                int min = 0;
                for (int i=1; i<value.length; i++) {
                        if (value[i]<value[min]) min = i;
                }
                value[min] = Math.max(value[min], data);
                return value;
  }

  /**
   * Mirror of extractMaxValues: the largest slot is replaced when data is smaller, keeping the
   * smallest values seen; the array is changed in place.
   */
  public static int[] extractMinValues(int data, int[] value) {
                int max = 0;
                for (int i=1; i<value.length; i++) {
                        if (value[i]>value[max]) max = i;
                }
                value[max] = Math.min(value[max], data);
                return value;
  }


  /**
   * Mean gray value over the inclusive rectangle; an empty rectangle gives 0/0.0 = NaN.
   */
  public final static double averageValue(HPixels from, int fx1, int fy1, int fx2, int fy2) {
            int counter=0;double sum=0;
            for (int x=fx1; x<=fx2; x++) {
                for (int y=fy1; y<=fy2; y++) {
                            sum+=from.getValue(x, y);
                            counter++;
                }
            }
            // The sum is kept in double so large regions do not overflow an int accumulator.
            return (sum / counter);
  }

  /** 3x3 に分け，各区画の平均値が threshold を超えれば 1，それ以外は 0 **/
  public final static int[] get3x3ValuePattern(HPixels frompixels, int xmin, int ymin, int xmax, int ymax, double threshold) {
        // Splits the box into a 3x3 grid and sets each cell's bit, stored row by row at i + 3*j,
        // to 1 when the cell mean exceeds threshold.
        int[] ans = new int[9];
        for (int j=0; j<3; j++) {
              for (int i=0; i<3; i++) {
                          // Cell bounds use integer division and are inclusive, so neighbouring
                          // cells share their border row or column; with xmin = 0 and xmax = 9 the
                          // columns span 0..3, 3..6 and 6..9.
                          if (averageValue(frompixels, xmin+(xmax-xmin)/3*i,
                                                       ymin+(ymax-ymin)/3*j,
                                                       xmin+(xmax-xmin)/3*(i+1),
                                                       ymin+(ymax-ymin)/3*(j+1))>threshold) {
                                          ans[i+j*3]= 1;
                          } else {
                                   ans[i+j*3]= 0;
                          }
              }
            }
      return ans;
  }//get3x3ValuePattern(HPixels frompixels, int xmin, int ymin, int xmax, int ymax)

 /**
  * Shared result array of threshValueByInterclassVariance, overwritten on every call.
  */
 private static double[] threshValue = new double[2];
  /** クラス間分散が最大となる閾値と，そのときのクラス間分散 **/
        public final static double[] threshValueByInterclassVariance(HPixels f, int xmin, int ymin, int xmax, int ymax) {
    // Tries every gray level inside the region's value range as a threshold and returns {best
    // threshold, best score} in the shared threshValue array.
    int[] range = range(f, xmin, xmax, ymin, ymax);
  int RangeStart = range[0], Maxgray = range[1];

  // Double.MIN_VALUE is the smallest positive double, so a threshold is accepted only if its score
  // is positive; otherwise the result stays {0, Double.MIN_VALUE}.
  double  maxRatio=Double.MIN_VALUE;
  int maxthresh=0; /**< 結果出力 **/
  // The histogram spans only min..max of the region, so bin index is value - RangeStart.
  int[] grayTemp = new int[Maxgray-RangeStart+1];

  /** 各階調のヒストグラム **/
    for (int j=ymin;j<=ymax;j++) for (int i=xmin;i<=xmax;i++) grayTemp[f.getValue(i,j)-RangeStart]++;

  // Thresholds run strictly between min and max; a region with fewer than three distinct levels in
  // its range tests none and returns the defaults.
  for (int Thresh=RangeStart+1;Thresh<Maxgray;Thresh++){
          int onep=0;       /** [1,thresh-1]のpixels数 **/
    double onegrayavg=0, /** [1,thresh-1]の階調数平均 **/
     twograyavg=0;       /** [thresh,max]の　　〃　　 **/
    for (int  i= RangeStart;i<Thresh;i++) {
      onep += grayTemp[i-RangeStart];
      onegrayavg+= (double)i*grayTemp[i-RangeStart];
    }
    int twop =0;
    for (int  i= Thresh;i<=Maxgray;i++)   {
      twop += grayTemp[i-RangeStart];
      twograyavg+=(double)i*grayTemp[i-RangeStart];
    }
    // The score weighs the gap between the two class means, as passed through HMath.mul, by the
    // product of the class pixel counts; an empty class makes a mean 0/0 = NaN, and NaN never
    // passes the comparison below.
    double covarianceb= (double)onep*twop*HMath.mul(onegrayavg/onep-twograyavg/twop);
    if (covarianceb> maxRatio) {
          maxRatio=covarianceb; maxthresh = Thresh;
    }
  }

        // The caller receives the shared array, not a copy.
        threshValue[0]=maxthresh;
        threshValue[1]=maxRatio;
        return threshValue;
  }

  public static double min(double a, double b, double c) {
    return Math.min(a, Math.min(b, c));
  }


    /**
     * Collects the coordinates {i, j} of every pixel in the inclusive box whose label equals
     * vregion, in column-major order.
     */
    public static Vector getRegionPoints(int vregion, HPixels segh,
                int xmin, int ymin, int xmax, int ymax) {
      Vector  reg = new Vector();
      for (int i=xmin; i<=xmax; i++)
           for (int j=ymin; j<=ymax; j++) if (segh.getValue(i,j)==vregion) reg.add(new int[] {i,j});
      return reg;
    }

  /** 点(3D)が箱に入っている場合にtrueを返す **/
  public static boolean in(double[] data, double[] minmax){
      // data holds {x, y, z}.
      return in(data[0], data[1], data[2], minmax);
    }
  /** 点が箱に入っている場合にtrueを返す **/
  public static boolean in(double x, double y, double z, double[] minmax){
    // minmax is laid out {xmin, ymin, zmin, xmax, ymax, zmax}, and both ends are inclusive.
    return ( (x>=minmax[0])  && (x<=minmax[3])
         &&  (y>=minmax[1]) &&  (y<=minmax[4])
         &&  (z>=minmax[2]) &&  (z<=minmax[5]));
        }


  /**
   * Writes value into every voxel of the inclusive box and returns the same volume.
   */
  public static HVoxels fill(HVoxels handleVoxels, int value, int xmin, int ymin, int zmin, int xmax, int ymax, int zmax) {
    for (int k=zmin; k<=zmax; k++)
      for (int j=ymin; j<=ymax; j++)
          for (int i=xmin; i<=xmax; i++) {
            handleVoxels.setValue(i, j, k, value);
          }
    return handleVoxels;
  }

  /**
   * Appends the English ordinal suffix: 1 gives "1st", 22 "22nd", while 11 to 13, including 112,
   * take "th" because the last two digits are checked first.
   */
  public static String th(int x) {
          if (x%100>=11 && x%100<=13) return new String(x+"th");
          if (x%10==1) return new String(x+"st");
  else if (x%10==2) return new String(x+"nd");
  else if (x%10==3) return new String(x+"rd");
  else return new String(x+"th");

  }

  /**
   * Shared result array of getPeakPoint, overwritten by each call that finds a value.
   */
  private static int[] retOfpeakPoint = new int[3];

  /**
   * Returns {x, y, z} of the largest value in the inclusive box, in the shared array
   * retOfpeakPoint.
   */
  public static int[] getPeakPoint(HVoxels data, int xmin, int ymin, int zmin, int xmax, int ymax, int zmax) {
          int peak=Integer.MIN_VALUE;
    for (int k=zmin; k<=zmax; k++)
      for (int j=ymin; j<=ymax; j++)
          for (int i=xmin; i<=xmax; i++) {
              int d = data.getValue(i, j, k);
              // Strict comparison keeps the first maximum in z, y, x order on ties; an empty box
              // leaves the array holding the previous call's point.
              if (d>peak) {
                      peak=d;
                      retOfpeakPoint[0]=i;retOfpeakPoint[1]=j;retOfpeakPoint[2]=k;
              }
          }
    return retOfpeakPoint;
  }

  /** 端点がloc2なベクトルをloc1からfactor倍に伸ばしたものを返す **/
  public static double[] extendVectorLength(double[] loc1, double[] loc2, double factor) {
          // Stretches loc2 away from loc1 in place: loc1 (0,0,0), loc2 (1,2,3) and factor 2 turn
          // loc2 into (2,4,6). The returned array is loc2 itself.
          loc2[0]=factor*(loc2[0]-loc1[0])+loc1[0];
          loc2[1]=factor*(loc2[1]-loc1[1])+loc1[1];
          loc2[2]=factor*(loc2[2]-loc1[2])+loc1[2];
    return loc2;
  }
  public static double[] setVectorLength(double[] loc1, double[] loc2, double length) {
          double dotdiff1 = (loc2[0]-loc1[0]);
          double dotdiff2 = (loc2[1]-loc1[1]);
          double dotdiff3 = (loc2[2]-loc1[2]);
          // base is the distance between the points; if they coincide it is 0 and the coordinates
          // below become NaN.
          double base = Math.sqrt(dotdiff1*dotdiff1 + dotdiff2*dotdiff2 + dotdiff3*dotdiff3);
          loc2[0]= length*dotdiff1/base+loc1[0]; //<< v2 - v1 の長さ lengthなベクトル
          loc2[1]= length*dotdiff2/base+loc1[1]; //<< v2 - v1 の長さ lengthなベクトル
          loc2[2]= length*dotdiff3/base+loc1[2]; //<< v2 - v1 の長さ lengthなベクトル
    return loc2;
  }

  /**
   * Reads from at the point (kx, ky) rotated by theta about (cx, cy), blending the four
   * surrounding pixels bilinearly and rounding the result.
   */
  public static int getRotValue(int kx, int ky, final HConstPixels from, int cx, int cy, double theta) {
          double costheta=Math.cos(theta); double sintheta=Math.sin(theta);
          double tmpx=(kx-cx)*costheta + (ky-cy)*sintheta + cx;
          double tmpy=(kx-cx)*(-sintheta) + (ky-cy)*costheta + cy;

          // px and py are one above the truncated coordinate and nx and ny the truncated
          // coordinate itself, so the rotated point must stay inside the image, with a margin of
          // one pixel on the high side.
          int px=(int)(tmpx+1.0), py=(int)(tmpy+1.0), nx=(int)tmpx, ny=(int)tmpy;
      // fp is the weight of the lower neighbour: tmpx = 2.3 gives px = 3 and nx = 2, so fp = 0.7
      // and the pixel at x = 2 counts 70%.
      double fp=(px-tmpx)/(px-nx);
      double fq=(py-tmpy)/(py-ny);
          //該当する点を使って比例して(int)四捨五入
          return (int) (Math.rint( (1-fq)*((1-fp)*from.getValue(px, py) + fp*from.getValue(nx, py))
            + fq*((1-fp)*from.getValue(px, ny) + fp*from.getValue(nx, ny))));
  }//getRotValue()


/**
        over が false なら横に，true なら縦に連結する
*/
  public static HPixels concat(HPixels vA, boolean over, HPixels vB) throws CloneNotSupportedException, HVoxelMakingFailureException {
    // Builds a new image holding vA and then vB, side by side or stacked; the result uses vA's
    // depth, and where the inputs differ in size the area beyond the smaller one keeps the
    // buffer's initial contents.
    int ax, ay, bx, by;
    ax = vA.xsize(); ay = vA.ysize(); bx = vB.xsize(); by = vB.ysize();
    HPixels rA;
    if (!over) {
      // Side by side: widths add and the height is the larger of the two.
      rA = new HMemoryPixelBufferm(ax+bx, (ay>by)?ay:by, vA.depth());
      for (int j=0; j<ay; j++) for (int i=0; i<ax; i++) rA.setValue(i, j, vA.getValue(i, j));
      for (int j=0; j<by; j++) for (int i=0; i<bx; i++) rA.setValue(ax+i, j, vB.getValue(i, j));
    } else {
      // Stacked: heights add and the width is the larger of the two.
      rA = new HMemoryPixelBufferm((ax>bx)?ax:bx, ay+by, vA.depth());
      for (int j=0; j<ay; j++) for (int i=0; i<ax; i++) rA.setValue(i, j, vA.getValue(i, j));
      for (int j=0; j<by; j++) for (int i=0; i<bx; i++) rA.setValue(i, ay+j, vB.getValue(i, j));
    }
    return rA;
  }// end concat(pixels)

  public static HPixels concatBrank(HPixels vA, boolean over, int len, int blankvalue) throws CloneNotSupportedException, HVoxelMakingFailureException {
    HMemoryPixelBufferm vB=null;
    // Builds a strip len pixels wide, or len pixels high when over is set, matching vA's other
    // dimension, fills it with blankvalue and appends it through concat.
    if (over==false) vB = new HMemoryPixelBufferm(len, vA.ysize(), vA.depth());
    else vB = new HMemoryPixelBufferm(vA.xsize(), len, vA.depth());
    HVoxelMacro.fillValue(vB, blankvalue);
    return concat(vA, over, vB);
  }

  /**
        nByte 文字ごとに word を挿入する
        @param str 挿入先の文字列
   */
  public static String insertWordToStringBy(String word, String str, int nByte) {
    // Appends word after every nByte characters counted by char, not by byte; "abcdef" with nByte
    // 2 and word "-" becomes "ab-cd-ef-", trailing word included, and nByte = 0 throws
    // ArithmeticException.
    StringBuffer sb = new StringBuffer();
    for (int i=0, count=0; i<str.length(); i++) {
      sb.append(str.charAt(i)); count++;
      if (count%nByte==0) sb.append(word);
    }
    return sb.toString();
  }

/**
 * ひとまとまりの画像を読む
 * @param path パス
 * @param framePrefix ラベル
*/
  public static HMappedImage readDicom(String path, String framePrefix) throws HIOException {
    // Reads a DICOM series through NDicomMI only when path is a directory; otherwise HIOException
    // is thrown.
    if (new File(path).isDirectory()) {HDebug.println(path+" "+framePrefix);
                  return new NDicomMI(framePrefix).readDicom(path);
    } else throw new HIOException(path + "がディレクトリではありません");
  }


  public static short MIKEY_DICOM_HEADER = 0x1343;
  public static void writeVoxelsIntoDirectory(HConstVoxels data, File dir)
    throws HVoxelMakingFailureException, IOException {
    // Refuses to write into an existing directory, so earlier output is never mixed with a new
    // run.
    if (dir.exists()) throw new IOException("ディレクトリ「" + dir.getPath() + "」が既に存在します");
    // mkdir creates only the last level, so the parent directory must already exist.
    if (!dir.mkdir()) throw new IOException("ディレクトリ「" + dir.getPath() + "」を生成できませんでした");
    for (int zz = 0; zz<data.zsize(); zz++) {
      HPnm pnm = new HPnm(data.xsize(), data.ysize(),data.depth());
      for (int y=0; y<data.ysize(); y++)
        for (int x=0; x<data.xsize(); x++)
          pnm.setValue(x, y, data.getValue(x, y, zz));
      // Writes one PNM per z-slice named z00000.pnm, z00001.pnm and so on, so the files sort in
      // slice order.
      pnm.writePixels(new File(dir, String.format("z%05d.pnm", zz)));
    }
  }
  public static void writeGrayVoxelsIntoDirectory(HConstVoxels data, int min, int max, File dir)
    throws HVoxelMakingFailureException, IOException {
    // Maps [min, max] linearly to 0..255 into an 8-bit image, then writes its slices through
    // writeVoxelsIntoDirectory.
    HVoxels img = new HMappedImage(data.xsize(), data.ysize(), data.zsize(), HConstVoxels.Depth.BP8);
    for (int zz = 0; zz<data.zsize(); zz++) {
      for (int y=0; y<data.ysize(); y++)
        for (int x=0; x<data.xsize(); x++) {
          // Integer arithmetic truncates: min 0, max 1000 and a value of 500 give 500*255/1000 =
          // 127; max == min throws ArithmeticException.
          int cc = (data.getValue(x, y, zz) - min) * 255 / (max - min);
          if (cc < 0) cc = 0; if (cc > 255) cc = 255;
          img.setValue(x, y, zz, cc);
        }
    }
    writeVoxelsIntoDirectory(img, dir);
  }
  public static void writePseudoColorVoxelsIntoDirectory(HConstVoxels data, int range, File dir)
    throws HVoxelMakingFailureException, IOException {
    // Converts each value to a 32-bit pseudo color with HVoxelMacro.int2PseudoColor over range,
    // then writes the slices as PNM files.
    HVoxels img = new HMappedImage(data.xsize(), data.ysize(), data.zsize(), HConstVoxels.Depth.BP32);
    for (int zz = 0; zz<data.zsize(); zz++) {
      for (int y=0; y<data.ysize(); y++)
        for (int x=0; x<data.xsize(); x++) {
          img.setValue(x, y, zz, HVoxelMacro.int2PseudoColor(data.getValue(x, y, zz), range));
        }
    }
    writeVoxelsIntoDirectory(img, dir);
  }


  public static HVoxels readRaw(String name)
    throws HVoxelMakingFailureException,FileNotFoundException, IOException, HUnknownDepthSpecifiedException {
    // Delegates with zero sizes, null depth and byte-order specs, and a zero header size.
    return HNamedRaw.readRaw(name, 0, 0, 0, null, null, 0);
  }
  public static HVoxels readRaw(String name, int xsize, int ysize, int zsize, String depthspec, String byteOrderSpec, int headerSize)
    throws HVoxelMakingFailureException, FileNotFoundException, IOException, HUnknownDepthSpecifiedException {
    return HNamedRaw.readRaw(name, xsize, ysize, zsize, depthspec, byteOrderSpec, headerSize);
  }
  public static void writeRaw(HConstVoxels data, String dstRawName, boolean headerRGB, ByteOrder order, int headerSize)
    throws FileNotFoundException, IOException, HUnknownDepthSpecifiedException {
    HNamedRaw.writeRaw(data, dstRawName, headerRGB, order, headerSize);
  }
  public static HMappedImage merge(HMappedImage... datas)
    throws HUnknownDepthSpecifiedException, HVoxelMakingFailureException {
    // Stacks the images along z onto one canvas as wide and high as the largest input and as deep
    // in bits as the deepest input; smaller slices fill only their top-left corner.
    int x = -1, y = -1, z = 0, depth = 0;
    for (int ii = 0; ii < datas.length; ii++) {
      HMappedImage data = datas[ii];
      x = Math.max(x, data.xsize()); y = Math.max(y, data.ysize()); z+= data.zsize();
      // Depths are compared as bit counts because the Depth values are converted to int for the
      // comparison and back for the constructor.
      depth = Math.max(depth, HVoxelMacro.Depth2int(data.depth()));
    }
    HMappedImage img = new HMappedImage(x, y, z, HVoxelMacro.int2Depth(depth));
    int cz=0;
    for (int ii = 0; ii < datas.length; ii++) {
      HMappedImage data = datas[ii];
      // cz counts output slices across all inputs, so each image starts right after the last slice
      // of the previous one.
      for (int zz = 0; zz < data.zsize(); zz++, cz++) {
        for (int yy=0; yy<data.ysize(); yy++)
          for (int xx=0; xx<data.xsize(); xx++)
            img.setValue(xx, yy, cz, data.getValue(xx, yy, zz));
      }
    }
    return img;
  }
  /** datas は (画像, 元の最小値, 元の最大値) の繰り返し **/
  public static HMappedImage merge(int min, int max, Object... datas)
    throws HUnknownDepthSpecifiedException, HVoxelMakingFailureException {
    // Like the other merge, but datas is read as triples of image, source minimum and source
    // maximum; the loops step by 3, and a wrong type at any slot throws ClassCastException.
    int x = -1, y = -1, z = 0, depth = 0;
    for (int ii = 0; ii < datas.length; ii+=3) {
      HMappedImage data = (HMappedImage) datas[ii];
      x = Math.max(x, data.xsize()); y = Math.max(y, data.ysize()); z+= data.zsize();
      depth = Math.max(depth, HVoxelMacro.Depth2int(data.depth()));
    }
    HMappedImage img = new HMappedImage(x, y, z, HVoxelMacro.int2Depth(depth));
    int cz=0;
    for (int ii = 0; ii < datas.length; ii+=3) {
      HMappedImage data = (HMappedImage) datas[ii];
      // The bounds must be passed as boxed Integer objects because they are unboxed by cast.
      int tmin = (Integer) datas[ii+1];
      int tmax = (Integer) datas[ii+2];
      for (int zz = 0; zz < data.zsize(); zz++, cz++) {
        for (int yy=0; yy<data.ysize(); yy++)
          for (int xx=0; xx<data.xsize(); xx++) {
            // Maps [tmin, tmax] onto [min, max], clamps, then rounds: min 0, max 255, tmin 0, tmax
            // 1000 and a value of 500 give 127.5, which rounds to 128.
            double a = (double) (max-min) * (data.getValue(xx, yy, zz) - tmin) / (tmax - tmin) + min;
            if (a < min) a = min; if (a > max) a = max;
            img.setValue(xx, yy, cz, (int) Math.round( a ));
          }
      }
    }
    return img;
  }
  /** X, Y を factor 倍に拡大 (最近傍) **/
  public static HVoxels expandXY(HVoxels data, int factor) throws HVoxelMakingFailureException {
    int x = data.xsize(), y = data.ysize(), z = data.zsize();
      // Only x and y are scaled; the slice count and depth stay the same.
      HMappedImage img = new HMappedImage(x*factor, y*factor, z, data.depth());
      for (int zz=0; zz<z; zz++)
        for (int yy=0; yy<y*factor; yy++) 
          for (int xx=0; xx<x*factor; xx++) {
            // Integer division picks the source pixel, so with factor 2 the output columns 4 and 5
            // both read column 2.
            img.setValue(xx, yy, zz, data.getValue(xx/factor, yy/factor, zz));
          }
    return img;
  }

  /***
 * 値を変換
 * @param data 対象のボクセル
 * @param type 1: グレイ (args = min, max), 2: 疑似カラー, 3: 疑似カラー (args = min, max), それ以外: そのまま
 * @return 32bitの画像
 */
    public static HVoxels convertValues(HVoxels data, int type, double... args) throws HVoxelMakingFailureException {
    // Always produces a 32-bit image; type selects the conversion and any type other than 1 to 3
    // copies values unchanged.
    int x = data.xsize(), y = data.ysize(), z = data.zsize();
      HMappedImage img = new HMappedImage(x, y, z, HConstVoxels.Depth.BP32);
      for (int zz=0; zz<z; zz++)
        for (int yy=0; yy<y; yy++)
          for (int xx=0; xx<x; xx++) {
            int da = data.getValue(xx, yy, zz);
            // Only types 1 and 3 read args, so they must be given at least two values.
            switch (type) {
            case 1:
              // Gray mapping of [args[0], args[1]] onto 0..255 with clamping: args 0 and 100 turn
              // a value of 50 into 127.5, rounded to 128, stored as equal red, green and blue.
              double ggg = (255.0)*(da-args[0])/(args[1]-args[0])+0;
              if (ggg<0) ggg=0;
              if (ggg>255) ggg=255;
              int vvv=(int) Math.round(ggg);
              da=HVoxelMacro.rgb2int(vvv, vvv, vvv);
              break;
            case 2:
              da=HVoxelMacro.int2PseudoColor(da);break;
            case 3:
              da=HVoxelMacro.int2PseudoColor2(da, (int) Math.round(args[0]), (int) Math.round(args[1]));break;
            default:
            }
            img.setValue(xx, yy, zz, da);
          }
    return img;
  }

  /** z 方向の各スライスをフレームとしてアニメーションGIFを書き出す **/
  public static void writeAnimationGif(HVoxels data, int delayTime, int loopCount, int imageType, Object output)
    throws IIOInvalidTreeException, IOException {
    // Uses the first GIF writer ImageIO offers; without one the method throws
    // IllegalStateException before touching output.
    Iterator writers = ImageIO.getImageWritersByFormatName("GIF");
    if (!writers.hasNext()) throw new IllegalStateException();
    ImageWriter writer = (ImageWriter) writers.next();
    ImageOutputStream ios = ImageIO.createImageOutputStream(output);
    writer.setOutput(ios);
    // The stream metadata gets a logical screen sized to one slice, so every frame shares the same
    // canvas.
    IIOMetadata streamMeta = writer.getDefaultStreamMetadata(null);
    String streamFormat = streamMeta.getNativeMetadataFormatName();
    IIOMetadataNode streamRoot = (IIOMetadataNode) streamMeta.getAsTree(streamFormat);
    IIOMetadataNode screen = new IIOMetadataNode("LogicalScreenDescriptor");
    screen.setAttribute("logicalScreenWidth", Integer.toString(data.xsize()));
    screen.setAttribute("logicalScreenHeight", Integer.toString(data.ysize()));
    screen.setAttribute("colorResolution", "8");
    screen.setAttribute("pixelAspectRatio", "0");
    streamRoot.appendChild(screen);
    streamMeta.setFromTree(streamFormat, streamRoot);
    // prepareWriteSequence must precede the per-frame writeToSequence calls, and endWriteSequence
    // must follow them, for the writer to produce a multi-frame file.
    writer.prepareWriteSequence(streamMeta);
    for (int zz=0; zz<data.zsize(); zz++) {
      BufferedImage frame = toBufferedImageIn_writeAnimationGif(data, zz, imageType);
      IIOMetadata imageMeta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
      String imageFormat = imageMeta.getNativeMetadataFormatName();
      IIOMetadataNode imageRoot = (IIOMetadataNode) imageMeta.getAsTree(imageFormat);
      // ループ回数 (リトルエンディアン)
      byte[] loop = {1, (byte) (loopCount & 0xff), (byte) (loopCount >> 8 & 0xff)};
      // The NETSCAPE 2.0 application extension carries the loop count as a sub-block id of 1 and
      // two little-endian bytes, and by that convention a count of 0 means endless looping; it is
      // attached to every frame's metadata.
      IIOMetadataNode exts = new IIOMetadataNode("ApplicationExtensions");
      IIOMetadataNode ext = new IIOMetadataNode("ApplicationExtension");
      ext.setAttribute("applicationID", "NETSCAPE");
      ext.setAttribute("authenticationCode", "2.0");
      ext.setUserObject(loop);
      exts.appendChild(ext);
      imageRoot.appendChild(exts);
      IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
      gce.setAttribute("disposalMethod", "none");
      gce.setAttribute("userInputFlag", "FALSE");
      gce.setAttribute("transparentColorFlag", "FALSE");
      // GIF delay times are in hundredths of a second, so delayTime = 10 shows each slice for 0.1
      // s.
      gce.setAttribute("delayTime", Integer.toString(delayTime));
      gce.setAttribute("transparentColorIndex", "0");
      imageRoot.appendChild(gce);
      imageMeta.setFromTree(imageFormat, imageRoot);
      writer.writeToSequence(new IIOImage(frame, null, imageMeta), null);
    }
    // endWriteSequence finishes the file before the output stream is closed.
    writer.endWriteSequence();
    ios.close();
  }

  /**
   * Copies slice zz into a BufferedImage of the given type, passing blue as the first component
   * and red as the third to rgba2int, as the original comment says, to swap red and blue.
   */
  private static BufferedImage toBufferedImageIn_writeAnimationGif(HVoxels data, int zz, int imageType) {
    int x = data.xsize(), y = data.ysize();
    BufferedImage img = new BufferedImage(x, y, imageType);
    for (int yy=0; yy<y; yy++)
      for (int xx=0; xx<x; xx++) {
        int v = data.getValue(xx, yy, zz);
        int red = HVoxelMacro.int2red(v);
        int green = HVoxelMacro.int2green(v);
        // 赤と青を入れ替える
        int c = HVoxelMacro.rgba2int(HVoxelMacro.int2blue(v), green, red, HVoxelMacro.int2alpha(v));
        // For the two alpha-carrying image types the alpha bits are forced to opaque so that
        // frames with zero alpha do not vanish.
        if (imageType == BufferedImage.TYPE_INT_ARGB || imageType == BufferedImage.TYPE_4BYTE_ABGR) c |= 0xff000000;
        img.setRGB(xx, yy, c);
      }
    return img;
  }

  /**
   * Adds voxel by voxel over a's size into ret; b and ret must be at least as large, and the sum
   * is written without clamping.
   */
  public static HVoxels add(HConstVoxels a, HConstVoxels b, HVoxels ret) {
    int x = a.xsize(), y = a.ysize(), z = a.zsize();
    for (int zz=0; zz<z; zz++)
      for (int yy=0; yy<y; yy++)
        for (int xx=0; xx<x; xx++)
          ret.setValue(xx, yy, zz, a.getValue(xx, yy, zz) + b.getValue(xx, yy, zz));
    return ret;
  }

  /**
   * Subtracts b from a voxel by voxel over a's size, writing the difference into ret unclamped.
   */
  public static HVoxels sub(HConstVoxels a, HConstVoxels b, HVoxels ret) {
    int x = a.xsize(), y = a.ysize(), z = a.zsize();
    for (int zz=0; zz<z; zz++)
      for (int yy=0; yy<y; yy++)
        for (int xx=0; xx<x; xx++)
          ret.setValue(xx, yy, zz, a.getValue(xx, yy, zz) - b.getValue(xx, yy, zz));
    return ret;
  }

  /** リトルエンディアンのバイト列に変換する．32bit は下位24bitのみ **/
  public static byte[] toByteArray(HVoxels data) throws HUnknownDepthSpecifiedException, HVoxelMakingFailureException {
    // Serialises voxels in z, y, x order, little-endian: one byte for 8-bit, two for 16-bit, and
    // three for any other depth, so 32-bit values lose their top byte.
    int x = data.xsize(), y = data.ysize(), z = data.zsize();
    HConstVoxels.Depth depth = data.depth();
    int bits = HVoxelMacro.Depth2int(depth);
    // Matches the three bytes the else branch below writes per 32-bit voxel, keeping the array
    // length equal to the bytes written.
    if (bits == 32) bits = 24;
    // The size product is taken in long so that large volumes do not overflow int before the
    // division by 8.
    byte[] ret = new byte[(int)((long)x*y*z*bits/8)];
    int idx=0;
    for (int zz=0; zz<z; zz++)
      for (int yy=0; yy<y; yy++)
        for (int xx=0; xx<x; xx++) {
          int v = data.getValue(xx, yy, zz);
          if (depth == HConstVoxels.Depth.BP8) {
            ret[idx++] = (byte) (v & 0xff);
          } else if (depth == HConstVoxels.Depth.BP16) {
            // Low byte first: 300 is written as 44 followed by 1.
            ret[idx++] = (byte) (v & 0xff);
            ret[idx++] = (byte) (v >> 8 & 0xff);
          } else {
            ret[idx++] = (byte) (v & 0xff);
            ret[idx++] = (byte) (v >> 8 & 0xff);
            ret[idx++] = (byte) (v >> 16 & 0xff);
          }
        }
    return ret;
  }

  public static HVoxels toVoxels(int x, int y, int z, HConstVoxels.Depth depth, byte[] bytes)
    throws HVoxelMakingFailureException {
    // Inverse of toByteArray: reads the bytes in the same z, y, x order and little-endian layout,
    // so bytes must hold at least x*y*z times the bytes per voxel.
    HVoxelBuffer ret = new HMemoryVoxelBufferm(x, y, z, depth);
    int idx=0;
    for (int zz=0; zz<z; zz++)
      for (int yy=0; yy<y; yy++)
        for (int xx=0; xx<x; xx++) {
          int v;
          if (depth == HConstVoxels.Depth.BP8) {
            v = bytes[idx++] & 0xff;
          } else if (depth == HConstVoxels.Depth.BP16) {
            // The two reads run left to right, so the first byte is the low one: 44 then 1 gives
            // 300.
            v = (bytes[idx++] & 0xff) + ((bytes[idx++] & 0xff) << 8);
          } else {
            v = (bytes[idx++] & 0xff) + ((bytes[idx++] & 0xff) << 8) + ((bytes[idx++] & 0xff) << 16);
          }
          ret.setValue(xx, yy, zz, v);
        }
    return ret;
  }

  /** SADが最小となる位置を {x, y, sad} で返す **/
  public static int[] templateMatching(HPixels image, HPixels template) {
    // Slides the template over every position where its half-widths fit and returns {x, y, sad} of
    // the centre with the smallest sum of absolute differences; if no position fits, {0, 0,
    // Integer.MAX_VALUE} is returned.
    int y = image.ysize(), x = image.xsize();
    int ty = template.ysize(), tx = template.xsize();
    int bestX=0, bestY=0, bestSad=Integer.MAX_VALUE;
    for (int yy=ty/2; yy<y-ty/2; yy++)
      for (int xx=tx/2; xx<x-tx/2; xx++) {
        int sad=0;
        // The offsets run from -t/2 up to t/2 - 1, so a template of width 5 compares its columns 0
        // to 3 and never its last column.
        for (int j=-ty/2; j<ty/2; j++)
          for (int i=-tx/2; i<tx/2; i++)
            sad += Math.abs(image.getValue(xx+i, yy+j) - template.getValue(i+tx/2, j+ty/2));
        // Strict comparison keeps the first best position in row-major scan order when sums tie.
        if (sad<bestSad) {
          bestSad=sad; bestX=xx; bestY=yy;
        }
      }
    return new int[] {bestX, bestY, bestSad};
  }

}
