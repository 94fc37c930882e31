/*
 * Maps integer voxel values linearly onto 0..255 using a stored {min, max} pair. The pair is
 * either passed in or computed by scanning every voxel of a volume.
 */
package hpkg.fund.winv;

import hpkg.fund.voxels.HConstVoxels;

public class HValueNormalizer {
	/**
	 * Index 0 holds the min and index 1 the max; the array is stored and returned as passed, not
	 * copied.
	 */
	protected int[]  minMaxValues = null;


	public HValueNormalizer (int[] minMaxValues) {
		this.minMaxValues = minMaxValues;
	}


	public HValueNormalizer (int min, int max) {
		this(new int[]{min, max});
	}


	public int[] getMinMaxValues () {
		return  minMaxValues;
	}


	public void  setMinMaxValues (int[] minMaxValues) {
		this.minMaxValues = minMaxValues;
	}


	public void  setMinMaxValues (HConstVoxels voxels) {
		minMaxValues = calMinMaxValues(voxels);
	}


	/**
	 * Scans every voxel. An empty volume returns {Integer.MAX_VALUE, Integer.MIN_VALUE}.
	 */
	public static final int[] calMinMaxValues (HConstVoxels voxels) {
		int  min     = Integer.MAX_VALUE;
		int  max     = Integer.MIN_VALUE;
		int  xsize   = voxels.xsize();
		int  ysize   = voxels.ysize();
		int  zsize   = voxels.zsize();

		for(int z = 0; z < zsize; z++) for(int y = 0; y < ysize; y++) for(int x = 0; x < xsize; x++) {
			int v    = voxels.getValue(x, y, z);
			min      = Math.min(v, min);
			max      = Math.max(v, max);
		}

		// A uniform volume widens the range by one, so normalizeValue never divides by zero.
		if(min == max) max  = min + 1;

		return new int[]{min, max};
	}


	public static int  normalizeValue (int v, int[] minMaxValues) {
		// With {100, 200} and v = 150, the raw result is 127.5, and rint rounds it to 128. Values
		// outside the range are clamped to 0 or 255.
		int  nv      = (int)Math.rint(((double)v-minMaxValues[0])*255.0/(minMaxValues[1]-minMaxValues[0]));

		if     (nv < 0)   nv =   0;
		else if(nv > 255) nv = 255;

		return  nv;
	}


	public int normalizeValue (int v) {
		return  normalizeValue(v, minMaxValues);
	}

}
