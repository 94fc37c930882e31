/*
 * Stores a 3D structuring element over an inclusive, possibly negative index range per axis,
 * backed by a zero-based 16-bit voxel buffer. getValue and setValue subtract the start index, so
 * with xs = -2 index -2 maps to buffer column 0. minValue and maxValue give the short range that
 * dilation and erosion use as starting values.
 */
package hpkg.tk.MMorphology2;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxels;

public class HStructuringElement {
	/** 構造要素のインデックス範囲 */
	private int xStart, xEnd;
	private int yStart, yEnd;
	private int zStart, zEnd;
	
	/** 構造要素の中身 */
	private HVoxels buff = null; 
	
	/**
	 * 構造要素の対象範囲から構造要素を生成する．
	 * 
	 * @param xs 最小インデックス
	 * @param ys 最小インデックス
	 * @param zs 最小インデックス
	 * @param xe 最大インデックス
	 * @param ye 最大インデックス
	 * @param ze 最大インデックス
	 */
	public HStructuringElement(int xs, int ys, int zs,
												int xe, int ye, int ze) {
		this.xStart = xs; this.xEnd = xe;
		this.yStart = ys; this.yEnd = ye;
		this.zStart = zs; this.zEnd = ze;
		
		// Ranges are inclusive, so -r..r gives 2r+1 cells; r = 4 yields 9 per axis.
		final int xsize = (xe - xs) + 1;
		final int ysize = (ye - ys) + 1;
		final int zsize = (ze - zs) + 1;
		
		try {
			// Any construction failure is rethrown unchecked through HExceptionWrapper, so the
			// constructor declares no exception.
			buff = new HMappedImage(xsize, ysize, zsize, HConstVoxels.Depth.BP16);
		} catch (Exception e) {
			throw new HExceptionWrapper(e);
		}
	}

	public int xs() { return xStart; }
	public int xe() { return xEnd; }
	public int ys() { return yStart; }
	public int ye() { return yEnd; }
	public int zs() { return zStart; }
	public int ze() { return zEnd; }
	
	public int getValue(int xi, int yi, int zi) {
		final int ox = xi - xStart, oy = yi - yStart, oz = zi - zStart;
		return buff.getValue(ox, oy, oz);
	}

	public void setValue(int xi, int yi, int zi, int value) {
		final int ox = xi - xStart, oy = yi - yStart, oz = zi - zStart;
		buff.setValue(ox, oy, oz, value);
	}

	/**
	 * 要素とする最小値を取得する．
	 * 
	 * @return 最小値
	 */
	public int minValue() { return Short.MIN_VALUE; };
	
	/**
	 * 要素とする最大値を取得する．
	 * 
	 * @return 最大値
	 */
	public int maxValue() { return Short.MAX_VALUE; };

	/**
	 * 範囲と各要素の値を文字列にする．
	 * 
	 * @return 構造要素の文字列表現
	 */
	@Override
	public String toString() {
		final String NL = HIOMacro.LSEP;
		
		final StringBuffer sb = new StringBuffer();
		// The header lists the range as xs, ys, zs, xe, ye, ze; each z slice then prints
		// comma-separated rows, followed by a blank line.
		sb.append(xs() + ", " + ys() + ", " + zs() + ",  "
				+ xe() + ", " + ye() + ", " + ze() + NL);
		for (int k = zs(); k <= ze(); k++) {
			for (int j = ys(); j <= ye(); j++) {
				for (int i = xs(); i <= xe(); i++) {
					sb.append(getValue(i, j, k));
					if (i < xe()) sb.append(",");
				}
				sb.append(NL);
			}
			sb.append(NL);
		}
		return sb.toString();
	}
	
	/**
	 * Hands out the internal buffer itself, so writes through it change this element.
	 */
	public HVoxels toVoxels() { return buff; }
}
