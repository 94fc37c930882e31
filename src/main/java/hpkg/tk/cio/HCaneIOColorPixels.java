/*
 * Presents an HCaneIO color image as a single-plane source of 32-bit pixels, asking the device for
 * sizes and values on every call instead of copying them.
 */
package hpkg.tk.cio;

import hpkg.fund.pixels.HAbstPixels;
import hpkg.fund.voxels.HConstVoxels;

public class HCaneIOColorPixels extends HAbstPixels
{
	private HCaneIO cio = null;
	
	public HCaneIOColorPixels(HCaneIO cio) {
		this.cio = cio;
	}

	@Override
	public int xsize() {
		return cio.getXSizeColor();
	}

	@Override
	public int ysize() {
		return cio.getYSizeColor();
	}

	@Override
	public int zsize() {
		return 1;
	}

	@Override
	public HConstVoxels.Depth depth() {
		return HConstVoxels.Depth.BP32;
	}

	@Override
	public int getValue(int x, int y, int z) {
		// z is ignored because zsize reports exactly one plane.
		return cio.getColor(x, y);
	}

	@Override
	public Object getBuffer() {
		// The buffer handed out is the device itself, not a pixel array.
		return cio;
	}

}
