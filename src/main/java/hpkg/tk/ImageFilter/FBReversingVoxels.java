/*
 * Wraps a constant voxel image as a binary view that swaps foreground and background, passing
 * sizes and depth through to the wrapped image and reading its values on every call instead of
 * copying them.
 */
package hpkg.tk.ImageFilter;

import hpkg.fund.voxels.HAbstVoxels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMakingFailureException;

class FBReversingVoxels extends HAbstVoxels {

	private HConstVoxels img=null;
	public FBReversingVoxels(HConstVoxels src) throws HVoxelMakingFailureException{
		img=src;
	}

	// read-only view: positive voxels become 0, all others 1
	public int getValue(int x, int y, int z) {
		return img.getValue(x, y, z)>0?0:1;
	}
	/**
	 * Unsigned reads and all writes are refused, so callers can only use getValue.
	 */
	public int getUnsignedValue(int x, int y, int z) {
		throw new UnsupportedOperationException();
	}
	public void setValue(int x, int y, int z, int nv) {
		throw new UnsupportedOperationException();
	}
	public int xsize() {
		return img.xsize();
	}
	public int ysize() {
		return img.ysize();
	}
	public int zsize() {
		return img.zsize();
	}

	public HConstVoxels.Depth depth() {
		return img.depth();
	}
	
	
};
