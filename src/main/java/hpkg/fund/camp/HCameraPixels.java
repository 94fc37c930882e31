/*
 * Exposes frames from an OpenCV frame grabber as a one-slice pixel grid. The grabber comes from a
 * device number, a device file name, or a number parsed by readVoxelsBase. Call start before
 * nextFrame, and nextFrame before any size or value call, because those calls read the image that
 * nextFrame stores.
 */
package hpkg.fund.camp;

import com.googlecode.javacpp.BytePointer;
import com.googlecode.javacv.OpenCVFrameGrabber;
import com.googlecode.javacv.cpp.opencv_core;

import hpkg.fund.pixels.HAbstPixels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HCameraPixels extends HAbstPixels{
	private OpenCVFrameGrabber grabber = null;
	private opencv_core.IplImage image = null;
	private BytePointer bpoint = null;

	public HCameraPixels(){
		super();
	}
	public HCameraPixels(int device)
		throws Exception{
		this();
		grabber = new OpenCVFrameGrabber(device);
	}
	public HCameraPixels(String devFilename)
		throws Exception{
		this();
		grabber = new OpenCVFrameGrabber(devFilename);
	}
	public void start()
		throws Exception{
		grabber.start();
	}
	public void stop()
		throws Exception{
		grabber.stop();
	}
	/**
	 * Replaces the image and its raw data pointer together, so getValue always indexes bytes of
	 * the frame it measures.
	 */
	public void nextFrame()
		throws Exception{
		image = grabber.grab();
		bpoint = image.imageData();
	}
	public void finalize()
		throws Throwable{
		stop();
		grabber = null;
		image = null;
		bpoint = null;
		super.finalize();
	}
	public int xsize(){ return image.width(); }
	public int ysize(){ return image.height(); }
	public int zsize(){ return 1; }
	public HConstVoxels.Depth depth(){ return HConstVoxels.Depth.BP32; }
	/**
	 * Rows are widthStep bytes apart, so any padding at the end of a row is skipped. With three
	 * channels and widthStep 1920, pixel (10, 2) starts at byte 3870, and bytes 3872, 3871 and
	 * 3870 go to rgb2int in that order. Any other channel count reads one byte, masked to 0–255.
	 */
	public int getValue(int i, int j){
		if ( image.nChannels() == 3 )
			return HVoxelMacro.rgb2int(
				bpoint.get(image.widthStep() * j + i * 3 + 2 ),
				bpoint.get(image.widthStep() * j + i * 3 + 1 ),
				bpoint.get(image.widthStep() * j + i * 3 + 0 )
			);
		else
			return bpoint.get(image.widthStep() * j + i) & 0xff;
	}
	public int getValue(int i, int j, int k){ return getValue(i, j); }
	/**
	 * Reads at most 100 bytes and searches them, ignoring case, for camera, pixels and device in
	 * that order, then takes the first run of digits. For example, "CameraPixels device 2" gives
	 * device 2. The grabber is created but not started, and a failed match throws IOException.
	 */
	public int readVoxelsBase( DataInputStream dis )
		throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException
	{
		byte[] buf = new byte[100];
		dis.read(buf);
		String str = new String(buf);
		Pattern pat = Pattern.compile("(?i)camera.*pixels.*device[^\\d]*(\\d+)");
		Matcher mat = pat.matcher(str);
		if ( mat.find() ){
			int dev = Integer.parseInt(mat.group(1));
			grabber = new OpenCVFrameGrabber(dev);
			return 1;
		}
		else
			throw new IOException();
	}
}
