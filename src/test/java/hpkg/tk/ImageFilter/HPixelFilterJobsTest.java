/*
 * Drives the 2-D filters both through script text and by calling HPixelFilter directly. run parses
 * the script as comma-separated CSV and passes it, with the image, to applyImageFilters on the
 * test's single applier. The applier's numbered stack slots persist between run calls within one
 * test, so push and pop on the applier can place images before a script runs and read them
 * afterwards. image, grayRamp and row build the small test pictures and read one row back as ints.
 */
package hpkg.tk.ImageFilter;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.bbox.HBBox2i;
import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvImpl;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.mmatrix.HMMatrixImpl;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxels;

import java.util.Scanner;

import org.junit.jupiter.api.Test;

/**
 * The 2-D filters of HPixelFilter and HPrimop, mostly through the image-process script that iview
 * runs (HImageFilterApplier), and the faults they had.
 */
class HPixelFilterJobsTest {
	/**
	 * JUnit makes a new test instance for each test method by default, so the slots start empty in
	 * every test.
	 */
	private final HImageFilterApplier applier = new HImageFilterApplier();

	private String run(HVoxels img, String script) throws Exception {
		HCsv csv = new HCsvImpl();
		csv.parse(new Scanner(script), HCsv.PATTERN_COMMA_SEPARATED, null);
		StringBuilder messages = new StringBuilder();
		// messages collects the applier's text output and is returned; the tests here do not use
		// it.
		applier.applyImageFilters(img, csv, messages);
		return messages.toString();
	}

	/** '#' is 1, anything else 0. */
	private static HMappedImage image(String... rows) throws Exception {
		// Width comes from the first row and height from the number of rows, in one 16-bit slice.
		HMappedImage m = new HMappedImage(rows[0].length(), rows.length, 1, HConstVoxels.Depth.BP16);
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows[y].length(); x++)
				m.setValue(x, y, 0, rows[y].charAt(x) == '#' ? 1 : 0);
		return m;
	}

	private static HMappedImage grayRamp(int xs, int ys, int step) throws Exception {
		HMappedImage m = new HMappedImage(xs, ys, 1, HConstVoxels.Depth.BP32);
		for (int y = 0; y < ys; y++)
			for (int x = 0; x < xs; x++)
				m.setValue(x, y, 0, HVoxelMacro.rgb2int(x * step, x * step, x * step));
		return m;
	}

	/**
	 * Reads through the 2-D getValue, so it shows the slice that is currently selected.
	 */
	private static int[] row(HPixels p, int y) {
		int[] r = new int[p.xsize()];
		for (int x = 0; x < r.length; x++)
			r[x] = p.getValue(x, y);
		return r;
	}

	@Test
	void scriptEdgesLabelsSmoothingDistanceAndArithmetic() throws Exception {
		HMappedImage step = new HMappedImage(8, 6, 1, HConstVoxels.Depth.BP16);
		for (int y = 0; y < 6; y++)
			for (int x = 4; x < 8; x++)
				step.setValue(x, y, 0, 100);
		// The arguments name slots 1 and 2, which pop reads afterwards; in row 2, columns 3 and 4
		// sit beside the 0-to-100 step, and the Sobel weights 1, 2, 1 times 100 give 400.
		run(step, "sobel, 1, 2\n");
		// The border columns keep the input values.
		assertArrayEquals(new int[] {0, 0, 0, 400, 400, 0, 0, 100}, row(step, 2));
		assertEquals(400, applier.pop(1).getValue(3, 1, 0));
		assertEquals(0, applier.pop(2).getValue(3, 1, 0));

		HMappedImage l = image("##..#", "##..#", ".....", "###..");
		// Regions are numbered in scan order: the top-left block is 1, the right column 2 and the
		// bottom row 3.
		run(l, "label2d\n");
		assertArrayEquals(new int[] {1, 1, 0, 0, 2}, row(l, 0));
		assertArrayEquals(new int[] {3, 3, 3, 0, 0}, row(l, 3));

		HMappedImage dot = new HMappedImage(7, 7, 1, HConstVoxels.Depth.BP16);
		dot.setValue(3, 3, 0, 1000);
		// push 3 keeps the lone dot before the Gaussian spreads it.
		run(dot, "push, 3\ngaussian2d, 1\n");
		assertArrayEquals(new int[] {0, 0, 98, 162, 98, 0, 0}, row(dot, 3));
		// pop 3 brings back the lone dot, and a median over its mostly zero neighbourhood is 0.
		run(dot, "pop, 3\nmedian2d, 1\n");
		assertEquals(0, dot.getValue(3, 3));

		HMappedImage d = image(".......", ".#####.", ".#####.", ".#####.", ".......");
		// Row 2 gives the distance to the nearest background: 1 at the block's sides and 2 inside,
		// since the block is only three rows high.
		run(d, "distanceTransform2d\n");
		assertArrayEquals(new int[] {0, 1, 2, 2, 2, 1, 0}, row(d, 2));

		HMappedImage a = new HMappedImage(3, 1, 1, HConstVoxels.Depth.BP16);
		a.setValue(0, 0, 0, 7);
		a.setValue(1, 0, 0, 8);
		a.setValue(2, 0, 0, 9);
		HMappedImage two = new HMappedImage(3, 1, 1, HConstVoxels.Depth.BP16);
		for (int x = 0; x < 3; x++)
			two.setValue(x, 0, 0, 2);
		applier.push(4, a);
		applier.push(5, two);
		// mul multiplies the images in slots 4 and 5, 7, 8, 9 times 2 giving 14, 16, 18, and push
		// 6 keeps that product for the check.
		run(a, "mul, 4, 5\npush, 6\nsurplus, 6, 4\n");
		assertArrayEquals(new int[] {14, 16, 18}, row((HPixels)applier.pop(6), 0));
		assertArrayEquals(new int[] {0, 0, 0}, row(a, 0));
		// pop 4 brings back the 3-wide image, and magnifying by 2 in x makes it 6 wide.
		run(a, "pop, 4\nmagnify2d, bicubic, 2, 1\n");
		assertEquals(6, a.xsize());
	}

	@Test
	void directThresholdRegionsColourGeometryAndMasks() throws Exception {
		HMappedImage g = new HMappedImage(6, 1, 1, HConstVoxels.Depth.BP16);
		int[] gv = {10, 12, 11, 90, 95, 92};
		for (int i = 0; i < 6; i++)
			g.setValue(i, 0, 0, gv[i]);
		assertEquals(13, HPixelFilter.ohtsuThreshValue(g));
		HPixelFilter.threshold(g, 50);
		// Values above 50 become 255 and the rest 0.
		assertArrayEquals(new int[] {0, 0, 0, 255, 255, 255}, row(g, 0));

		HMappedImage l = image("##..#", "##..#", ".....", "###..");
		// Inside the box the biggest region is label 1, the 2x2 block of 4 pixels; the right
		// column has 2 pixels and the bottom row 3.
		assertArrayEquals(new int[] {1, 4}, HPixelFilter.getBiggestRegion(l, 0, 0, 4, 3));
		HMappedImage s = image("##..#", "##..#", ".....", "###..");
		// The 2-pixel region at the right of row 0 is cleared, and the 4-pixel block stays.
		HPixelFilter.removeSmallRegions(s, 3);
		assertArrayEquals(new int[] {1, 1, 0, 0, 0}, row(s, 0));

		HMappedImage m = image("........", ".######.", ".######.", ".######.", ".######.", "........");
		// The 6x4 block loses one pixel on every side, leaving columns 2 to 5 in rows 2 and 3,
		// while row 1 goes entirely.
		HPixelFilter.erosion(m, 1, 4);
		assertArrayEquals(new int[] {0, 0, 1, 1, 1, 1, 0, 0}, row(m, 2));
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0}, row(m, 1));

		HMappedImage c = new HMappedImage(1, 1, 1, HConstVoxels.Depth.BP32);
		c.setValue(0, 0, 0, HVoxelMacro.rgb2int(200, 100, 51));
		// The grey value is the plain mean of the three channels: (200 + 100 + 51) / 3 = 117.
		assertEquals(117, HPixelFilter.color2gray(c).getValue(0, 0));
		HPixels[] rgbihs = HPixelFilter.decomposeColor(c);
		// The first three results are the red, green and blue channels, read unsigned.
		assertArrayEquals(new int[] {200, 100, 51}, new int[] {rgbihs[0].getUnsignedValue(0, 0), rgbihs[1].getUnsignedValue(0, 0), rgbihs[2].getUnsignedValue(0, 0)});

		HMappedImage r = image(".....", ".....", ".###.", ".....", ".....");
		HMappedImage ro = new HMappedImage(5, 5, 1, HConstVoxels.Depth.BP16);
		// A quarter turn about (2,2) makes the horizontal bar vertical, so column 2 is set in rows
		// 1 and 3.
		HPixelFilter.rotate(r, 2, 2, Math.PI / 2, ro);
		assertArrayEquals(new int[] {0, 0, 1, 0, 0}, row(ro, 1));
		assertArrayEquals(new int[] {0, 0, 1, 0, 0}, row(ro, 3));

		HMappedImage e = image(".......", ".#####.", ".......");
		// The first contour found in the box has one entry for each pixel of the 5-pixel bar.
		assertEquals(5, HPixelFilter.edgeFollowing(e, new HBBox2i(0, 0, 6, 2)).get(0).size());

		hpkg.fund.parl.HParl ring = HPixelFilter.createCircleMask(4, 2);
		// Row 4 is the centre row of the 9-wide mask made for radius 4 (2 * 4 + 1).
		assertArrayEquals(new int[] {1, -1, -1, 1, 1, 1, -1, -1, 1}, row(ring, 4));
	}

	// An all-zero window took the median of an earlier window, a rectangle stopped at 2999 labels,
	// assignment only cleared, Rosenfeld's strongest edge wrapped to 0, and the colour Gaussian of a
	// rectangle cleared the rest of the image and its own far edge.
	@Test
	void directFiltersOnEdgeCases() throws Exception {
		HMappedImage dot = image(".......", ".#.....", ".......");
		// median and applyMedian must agree on the same input.
		assertArrayEquals(new int[] {0, 1, 1, 0, 0, 0, 0}, row(HPixelFilter.median(dot, 1, true), 1));
		assertArrayEquals(new int[] {0, 1, 1, 0, 0, 0, 0}, row(HPixelFilter.applyMedian(dot, 1, true, null), 1));

		HMappedImage checks = new HMappedImage(100, 100, 1, HConstVoxels.Depth.BP16);
		for (int y = 0; y < 100; y++)
			for (int x = (y % 2); x < 100; x += 2)
				checks.setValue(x, y, 0, 1);
		// A 100x100 checkerboard has 5000 set pixels that touch only diagonally; 5000 regions
		// means diagonal neighbours are not joined, and the count goes well past 2999.
		assertEquals(5000, HPixelFilter.label(checks, 0, 0, 99, 99));

		// Whatever the input, every pixel of the result is 9.
		assertArrayEquals(new int[] {9, 9, 9, 9, 9, 9, 9}, row(HPixelFilter.primop(7, dot, 9), 0));

		HMappedImage step = new HMappedImage(6, 6, 1, HConstVoxels.Depth.BP16);
		for (int y = 0; y < 6; y++)
			for (int x = 3; x < 6; x++)
				step.setValue(x, y, 0, 10 * y);
		HPixels edges = HPixelFilter.rosenfeld(step, new int[] {1});
		int max = 0;
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 6; x++)
				max = Math.max(max, edges.getUnsignedValue(x, y));
		// 65535 is the top of the unsigned 16-bit range, so the strongest edge has to reach it
		// rather than wrap to 0.
		assertEquals(65535, max);

		HMappedImage flat = new HMappedImage(8, 8, 1, HConstVoxels.Depth.BP32);
		int colour = HVoxelMacro.rgb2int(10, 20, 30);
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				flat.setValue(x, y, 0, colour);
		// On a flat colour field a Gaussian changes nothing, so every pixel, inside the rectangle
		// from (2,2) to (5,5) and outside it, must keep the colour.
		HPixelFilter.gaussianForColor(flat, 1, 1, 3.0, 2, 2, 5, 5);
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				assertEquals(colour, flat.getValue(x, y), "(" + x + "," + y + ")");
	}

	// Hilditch's connectivity number wrapped round to the centre p0 instead of p1, which left a
	// spur at the end of a thinned bar.
	@Test
	void hilditchThinsABarToItsCentreLine() throws Exception {
		HMappedImage bar = image("..........", ".########.", ".########.", ".########.", "..........");
		run(bar, "thinning2d, hilditch\n");
		for (int y = 0; y < 5; y++)
			assertArrayEquals(y == 2 ? new int[] {0, 0, 1, 1, 1, 1, 1, 1, 0, 0} : new int[10], row(bar, y), "row " + y);
	}

	// A pass marked deletable pixels only in its mark buffer, so the -1 checks never saw the
	// pixels marked before them and both sides of a two-pixel bar went.
	@Test
	void hilditchLeavesTwoAndThreeThickBarsAsOneLine() throws Exception {
		for (int t = 2; t <= 3; t++) {
			HMappedImage bar = new HMappedImage(12, t + 2, 1, HConstVoxels.Depth.BP16);
			for (int y = 1; y <= t; y++)
				for (int x = 1; x <= 10; x++)
					bar.setValue(x, y, 0, 1);
			run(bar, "thinning2d, hilditch\n");
			// one 8-connected piece: a single slice labelled in the 26-neighbourhood has labels 1 only
			HVoxels lab = HVoxelFilter.label3D(bar, 13, new HMappedImage(12, t + 2, 1, HConstVoxels.Depth.BP16));
			int pieces = 0;
			for (int y = 0; y < t + 2; y++)
				for (int x = 0; x < 12; x++)
					pieces = Math.max(pieces, lab.getValue(x, y, 0));
			assertEquals(1, pieces, "thickness " + t);
		}
	}

	// fft wrote re/im to slots 0/1 while ifft read 1/2; and ifft took the imaginary parts as pixels.
	@Test
	void ifftUndoesFftWithTheDefaultSlots() throws Exception {
		HMappedImage f = new HMappedImage(8, 8, 1, HConstVoxels.Depth.BP32);
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				f.setValue(x, y, 0, (x + 2 * y) % 5 * 10);
		run(f, "fft\nifft\n");
		assertArrayEquals(new int[] {20, 30, 40, 0, 10, 20, 30, 40}, row(f, 1));
	}

	// The transforms rounded the mapped coordinate, so they always copied the nearest pixel.
	@Test
	void affineTransformsInterpolateBetweenPixels() throws Exception {
		HMappedImage ramp = grayRamp(6, 3, 40);
		run(ramp, "affineTransform2d, 0.5, 0, 0, 0, 4.5, 0, 4, 0, 0.5, 2, 0, 2\n");
		int[] red = row(ramp, 1);
		for (int x = 0; x < red.length; x++)
			red[x] = HVoxelMacro.int2red(red[x]);
		// Each red value falls halfway between two ramp columns, for example 20 between 0 and 40,
		// so the pixels are interpolated rather than copied from the nearest one.
		assertArrayEquals(new int[] {20, 60, 100, 140, 180, 0}, red);

		HMappedImage out = new HMappedImage(6, 3, 1, HConstVoxels.Depth.BP32);
		// The matrix [[1,0,0.5],[0,1,0],[0,0,1]] maps x to x + 0.5, so pixel 1 lies between 40 and
		// 80 and gets 60.
		HPixelFilter.geometricTransformColor(grayRamp(6, 3, 40), new HMMatrixImpl(3, 3, 1, 0, 0.5, 0, 1, 0, 0, 0, 1), out);
		assertEquals(HVoxelMacro.rgb2int(60, 60, 60), out.getValue(1, 1));
	}

	// merge took its size from stack slot 0, not from the first image listed.
	@Test
	void mergeTakesItsSizeFromTheFirstListedImage() throws Exception {
		HMappedImage img = new HMappedImage(1, 1, 1, HConstVoxels.Depth.BP16);
		// Slot 0 holds a 4x4 image while slots 1 and 2 both hold the 2x3 8-bit image with the set
		// 7; merging slots 1 and 2 gives two 2x3 slices.
		run(img, "new, 4, 4, 1, 16\npush, 0\nnew, 2, 3, 1, 8\nset, 1, 2, 0, 0, 0, 0, 7\npush, 1\npush, 2\nmerge, 1, 2\n");
		assertArrayEquals(new int[] {2, 3, 2}, new int[] {img.xsize(), img.ysize(), img.zsize()});
		assertEquals(HConstVoxels.Depth.BP8, img.depth());
		assertEquals(7, img.getValue(1, 2, 1));
	}

	// The last colour cell (b0, red) was added unmasked, so -1 borrowed from green.
	@Test
	void setMasksEveryColourByte() throws Exception {
		HMappedImage c = new HMappedImage(1, 1, 1, HConstVoxels.Depth.BP32);
		run(c, "set, 0, 0, 0, 0, 1, 2, -1\n");
		// Each colour byte is masked, so -1 becomes 0xff and the bytes read 00, 01, 02, ff.
		assertEquals(0x000102ff, c.getValue(0, 0, 0));
	}

	// div divided in int before rint: 8/3 gave 2.
	@Test
	void divRoundsTheQuotient() throws Exception {
		HMappedImage a = new HMappedImage(2, 1, 1, HConstVoxels.Depth.BP16);
		a.setValue(0, 0, 0, 8);
		a.setValue(1, 0, 0, 7);
		HMappedImage three = new HMappedImage(2, 1, 1, HConstVoxels.Depth.BP16);
		three.setValue(0, 0, 0, 3);
		three.setValue(1, 0, 0, 3);
		applier.push(4, a);
		applier.push(5, three);
		run(a, "div, 4, 5\n");
		// 8 / 3 = 2.67 rounds to 3 and 7 / 3 = 2.33 rounds to 2.
		assertArrayEquals(new int[] {3, 2}, row(a, 0));
	}
}
