package hpkg.tk.lcc_base;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.mi.HMappedImage;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxels;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The lung-region and lung-vessel extractors on small synthetic CT volumes.
 */
class HCTLungExtractorsTest {

	static HMappedImage volume(int xs, int ys, int zs, int value) throws Exception {
		HMappedImage v = new HMappedImage(xs, ys, zs, HConstVoxels.Depth.BP16);
		box(v, 0, 0, 0, xs - 1, ys - 1, zs - 1, value);
		return v;
	}

	static void box(HVoxels v, int x0, int y0, int z0, int x1, int y1, int z1, int value) {
		for (int z = z0; z <= z1; z++)
			for (int y = y0; y <= y1; y++)
				for (int x = x0; x <= x1; x++)
					v.setValue(x, y, z, value);
	}

	/**
	 * Runs the region extractor in the working directory given as args[0], because it writes its
	 * debug volumes (init.mi, l0.mi, l1.mi, lung.mi) into the current directory.
	 */
	public static class Child {
		public static void main(String[] args) throws Exception {
			HMappedImage ct = new HMappedImage();
			ct.readVoxels(args[0] + "/ct.mi");
			new HMappedImage(new HCTLungRegionExtractor().extract(ct)).writeVoxels(args[0] + "/result.mi");
		}
	}

	@Test
	void regionExtractorFindsBothLungsOnly(@TempDir Path dir) throws Exception {
		// Soft tissue 40 HU with two dark lungs; the seeds (x = 28 and 52 at y = 30, z = 1) fall
		// outside them. A dark blob apart from the lungs must not be taken.
		HMappedImage ct = volume(80, 60, 6, 40);
		box(ct, 10, 15, 0, 25, 44, 5, -850);
		box(ct, 54, 15, 0, 69, 44, 5, -850);
		box(ct, 36, 3, 0, 43, 8, 5, -900);
		ct.writeVoxels(dir.resolve("ct.mi").toFile());

		String java = System.getProperty("java.home") + "/bin/java";
		// The classpath holds the extractor's and this class's own locations.
		String cp = new File(HCTLungRegionExtractor.class.getProtectionDomain().getCodeSource().getLocation().toURI())
			+ File.pathSeparator
			+ new File(Child.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// The working directory is the temp directory, so the extractor's debug volumes land
		// there.
		Process p = new ProcessBuilder(java, "-cp", cp, Child.class.getName(), dir.toString())
			.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("log").toFile()).start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		// l1.mi there shows the child ran in the temp directory.
		assertTrue(dir.resolve("l1.mi").toFile().exists());

		HMappedImage lung = new HMappedImage();
		lung.readVoxels(dir.resolve("result.mi").toFile());
		// The 2-D closing (7 dilations, 8 erosions) leaves each lung one voxel smaller in x and y.
		for (int z = 0; z < 6; z += 5) {
			// Only the first and the last slice are checked. The lungs span x 10..25 and 54..69
			// and y 15..44, so 11, 24, 16, 60 and 43 lie one voxel inside.
			assertEquals(1, lung.getValue(11, 30, z));
			assertEquals(1, lung.getValue(24, 16, z));
			assertEquals(1, lung.getValue(60, 43, z));
			assertEquals(0, lung.getValue(10, 30, z));
			// x = 40 lies between the lungs.
			assertEquals(0, lung.getValue(40, 30, z));
			// (40,5) lies in the dark blob.
			assertEquals(0, lung.getValue(40, 5, z));
		}
	}

	@Test
	void vesselExtractorKeepsVesselsAwayFromTheLungWall() throws Exception {
		// A lung whose mask covers x, y 2..27; bright vessels run along z at x, y 13..15 and, too
		// near the wall, at x 3..4.
		HMappedImage ct = volume(30, 30, 16, 40);
		box(ct, 2, 2, 0, 27, 27, 15, -850);
		box(ct, 13, 13, 0, 15, 15, 15, 50);
		box(ct, 3, 13, 0, 4, 15, 15, 50);
		HMappedImage mask = volume(30, 30, 16, 0);
		box(mask, 2, 2, 0, 27, 27, 15, 1);

		HVoxels v = HCTLungBloodVesselExtractor.extract(ct, mask);
		int count = 0;
		for (int z = 0; z < 16; z++)
			for (int y = 0; y < 30; y++)
				for (int x = 0; x < 30; x++)
					count += v.getValue(x, y, z);
		// Five 18-neighbour erosions leave the mask at 7..22 in x and y and 5..10 in z.
		assertEquals(3 * 3 * 6, count);
		assertEquals(1, v.getValue(14, 14, 5));
		// The eroded mask starts at z = 5.
		assertEquals(0, v.getValue(14, 14, 4));
		// The vessel near the wall, at x 3..4, lies outside the eroded mask.
		assertEquals(0, v.getValue(3, 14, 8));
		// The mask and the CT volume must come back unchanged.
		assertEquals(1, mask.getValue(2, 2, 0));
		assertEquals(50, ct.getValue(3, 14, 8));
	}
}
