/*
 * Writes a 16-bit volume through HUniversalImage under a .raw name and checks the geometry suffix
 * added to the file name. It then reads a hand-made little-endian unsigned file with a 4-byte
 * header through HNamedRaw.readRaw.
 */
package hpkg.fund.nraw;

import static hpkg.fund.uimg.ImageAssert.assertSameImage;
import static hpkg.fund.uimg.ImageAssert.readUniversal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hpkg.fund.uimg.HUniversalImage;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HMemoryVoxelBufferm;
import hpkg.fund.voxels.HVoxels;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HNamedRawTest {
	@Test
	void writtenNameCarriesTheGeometryAndReadsBack(@TempDir Path dir) throws Exception {
		HMemoryVoxelBufferm v = new HMemoryVoxelBufferm(3, 2, 2, HConstVoxels.Depth.BP16);
		// The values run from -100 to 1002, so some of them are negative.
		for (int z = 0; z < 2; z++)
			for (int y = 0; y < 2; y++)
				for (int x = 0; x < 3; x++)
					v.setValue(x, y, z, 1000 * z - 100 * y + x);
		// The return value 1 reports a successful write.
		assertEquals(1, new HUniversalImage(v).writeVoxels(dir.resolve("v.raw").toString()));
		// Sizes 3, 2 and 2, then S, BE and 0, are appended to the given name.
		Path f = dir.resolve("v.raw_3_2_2_S_BE_0.raw");
		// 12 voxels of 2 bytes each with no header make 24 bytes.
		assertEquals(24, Files.size(f));
		assertSameImage(v, HNamedRaw.readRaw(f.toString()));
		assertSameImage(v, readUniversal(f));
	}

	@Test
	void handMadeUnsignedLittleEndianFileWithHeader(@TempDir Path dir) throws Exception {
		Path f = dir.resolve("t_2_1_1_US_LE_4.raw");
		// The four header bytes are skipped; 0x40,0x9c read little-endian is 0x9c40, which is
		// 40000, and 1,0 is 1.
		Files.write(f, new byte[] { 9, 9, 9, 9, 0x40, (byte) 0x9c, 1, 0 });
		HVoxels v = HNamedRaw.readRaw(f.toString());
		assertTrue(v.depth() == HConstVoxels.Depth.BP16 && v.xsize() == 2);
		assertEquals(40000, v.getUnsignedValue(0, 0, 0));
		assertEquals(1, v.getValue(1, 0, 0));
	}
}
