package hpkg.fund.uimg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hpkg.fund.voxels.HConstVoxels;

/** Checks shared by the image format tests. */
public final class ImageAssert {
	private ImageAssert() {
	}

	/** Same size, depth and every value. */
	public static void assertSameImage(HConstVoxels want, HConstVoxels got) {
		// Comparing one string reports size and depth together in a single failure message.
		assertEquals(want.xsize() + "x" + want.ysize() + "x" + want.zsize() + " " + want.depth(),
				got.xsize() + "x" + got.ysize() + "x" + got.zsize() + " " + got.depth());
		for (int z = 0; z < want.zsize(); z++)
			for (int y = 0; y < want.ysize(); y++)
				for (int x = 0; x < want.xsize(); x++)
					assertEquals(want.getValue(x, y, z), got.getValue(x, y, z), "at " + x + "," + y + "," + z);
	}

	/** Reads a file through HUniversalImage, which must accept it. */
	public static HUniversalImage readUniversal(Object file) throws Exception {
		HUniversalImage u = new HUniversalImage();
		// toString lets callers pass either a Path or a String. 1 means some reader accepted the
		// file.
		assertEquals(1, u.readVoxels(file.toString()), "HUniversalImage rc for " + file);
		return u;
	}
}
