/*
 * Checks HUniversalImage in four ways. It writes each supported format by file suffix and reads it
 * back. It reads the gzip file and the writeVoxelss file that an HParl wrote. It returns 0 for a
 * file that no reader accepts. It reads standard input for the name "-" in a child JVM whose input
 * is a PGM file.
 */
package hpkg.fund.uimg;

import static hpkg.fund.uimg.ImageAssert.assertSameImage;
import static hpkg.fund.uimg.ImageAssert.readUniversal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hpkg.fund.parl.HParl;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HMemoryVoxelBufferm;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HUniversalImageTest {
	/**
	 * Each voxel gets step times its 1-based index in x, then y, then z order; in a 3x2x2 volume,
	 * (2,1,1) gets step*12.
	 */
	static HMemoryVoxelBufferm image(int xs, int ys, int zs, HConstVoxels.Depth d, int step) throws Exception {
		HMemoryVoxelBufferm v = new HMemoryVoxelBufferm(xs, ys, zs, d);
		for (int z = 0; z < zs; z++)
			for (int y = 0; y < ys; y++)
				for (int x = 0; x < xs; x++)
					v.setValue(x, y, z, step * (x + xs * y + xs * ys * z + 1));
		return v;
	}

	@Test
	void writesBySuffixAndReadsEveryFormatBack(@TempDir Path dir) throws Exception {
		HMemoryVoxelBufferm colour = image(3, 2, 1, HConstVoxels.Depth.BP32, 0x0a1b2c);
		// The negative step gives 16-bit values down to -700*12 = -8400.
		HMemoryVoxelBufferm volume = image(3, 2, 2, HConstVoxels.Depth.BP16, -700);
		// a GIF of one row: the JDK's GIF writer and reader lose rows of tiny interlaced images
		Object[][] cases = { { "a.bmp", colour }, { "a.gif", image(6, 1, 1, HConstVoxels.Depth.BP32, 0x0a1b2c) },
				{ "a.pgm", image(3, 2, 1, HConstVoxels.Depth.BP8, 20) }, { "a.ppm", colour }, { "a.parl", volume },
				{ "a.cvl", image(3, 2, 1, HConstVoxels.Depth.BP16, -700) }, { "a.mi", volume }, { "a.mi.gz", volume } };
		// Each case is written by its suffix, has to return 1, and has to read back equal.
		for (Object[] c : cases) {
			Path f = dir.resolve((String) c[0]);
			assertEquals(1, new HUniversalImage((HConstVoxels) c[1]).writeVoxels(f.toString()));
			assertSameImage((HConstVoxels) c[1], readUniversal(f));
		}
	}

	@Test
	void readsGzippedAndCipheredFilesLikeTheFormatClassDoes(@TempDir Path dir) throws Exception {
		HParl p = new HParl(image(3, 2, 2, HConstVoxels.Depth.BP16, -700));
		String gz = dir.resolve("v.parl.gz").toString(), aes = dir.resolve("v.sparl").toString();
		p.writeVoxels(gz);
		// writeVoxelss writes the .sparl file that readVoxelss reads below.
		p.writeVoxelss(aes);
		HParl back = new HParl();
		back.readVoxels(gz);
		assertSameImage(p, back);
		back = new HParl();
		back.readVoxelss(aes);
		assertSameImage(p, back);
		// HUniversalImage has to read both files just as HParl did.
		assertSameImage(p, readUniversal(gz));
		assertSameImage(p, readUniversal(aes));
	}

	@Test
	void fileThatNoReaderAcceptsIsNotReported(@TempDir Path dir) throws Exception {
		Path f = Files.writeString(dir.resolve("note.txt"), "not an image\n");
		// 0 means that no reader accepted the file, and no exception reaches the test.
		assertEquals(0, new HUniversalImage().readVoxels(f.toString()));
	}

	@Test
	void readsTheStandardInputForTheNameDash(@TempDir Path dir) throws Exception {
		// A binary PGM: P5, width 2, height 1, maximum 255, then the pixels 7 and 9.
		Path f = Files.write(dir.resolve("in.pgm"), new byte[] { 'P', '5', ' ', '2', ' ', '1', ' ', '2', '5', '5', ' ', 7, 9 });
		// the reader opens FileDescriptor.in itself, so a child JVM gets the file as its stdin
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), StdinChild.class.getName()).redirectInput(f.toFile()).start();
		// Waits at most 60 seconds, so a child that never ends fails the test.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		// The child prints the return code, the width and pixel (1,0), which are 1, 2 and 9.
		assertEquals("1 2 9", new String(p.getInputStream().readAllBytes()).trim());
	}

	static class StdinChild {
		public static void main(String[] args) throws Exception {
			HUniversalImage u = new HUniversalImage();
			int rc = u.readVoxels("-");
			System.out.println(rc + " " + u.xsize() + " " + u.getValue(1, 0, 0));
		}
	}
}
