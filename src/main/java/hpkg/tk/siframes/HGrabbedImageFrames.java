/*
 * Exposes live camera frames from an OpenCV grabber as a frame sequence. start and stop drive the
 * grabber, nextFrame grabs a new image and caches its raw byte buffer, and the size and pixel
 * methods read that cached image. image and bpoint stay null until nextFrame has run, so sizes and
 * values need at least one nextFrame after start.
 */
package hpkg.tk.siframes;

import com.googlecode.javacpp.BytePointer;
import com.googlecode.javacv.OpenCVFrameGrabber;
import com.googlecode.javacv.cpp.opencv_core;

import hpkg.fund.pixels.HAbstPixels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMacro;

/**
    カメラからグラブしたフレーム画像を表す。
 */
public class HGrabbedImageFrames 
	extends HAbstPixels
	implements HSequentialImageFrames
{
	private OpenCVFrameGrabber grabber = null;
	private opencv_core.IplImage image = null;
	/**
	 * Raw pixel bytes of the current image, refreshed together with it in nextFrame.
	 */
	private BytePointer   bpoint = null;
	
	
	public HGrabbedImageFrames()
    {
	    super();
	    grabber = null;
	    image   = null;
	    
    }


	public HGrabbedImageFrames(int aindex)
		throws Exception
	{
	    this();
	    grabber = new OpenCVFrameGrabber(aindex);
	}


	@Override
    public void
	start()
		throws Exception
    {
	    grabber.start();
    }


	@Override
    public void
	stop()
		throws Exception
    {
        grabber.stop();
    }

	/**
	 * grabberを必ずstopさせるため。
	 */
	@Override
	public void
	finalize()
	    throws Exception
    {
	    stop();
    }

	/**
	 *  フレーム画像を次の一枚に切り替える。
	 */
	@Override
	public void
	nextFrame()
        throws Exception
    {
        image  = grabber.grab();
        bpoint = image.imageData();
	}

	@Override
    public int
    xsize()
    {
        return image.width();
    }


	@Override
    public int
    ysize()
    {
        return image.height();
    }

	@Override
    public int
    zsize()
    {
        return 1;
    }

	@Override
	public HConstVoxels.Depth
    depth()
    {
        return HConstVoxels.Depth.BP32;
    }


	/**
	 *  3チャンネル画像はBGRの並びからRGB値に変換して返す。
	 */
	@Override
    public int
	getValue(int ax, int ay)
    {
		int value = 0;

		if(image.nChannels()==3){
		    // Rows are widthStep bytes apart and pixels three bytes wide, so widthStep 1920,
		    // ax=10, ay=2 reads bytes 3870 to 3872; they are stored blue, green, red and so are
		    // passed reversed to rgb2int.
		    byte av0 = bpoint.get(image.widthStep()*ay+ax*3+0);
            byte av1 = bpoint.get(image.widthStep()*ay+ax*3+1);
            byte av2 = bpoint.get(image.widthStep()*ay+ax*3+2);
            value = HVoxelMacro.rgb2int(av2, av1, av0);
		}else{
            // Other channel counts read one byte per pixel, masked to 0..255 so it is not
            // sign-extended.
            value = bpoint.get(image.widthStep()*ay+ax) & 0xff;
		}

		return value;
    }

	/**
	 *  azは無視され、現在のフレームの値を返す。
	 */
	@Override
    public int
	getValue(int ax, int ay, int az)
    {
        return getValue(ax, ay);
    }
}
