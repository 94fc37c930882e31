/*
 * Runs single-line scripts through HImageFilterApplier on small BP16 volumes and checks voxel
 * values afterwards. run parses the script as comma-separated CSV and returns the messages the
 * applier wrote. Commands change the given volume in place, even those that resize it (magnify3d,
 * crop), and the assertions read that same object.
 */
package hpkg.tk.ImageFilter;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvImpl;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxels;

import java.util.Scanner;

import org.junit.jupiter.api.Test;

/**
 * The 3-D commands of the image-process script (HImageFilterApplier, as iview's "image process"
 * window runs it), which rest on HVoxelFilter.
 */
class HVoxelFilterScriptTest {

	private static String run(HVoxels img, String script) throws Exception {
		HCsv csv = new HCsvImpl();
		// Each line becomes one CSV row: the first cell names the command, the rest are its
		// parameters.
		csv.parse(new Scanner(script), HCsv.PATTERN_COMMA_SEPARATED, null);
		StringBuilder messages = new StringBuilder();
		new HImageFilterApplier().applyImageFilters(img, csv, messages);
		return messages.toString();
	}

	private static HMappedImage volume(int xs, int ys, int zs, int value) throws Exception {
		HMappedImage v = new HMappedImage(xs, ys, zs, HConstVoxels.Depth.BP16);
		for (int z = 0; z < zs; z++)
			for (int y = 0; y < ys; y++)
				for (int x = 0; x < xs; x++)
					v.setValue(x, y, z, value);
		return v;
	}

	private static void box(HVoxels v, int x0, int y0, int z0, int x1, int y1, int z1, int value) {
		for (int z = z0; z <= z1; z++)
			for (int y = y0; y <= y1; y++)
				for (int x = x0; x <= x1; x++)
					v.setValue(x, y, z, value);
	}

	@Test
	void binarizationWithOhtsuThreshold() throws Exception {
		// 8 voxels of 200 (rows 0..1 of slice 1) among 24 of 10; the reported threshold is 11,
		// bright voxels become 5 and the rest 2.
		HMappedImage v = volume(4, 4, 2, 10);
		box(v, 0, 0, 1, 3, 1, 1, 200);
		String msg = run(v, "binarization, ohtsu, 5, 2\n");
		assertTrue(msg.contains("Ohtsu threshold = 11"), msg);
		assertEquals(5, v.getValue(2, 1, 1));
		assertEquals(2, v.getValue(2, 1, 0));
		assertEquals(2, v.getValue(2, 3, 1));
	}

	@Test
	void label3dJoinsAcrossSlices() throws Exception {
		// (1,1,0) and (1,1,1) touch along z, so they share label 1; (4,4,2) is apart and gets 2,
		// and background stays 0.
		HMappedImage v = volume(6, 6, 3, 0);
		v.setValue(1, 1, 0, 9);
		v.setValue(1, 1, 1, 9);
		v.setValue(4, 4, 2, 9);
		run(v, "label3d\n");
		assertEquals(1, v.getValue(1, 1, 0));
		assertEquals(1, v.getValue(1, 1, 1));
		assertEquals(2, v.getValue(4, 4, 2));
		assertEquals(0, v.getValue(0, 0, 0));
	}

	@Test
	void distanceTransform3dCountsTheZDirection() throws Exception {
		// A 5x5 slab three slices thick: in 3-D its centre is 2 steps from the background.
		HMappedImage v = volume(7, 7, 5, 0);
		// The slab covers x,y 1..5 and z 1..3, so its centre (3,3,2) is 2 steps along z from slice
		// 0 or 4, which is less than its 3 steps in x or y.
		box(v, 1, 1, 1, 5, 5, 3, 1);
		run(v, "distanceTransform3d\n");
		assertEquals(2, v.getValue(3, 3, 2));
		assertEquals(1, v.getValue(3, 3, 1));
		assertEquals(1, v.getValue(1, 3, 2));
		assertEquals(0, v.getValue(0, 3, 2));
	}

	@Test
	void gaussian3dSmoothsInPlaceAlongZ() throws Exception {
		HMappedImage v = volume(7, 7, 7, 0);
		v.setValue(3, 3, 3, 1000);
		run(v, "gaussian3d, 1\n");
		// Kernel of sigma 1 and length 5: centre weight 0.4026, next 0.2442.
		assertEquals(65, v.getValue(3, 3, 3));
		assertEquals(40, v.getValue(3, 3, 4));
		assertEquals(40, v.getValue(2, 3, 3));
	}

	@Test
	void median3dRemovesAnIsolatedVoxel() throws Exception {
		HMappedImage v = volume(8, 8, 5, 0);
		// One lone voxel and a 3x3x3 cube at x,y 4..6, z 1..3; with radius 1 the window is 3x3x3,
		// so the lone voxel has 1 of 27 set, the cube centre 27, and (3,5,2) only the 9 of plane
		// x=4, leaving 0, 100 and 0.
		v.setValue(1, 1, 1, 100);
		box(v, 4, 4, 1, 6, 6, 3, 100);
		run(v, "median3d, 1\n");
		assertEquals(0, v.getValue(1, 1, 1));
		assertEquals(100, v.getValue(5, 5, 2));
		assertEquals(0, v.getValue(3, 5, 2));
	}

	@Test
	void equalizeHistogramSpreadsOverTheRange() throws Exception {
		// Of 16 voxels, 8 hold 5, 4 hold 7 and 4 hold 50; mapped onto 0..100 they become 0, 50 and
		// 100.
		HMappedImage v = volume(4, 2, 2, 5);
		box(v, 0, 0, 1, 1, 1, 1, 7);
		box(v, 2, 0, 1, 3, 1, 1, 50);
		run(v, "equalizeHistogram, 0, 100\n");
		assertEquals(0, v.getValue(0, 0, 0));
		assertEquals(50, v.getValue(0, 0, 1));
		assertEquals(100, v.getValue(3, 1, 1));
	}

	@Test
	void magnify3dAndCropChangeTheSize() throws Exception {
		HMappedImage v = volume(3, 3, 2, 0);
		// Each value codes its position as 100z+10y+x.
		for (int z = 0; z < 2; z++)
			for (int y = 0; y < 3; y++)
				for (int x = 0; x < 3; x++)
					v.setValue(x, y, z, 100 * z + 10 * y + x);
		// Factor 2 on each axis turns 3x3x2 into 6x6x4; even positions keep source values, e.g.
		// (2,2,2) holds 111 from (1,1,1) and (4,2,0) holds 12 from (2,1,0).
		run(v, "magnify3d, bicubic, 2, 2, 2\n");
		assertEquals(6, v.xsize());
		assertEquals(4, v.zsize());
		assertEquals(111, v.getValue(2, 2, 2));
		assertEquals(12, v.getValue(4, 2, 0));

		// Bounds are inclusive: x 2..4, y 0..2 and z 2..3 give 3x3x2, and new (0,2,0) was (2,2,2),
		// i.e. 111.
		run(v, "crop, 2, 0, 2, 4, 2, 3\n");
		assertEquals(3, v.xsize());
		assertEquals(3, v.ysize());
		assertEquals(2, v.zsize());
		assertEquals(111, v.getValue(0, 2, 0));
	}
}
