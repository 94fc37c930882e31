/*
 * Exposes frames from an OpenCV camera grabber as a single-slice 32-bit pixel source. start must
 * be called before grab, and grab must run before any size or value query, because image and
 * bpoint stay null until then. Each grab replaces the frame that all later reads see.
 */
package hpkg.fund.gpixels;

import com.googlecode.javacpp.BytePointer;
import com.googlecode.javacv.OpenCVFrameGrabber;
import com.googlecode.javacv.cpp.opencv_core;

import hpkg.fund.pixels.HAbstPixels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMacro;

public class HGrabbedPixels extends HAbstPixels{
	private OpenCVFrameGrabber grabber = null;
	private opencv_core.IplImage image = null;
	private BytePointer bpoint = null;
		
	public HGrabbedPixels() {}
	
	public HGrabbedPixels(int device) throws Exception{
		this();
		grabber = new OpenCVFrameGrabber(device);
	}

	public void start() throws Exception{
		grabber.start();
	}

	public void stop() throws Exception{
		grabber.stop();
	}
		
	@Override
	public void finalize() throws Exception{
		stop();
	}
	
	public void grab() throws Exception{
		image = grabber.grab();
		bpoint = image.imageData();
	}
		
	@Override
	public int xsize(){
		return image.width();
	}

	@Override
	public int ysize(){
		return image.height();
	}
	
	@Override
	public int zsize(){
		return 1;
	}
	
	@Override
	public HConstVoxels.Depth depth(){
		return  HConstVoxels.Depth.BP32;
	}
	
	@Override
	public int getValue(int x, int y){
		// Rows are addressed by widthStep, the row stride in bytes, rather than by width. Grey
		// frames return the raw byte 0..255 and colour frames a value packed from their BGR bytes.
		byte r, g, b;
		// a gray frame has 1 channel, 1 byte a pixel
		if( image.nChannels() == 1 )
			return bpoint.get(image.widthStep() * y + x) & 0xff;
		// pixels are stored as BGR, 3 bytes each
		b = bpoint.get(image.widthStep() * y  + x * 3 + 0);
		g = bpoint.get(image.widthStep() * y  + x * 3 + 1);
		r = bpoint.get(image.widthStep() * y  + x * 3 + 2);
		return HVoxelMacro.rgb2int(r, g ,b);
	}
	
	@Override
	public int getValue(int x, int y, int z){
		// z is ignored because zsize is always 1.
		return getValue(x, y);
	}
}
