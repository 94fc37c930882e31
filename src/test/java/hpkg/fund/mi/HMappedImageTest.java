/*
 * Checks HMappedImage: a 3x2x2 16-bit volume with a comment, written with writeVoxels and read
 * into an empty image, and the null results for an image with no comment and for a missing file.
 */
package hpkg.fund.mi;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.voxels.HConstVoxels;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HMappedImageTest {
	@Test
	void roundTrip16BitVolumeWithComment(@TempDir Path dir) throws Exception {
		HMappedImage mi = new HMappedImage(3, 2, 2, HConstVoxels.Depth.BP16);
		for (int z = 0; z < 2; z++)
			for (int y = 0; y < 2; y++)
				for (int x = 0; x < 3; x++)
					mi.setValue(x, y, z, 1000 * z + 100 * y + x - 7);
		mi.addCmt("hello");
		File f = dir.resolve("v.mi").toFile();
		mi.writeVoxels(f);
		HMappedImage back = new HMappedImage();
		back.readVoxels(f);
		assertEquals(3, back.xsize());
		assertEquals(2, back.zsize());
		assertEquals(HConstVoxels.Depth.BP16, back.depth());
		assertEquals(1000 + 100 + 2 - 7, back.getValue(2, 1, 1));
		assertEquals(-7, back.getValue(0, 0, 0));
		assertTrue(back.getCmt().contains("hello"));
	}

	// An image without a comment threw NullPointerException, and a missing file gave an empty image.
	@Test
	void noCommentAndMissingFile(@TempDir Path dir) throws Exception {
		HMappedImage plain = new HMappedImage(1, 1, 1, HConstVoxels.Depth.BP8);
		assertNull(plain.getCmt());
		HMappedImage mi = new HMappedImage(1, 1, 1, HConstVoxels.Depth.BP8);
		// Taking the comment of an image that has none must leave this image's comment null.
		mi.addCmt(plain);
		assertNull(mi.getCmt());
		// read of a path that does not exist returns null.
		assertNull(HMappedImage.read(dir.resolve("none.mi").toString()));
	}
}
