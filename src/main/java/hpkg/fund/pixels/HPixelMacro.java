/*
 * Static helpers that move pixel values between HPixels objects and AWT images. copyPixels walks
 * an inclusive rectangle and writes each source value into the destination through the
 * two-argument accessors, so both sides use their current Z slice. toPixels grabs an Image into an
 * int array with PixelGrabber and fills a new BP32 HMemoryPixelBufferm. toImage goes the other
 * way, building a MemoryImageSource and letting a Component create the image. fixZ sets one slice
 * on several objects.
 */
package hpkg.fund.pixels;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;


/**
 *  アプレットを作成する時等に便利なことが多い処理をこのクラスに集めます．
 *
 */
public final class HPixelMacro {


    //	----------------------------------------------------------------------
    //	Copy命令
    //	----------------------------------------------------------------------


    /**
     *  ある範囲に関して，絵素値データをコピー
     */
    public static final void copyPixels(HConstPixels src, boolean isUnsigned, HPixels dst, int x0, int x1, int y0, int y1) {

	// isUnsigned picks getUnsignedValue over getValue for the read; the write is setValue in both
	// branches, so only the value read differs.
	if(isUnsigned) {
	    // Both bounds are inclusive: x0=2, x1=4 copies columns 2, 3 and 4. If x0 > x1 or y0 > y1
	    // nothing is copied. No index is checked against either object.
	    for(int y = y0; y <= y1; y++) {
		for(int x = x0; x <= x1; x++) {

		    dst.setValue(x, y, src.getUnsignedValue(x, y));
		}
	    }
	}
	else {
	    for(int y = y0; y <= y1; y++) {
		for(int x = x0; x <= x1; x++) {

		    dst.setValue(x, y, src.getValue(x, y));
		}
	    }
	}
    }


    /**
     *  ある範囲に関して，絵素値データをコピー
     */
    public static final void copyPixels(HConstPixels src, HPixels dst, int x0, int x1, int y0, int y1) {
	copyPixels(src, false, dst, x0, x1, y0, y1);
    }


    /**
     *  全体に関して，絵素値データをコピー
     */
    public static final void copyPixels(HConstPixels src, boolean isUnsigned, HPixels dst) {
	// Covers the whole source: a 640x480 source gives x 0..639 and y 0..479, so dst must be at
	// least that large.
	copyPixels(src, isUnsigned, dst, 0, src.xsize() - 1, 0, src.ysize() - 1);
    }


    /**
     *  全体に関して，絵素値データをコピー
     */
    public static final void copyPixels(HConstPixels src, HPixels dst) {

	copyPixels(src, false, dst);
    }


    public static HPixelBuffer image2pixels(Image img, int width, int height)
    throws HVoxelMakingFailureException {
	return toPixels(img, width, height, HVoxelMacro.getDefaultColorModel());
    }


    /**
     *  imgの指定範囲を，BP32のHPixelBufferに変換する
     *  @param img HImageやjava.awt.Component.createImageによって生成した画像
     *  @param width 変換する幅
     *  @param height 変換する高さ
     *  @param destColorModel 絵素値の解釈に用いるカラーモデル
     *  @return 画像から生成されたHPixelBufferインスタンス
     */
    public static HPixelBuffer toPixels(Image img, int width, int height, ColorModel destColorModel)
    throws HVoxelMakingFailureException {

	// video is row-major with a scan width of width, so pixel (x, y) sits at y * width + x; for
	// example, (3, 2) is at 2 * width + 3.
	int[] video = new int[width * height];
	PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, video, 0, width);
	try {
	    pg.grabPixels();
	}
	catch(Exception ex) {
	    // Any exception from grabPixels, such as InterruptedException, is rethrown inside
	    // HExceptionWrapper.
	    throw new HExceptionWrapper(ex);
	}

	// A grab can end without all pixels; when the status has the ABORT bit set, no buffer is made.
	if((pg.getStatus() & ImageObserver.ABORT) != 0)
	    throw new HVoxelMakingFailureException("image fetch aborted or errored");


	HPixelBuffer ret = new HMemoryPixelBufferm(width, height, HConstVoxels.Depth.BP32);

	// Each grabbed value, stored by PixelGrabber in the default RGB model, is passed to
	// destColorModel.getRGB before being written into the one-slice BP32 buffer.
	for(int x = 0; x < width; x++)
	    for(int y = 0; y < height; y++)
		ret.setValue(x, y, destColorModel.getRGB(video[y * width + x]));

	return ret;
    }


    /**
     *  img全体を，BP32のHPixelBufferに変換する
     *  @param img HImageやjava.awt.Component.createImageによって生成した画像
     *  @param destColorModel 絵素値の解釈に用いるカラーモデル
     *  @return 画像から生成されたHPixelBufferインスタンス
     */
    public static HPixelBuffer toPixels(Image img, ColorModel destColorModel)
    throws HVoxelMakingFailureException {

	// Image.getWidth(null) and getHeight(null) return -1 while the size is not yet known, so img
	// should already be loaded.
	return toPixels(img, img.getWidth(null), img.getHeight(null), destColorModel);
    }


    /**
     *  img全体を，デフォルトのカラーモデルでBP32のHPixelBufferに変換する
     *  @param img HImageやjava.awt.Component.createImageによって生成した画像
     *  @return 画像から生成されたHPixelBufferインスタンス
     */
    public static HPixelBuffer toPixels(Image img)
    throws HVoxelMakingFailureException {

	return toPixels(img, HVoxelMacro.getDefaultColorModel());
    }


    /**
     *  与えたHPixels画像をシングル色のAWT.Image画像に変換します．<BR>
     *  デフォルトのカラーモデルが使用されます．<BR>
     *  @return AWTにおけるImageオブジェクト
     */
    public static Image toImage(HPixels s, Component compo) {

	return toImage(s, compo, HVoxelMacro.getDefaultColorModel());
    }


    /**
     *  与えたHPixels画像をシングル色のAWT.Image画像に変換します．<BR>
     *  @param s 変換元となるHPixels
     *  @param compo 画像を生成するコンポーネント
     *  @param destColorModel 変換先のカラーモデル
     *  @return AWTにおけるImageオブジェクト
     */
    public static Image toImage(HPixels s, Component compo, ColorModel destColorModel) {

	int width = s.xsize();
	int height = s.ysize();

	int[] vid = new int[width * height];
	for(int x = 0; x < width; x++)
	    for(int y = 0; y < height; y++) {
		int v = s.getValue(x, y);
		vid[y * width + x] = HVoxelMacro.rgb2int(HVoxelMacro.int2red(v), HVoxelMacro.int2green(v), HVoxelMacro.int2blue(v));
	    }

	return compo.createImage(new MemoryImageSource(width, height, destColorModel, vid, 0, width));
    }


    /**
     *  Zスライスを一括でなおしてくれる．
     *  @param k スライス番号
     *  @param q 対象のHPixels群
     */
    public static void fixZ(int k, HPixels... q)
    throws HInvalidZSliceException {
	// Slices are set in array order; if one call throws HInvalidZSliceException, the earlier
	// objects keep the new slice and the later ones keep their old one.
	for(int i = 0;i < q.length;i++)
	    q[i].fixZ(k);
    }
}
