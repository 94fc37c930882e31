/*
 * Serves the slices of a voxel volume, read from an image file or passed in, as a sequence of 2D
 * frames. start resets the slice counter, nextFrame advances it, and both getValue overloads read
 * the current slice. Sizes and depth come from the volume, except that zsize reports one because
 * each frame is a single slice.
 */
package hpkg.tk.siframes;

import hpkg.fund.pixels.HAbstPixels;
import hpkg.fund.uimg.HUniversalImage;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxels;

/**
    画像ファイルを読み込んで、HPixelsとして返す。
 */
public class HFileImageFrames
    extends HAbstPixels
    implements HSequentialImageFrames
{
	private HVoxels voxels      = null; ///< フレーム画像を保持
	/**
	 * Grows without bound; getValue wraps it with a modulo over the volume's slice count.
	 */
	private int    currZ;        ///< 現在表示しているZ座標

	public
	HFileImageFrames()
    {
        super();
	    voxels     = null;
	    currZ      = 0;
    }

	public
	HFileImageFrames(HVoxels av)
        throws Exception
    {
        this();
        voxels = av;
    }

	public
	HFileImageFrames(String afileName)
        throws Exception
    {
        this();
        voxels = new HUniversalImage();
        voxels.readVoxels(afileName);
    }


	@Override
	public void
	start()
        throws Exception
    {
        currZ  = 0;
    }

	@Override
	public void
	stop()
        throws Exception
    {
    }

	@Override
	public void
	nextFrame()
        throws Exception
    {
        currZ++;
    }



	@Override
    public int
    xsize()
    {
        return voxels.xsize();
    }


	@Override
    public int
    ysize()
    {
        return voxels.ysize();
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
        return voxels.depth();
    }


	/**
	 *  現在のフレームの値を返す。フレームは読み込んだ画像のZ方向に巡回する。
	 */
	@Override
    public int
	getValue(int ax, int ay)
    {
        // Frames cycle: with a 5-slice file, after seven nextFrame calls currZ is 7 and slice
        // 7%5=2 is read.
        return voxels.getValue(ax, ay, currZ%voxels.zsize());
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
