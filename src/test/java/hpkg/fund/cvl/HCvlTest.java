/*
 * Writes a 16-bit CVL image whose comment is built from a program name and its arguments. It then
 * checks that HCvl and the universal reader return the same pixels, and that the comment starts
 * with the name and arguments joined by spaces.
 */
package hpkg.fund.cvl;

import static hpkg.fund.uimg.ImageAssert.assertSameImage;
import static hpkg.fund.uimg.ImageAssert.readUniversal;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hpkg.fund.voxels.HConstVoxels;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HCvlTest {
	@Test
	void roundTripKeepsPixelsAndCommentThroughHCvlAndHUniversalImage(@TempDir Path dir) throws Exception {
		HCvl c = new HCvl(3, 2, HConstVoxels.Depth.BP16);
		// The values run from -1000 to 600, so negative 16-bit values must survive the write and
		// the read.
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 3; x++)
				c.setValue(x, y, 300 * x - 1000 * y);
		c.addArgs("prog", new String[] { "-a", "1" });
		File f = dir.resolve("c.cvl").toFile();
		c.writeVoxels(f);
		HCvl back = new HCvl();
		back.readVoxels(f);
		assertSameImage(c, back);
		assertTrue(back.getCmt().startsWith("prog -a 1 "));
		assertSameImage(c, readUniversal(f));
	}
}
