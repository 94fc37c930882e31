/*
 * Pixel source backed by a JavaCV OpenCV frame grabber reading a camera or a video file. The
 * constructor picks the source; grabFirst starts the grabber and fetches a frame, each grabNext
 * replaces image and bpoint with the next frame, and stop ends capture. Sizes and pixel reads all
 * look at the current frame, so they need a successful grab first.
 */
package hpkg.fund.videop;

import com.googlecode.javacpp.BytePointer;
import com.googlecode.javacv.OpenCVFrameGrabber;
import com.googlecode.javacv.cpp.opencv_core;

import hpkg.fund.debug.HDebug;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.File;
import java.io.IOException;

public class HVideoPixelsJCV extends HAbstVideoPixels{
    private OpenCVFrameGrabber grabber = null;
    private opencv_core.IplImage image = null;
    /**
     * Points at the raw bytes of image; refreshed together with image on every successful grab.
     */
    private BytePointer bpoint = null;

    private boolean _isCamera = false;

    public HVideoPixelsJCV () { super(); }

    public HVideoPixelsJCV (int camera_devno) throws Exception {
        this();
        this.grabber = new OpenCVFrameGrabber(camera_devno);
        _isCamera = true;
    }

    public HVideoPixelsJCV (String filename) throws Exception {
        this();
        int deviceNumber;
        // A name such as VideoPixels:Device=0 opens camera 0; any other string is handed to the
        // grabber as a file name.
        if ((deviceNumber=HAbstVideoPixels.parseVideoName(filename)) >= 0) {
            this.grabber = new OpenCVFrameGrabber(deviceNumber);
            _isCamera = true;
        } else {
            this.grabber = new OpenCVFrameGrabber(filename);
        }
    }

    public HVideoPixelsJCV (File vfile) throws Exception {
        this();
        this.grabber = new OpenCVFrameGrabber(vfile);
    }

    @Override
    public boolean grabFirst () {
        try {
            grabber.start();
            return grabNext();
        } catch (Exception e) {
            HDebug.treatException(e);
            return false;
        }
    }

    @Override
    public boolean grabNext () {
        try {
            image = grabber.grab();
            // A null frame means the stream has no more frames, which ends a grabNext loop.
            if (image == null) {
                return false;
            }
            bpoint = image.imageData();

            return true;
        } catch (Exception e) {
            HDebug.treatException(e);
            return false;
        }
    }


    @Override
    public void stop () {
        try {
            grabber.stop();
        } catch (Exception e) {
            HDebug.treatException(e);
        }
    }

    //// implements abstract //////////////////////////////////////////
    @Override
    public void finalize () 
    throws 
    Throwable {
        grabber.stop();
        grabber = null;
        image = null;
        bpoint = null;
        super.finalize();
    }

    @Override
    public int xsize() {
        return image.width();
    }

    @Override
    public int ysize() {
        return image.height();
    }

    @Override
    public int zsize() {
        // One plane only: later frames replace the current one rather than adding depth.
        return 1;
    }

    @Override
    public HConstVoxels.Depth depth() {
        return HConstVoxels.Depth.BP32;
    }

    @Override
    public int getValue(int x, int y) {
        if (image.nChannels() == 3) {
            // Rows can be padded past width times 3, so offsets use widthStep: pixel x of row y
            // starts at widthStep*y + 3x, and its bytes at offsets 0, 1, 2 go to rgb2int in
            // reverse order.
            byte r = bpoint.get(image.widthStep()*y + x * 3 + 0);
            byte g = bpoint.get(image.widthStep()*y + x * 3 + 1);
            byte b = bpoint.get(image.widthStep()*y + x * 3 + 2);
            return (HVoxelMacro.rgb2int(b, g, r));
        } else {
            // Other channel counts read one byte per pixel, masked to 0..255, so a stored -1
            // yields 255.
            return bpoint.get(image.widthStep()*y + x) & 0xff;
        }
    }

    //// componentCamera /////////////////////////////////////////////
    public boolean isCamera () {
        return _isCamera;
    }
    
    public 
    static
    HPixels readVideoPixels (String str) 
        throws 
        IOException, 
               HVoxelMakingFailureException, 
               HUnknownDepthSpecifiedException,
               Exception {
        // Still images come first: only names the base factory returns null for, including camera
        // names, open a video grabber.
        HPixels pRes = HAbstVideoPixels.readVideoPixels(str);
        if (pRes != null) {
            return (pRes);
        } else {
            return new HVideoPixelsJCV(str);
        }
    }
}
