package hpkg.tk.ParlLib;

import hpkg.fund.pixels.HPixels;

public final class HParlLib {

	static {
		// Loads the native library when the class is initialised; the native labeling3D depends on
		// it.
		System.loadLibrary("HParlLib");
	}

	/**
	 * HPixels の型から short[] 型への変換を行う．
	 * 
	 * @param pix [HPixels] 入力画像
	 * @param ary [short[]] 出力画像
	 * 
	 * @return [short[]] 出力後の ary
	 */
	public final static short[] toShortArray(HPixels pix, short[] ary) {
		final int W = pix.xsize(), H = pix.ysize();
		
		for (int w = 0; w < W; w++)
			for (int h = 0; h < H; h++) {
				// Row-major layout: index is W * y + x. Values are narrowed to short, so anything
				// outside the short range wraps.
				ary[W * h + w] = (short) pix.getValue(w, h);
			}
		return ary;
	}

	/**
	 * HPixels の型から short[] 型への変換を行う．
	 * 
	 * @param pix [HPixels] 入力画像
	 * 
	 * @return [short[]] 出力画像
	 */
	public final static short[] toShortArray(HPixels pix) {
		// Allocates exactly xsize * ysize entries for the two-argument form.
		return toShortArray(pix, new short[(pix.xsize() * pix.ysize())]); 
	}
	
	/**
	 * short[] から HPixels の型への変換を行う．
	 * 
	 * @param ary [short[]] 入力画像
	 * @param pix [HPixels] 出力画像
	 * 
	 * @return [HPixels] 出力後の pix
	 */
	public final static HPixels toPixels(short[] ary, HPixels pix) {
		final int W = pix.xsize(), H = pix.ysize();
		
		for (int w = 0; w < W; w++)
			for (int h = 0; h < H; h++) {
				// ary must hold at least W * H entries in the same row-major layout.
				pix.setValue(w, h, ary[W * h + w]);
			}
		return pix;
	}

	/**
	 * int[] から HPixels の型への変換を行う．
	 * 
	 * @param ary [int[]] 入力画像
	 * @param pix [HPixels] 出力画像
	 * 
	 * @return [HPixels] 出力後の pix
	 */
	public final static HPixels toPixels(int[] ary, HPixels pix) {
		final int W = pix.xsize(), H = pix.ysize();
		
		for (int w = 0; w < W; w++)
			for (int h = 0; h < H; h++) {
				pix.setValue(w, h, ary[W * h + w]);
			}
		return pix;
	}
	
	/**
	 * ０以外は２５５に２値化する．
	 * 
	 * @param ary [short[]] 入力画像
	 * 
	 * @return [short[]] 出力後の ary
	 */
	public final static short[] binary(short[] ary) {
		final int H = ary.length;
		for (int h = 0; h < H; h++) {
			// Works in place; negative values also become 255.
			if (ary[h] != 0) {
				ary[h] = (short) 255;
			}
		}
		return ary;
	}

	//////////////////////////////////////////////////////////

	public native static short[] labeling3D(short[] src, short[] dest,
									int xsize, int ysize, int zsize,
									int[] param, int[][] table, int offset);
}
