/*
 * Helpers and a shared base for video-backed pixel sources. A z request maps onto the 2-D
 * getValue, and names such as those composeVideoName builds are recognised as cameras. For a video
 * source, grabFirst, grabNext and stop forward to the HVideoPixels methods; for any other HPixels,
 * grabFirst fixes z to 0 and grabNext steps z cyclically, so callers can loop over stills and
 * video alike.
 */
package hpkg.fund.videop;

import hpkg.fund.debug.HDebug;
import hpkg.fund.pixels.HAbstPixels;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.uimg.HUniversalImage;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract
class HAbstVideoPixels
    extends HAbstPixels
    implements HVideoPixels
{
    ////////////////////////////////////////////////////////////////
    /// Z  //////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////
    @Override public int getValue(int x, int y, int z0) {
        // A video source holds one current frame, so z0 is ignored and the last grabbed plane is
        // read.
        return getValue(x, y);
    }

    //// static method //////////////////////////////////////////////
    public
    static
    HPixels readVideoPixels (String str)
    throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException,
    Exception {
        // Null and camera names give null here, as does a still-image read whose result is not 1.
        if (str != null && parseVideoName(str) < 0) {
            HUniversalImage uiRes = new HUniversalImage();
            if (uiRes.readVoxels(str)==1) {
                return (uiRes);
            } else {
                return (null);
            }
        } else {
            return (null);
        }
    }

    /**
     * Case-insensitive: the name must hold video, pixels and device in that order, and the digit
     * run after device is the number; composeVideoName(3) gives VideoPixels:Device=3, which parses
     * to 3. Other names give -1, null gives 0.
     */
    public static int parseVideoName (String str) {
        if (str == null) {
            return 0;
        }

        Matcher m =
            Pattern.compile("(?i)video.*pixels.*device[^\\d]*(\\d+)").matcher(new String(str));
        if (m.find()) {
            return Integer.parseInt(m.group(1));
        } else {
            return -1;
        }
    }

    public static String composeVideoName (int nCameraDevice) {
        return "VideoPixels:Device=" + nCameraDevice;
    }


    //// static method //////////////////////////////////////////////
    public
    static
    boolean grabFirst (HPixels pix) {
        if (pix instanceof HVideoPixels) {
            return ((HVideoPixels)pix).grabFirst();
        } else {
            try {
                pix.fixZ(0);
                return true;
            } catch (Exception e) {
                HDebug.treatException(e);
                return false;
            }
        }
    }

    public
    static
    boolean grabNext (HPixels pix) {
        if (pix instanceof HVideoPixels) {
            return ((HVideoPixels)pix).grabNext();
        } else {
            try {
                // Wraps round: with zsize 3 and current z 2 the next plane is 0.
                pix.fixZ((pix.currentZ()+1)%pix.zsize());
                return true;
            } catch (Exception e) {
                HDebug.treatException(e);
                return false;
            }
        }
    }

    public static void stop (HPixels pix) {
        if (pix instanceof HVideoPixels) {
            ((HVideoPixels)pix).stop();
        }
    }

}
