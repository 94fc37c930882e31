/*
 * Round-trips HParl volumes through files. A signed 16-bit volume with two comments is written,
 * read, rewritten and read again. A 1-bit volume with 10-pixel rows is also round-tripped, and a
 * header is read alone from a plain stream.
 */
package hpkg.fund.parl;

import static hpkg.fund.uimg.ImageAssert.assertSameImage;
import static hpkg.fund.uimg.ImageAssert.readUniversal;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hpkg.fund.voxels.HConstVoxels;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HParlTest {
	@Test
	void roundTripKeepsVoxelsAndCommentsThroughHParlAndHUniversalImage(@TempDir Path dir) throws Exception {
		HParl p = new HParl(3, 2, 2, HConstVoxels.Depth.BP16);
		for (int z = 0; z < 2; z++)
			for (int y = 0; y < 2; y++)
				for (int x = 0; x < 3; x++)
					p.setValue(x, y, z, 1000 * z - 100 * y + x);
		p.addCmt("abcd");
		p.addCmt("xyz");
		File f1 = dir.resolve("1.parl").toFile(), f2 = dir.resolve("2.parl").toFile();
		p.writeVoxels(f1);
		HParl back = new HParl();
		back.readVoxels(f1);
		back.writeVoxels(f2);
		// Rewriting what was read gives a file of the same length.
		assertEquals(f1.length(), f2.length());
		HParl again = new HParl();
		again.readVoxels(f2);
		assertSameImage(p, again);
		assertEquals("abcd", again.getCmts()[0]);
		// "abcd" comes back unchanged, while "xyz" gains one NUL character.
		assertEquals("xyz\0", again.getCmts()[1]);
		assertSameImage(p, readUniversal(f2));
	}

	@Test
	void bitVolumeIsReadBack(@TempDir Path dir) throws Exception {
		// A row of 10 pixels is not a whole number of bytes, and the set pixels sit at both ends
		// of the volume.
		HParl p = new HParl(10, 2, 1, HConstVoxels.Depth.BP1);
		p.setValue(9, 1, 0, 1);
		p.setValue(0, 0, 0, 1);
		File f = dir.resolve("b.parl").toFile();
		p.writeVoxels(f);
		HParl back = new HParl();
		back.readVoxels(f);
		assertSameImage(p, back);
	}

	@Test
	void headerIsReadFromAPlainInputStream(@TempDir Path dir) throws Exception {
		HParl p = new HParl(3, 2, 1, HConstVoxels.Depth.BP16);
		File f = dir.resolve("h.parl").toFile();
		p.writeVoxels(f);
		HParl back = new HParl();
		try (FileInputStream in = new FileInputStream(f)) {
			// readHdr reads only the header, which already gives the sizes and the depth.
			back.readHdr(in);
		}
		assertEquals(3, back.xsize());
		assertEquals(HConstVoxels.Depth.BP16, back.depth());
	}
}
