/*
 * Applies morphology to a 10x6 single slice holding a 4x4 block and a one-pixel speck (100 on 0),
 * and turns results back into text with text(). The operations run through the script form,
 * through the column cursor of HMMorphology.applyMMorphology, and through the 2-D v1 in
 * hpkg.tk.MMorphology. Erosion and opening give the same ERODED and OPENED strings in both
 * versions.
 */
package hpkg.tk.MMorphology2;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvImpl;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxels;
import hpkg.tk.ImageFilter.HImageFilterApplier;

import java.util.Scanner;

import org.junit.jupiter.api.Test;

/** Morphology v2 (3-D, through the image-process script and its CSV command form) and v1 (2-D). */
class HMMorphologyJobsTest {
	// a 4x4 block and a single speck
	static final String[] ROWS = {"..........", ".####.....", ".####...#.", ".####.....", ".####.....", ".........."};

	static HMappedImage image(String... rows) throws Exception {
		HMappedImage m = new HMappedImage(rows[0].length(), rows.length, 1, HConstVoxels.Depth.BP16);
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows[y].length(); x++)
				m.setValue(x, y, 0, rows[y].charAt(x) == '#' ? 100 : 0);
		return m;
	}

	static String text(HVoxels v, int z) {
		StringBuilder s = new StringBuilder();
		for (int y = 0; y < v.ysize(); y++) {
			for (int x = 0; x < v.xsize(); x++)
				s.append(v.getValue(x, y, z) == 100 ? '#' : v.getValue(x, y, z) == 0 ? '.' : '?');
			s.append('\n');
		}
		return s.toString();
	}

	static HMappedImage script(HMappedImage img, String line) throws Exception {
		HCsv csv = new HCsvImpl();
		csv.parse(new Scanner(line), HCsv.PATTERN_COMMA_SEPARATED, null);
		new HImageFilterApplier().applyImageFilters(img, csv, new StringBuilder());
		return img;
	}

	/**
	 * Radius-1 erosion leaves the 2x2 core of the block and removes the speck; OPENED grows that
	 * core back into the block without its four corners, and the speck stays gone.
	 */
	static final String ERODED = "..........\n..........\n..##......\n..##......\n..........\n..........\n";
	static final String OPENED = "..........\n..##......\n.####.....\n.####.....\n..##......\n..........\n";

	@Test
	void scriptErodesDilatesOpensAndCloses() throws Exception {
		assertEquals(ERODED, text(script(image(ROWS), "erosion, disk, 1\n"), 0));
		// The disk of radius 1 is a plus shape: the block widens by one on each side without its
		// corners, and the speck becomes a plus.
		assertEquals(".####.....\n######..#.\n######.###\n######..#.\n######....\n.####.....\n",
			text(script(image(ROWS), "dilation, disk, 1\n"), 0));
		assertEquals(OPENED, text(script(image(ROWS), "opening, disk, 1\n"), 0));
		// Closing fills the one-pixel hole in an otherwise full 5x5 image.
		assertEquals("#####\n".repeat(5), text(script(image("#####", "#####", "##.##", "#####", "#####"), "closing, disk, 1\n"), 0));

		HMappedImage vol = new HMappedImage(5, 5, 5, HConstVoxels.Depth.BP16);
		vol.setValue(2, 2, 2, 100);
		script(vol, "dilation, ball, 1\n");
		// A radius-1 ball around (2,2,2) reaches the face neighbours (2,2,1) and (2,1,2), but not
		// the corner (1,1,1) or (2,2,0), two steps away.
		assertArrayEquals(new int[] {100, 100, 0, 0}, new int[] {vol.getValue(2, 2, 1), vol.getValue(2, 1, 2), vol.getValue(1, 1, 1), vol.getValue(2, 2, 0)});
	}

	@Test
	void commandCellsAreReadFromTheCursor() throws Exception {
		HCsv csv = new HCsvImpl();
		// Row 0 starts with a cell the command reader skips, since the cursor starts at column 1;
		// row 1 names "open", which is not a command.
		csv.parse(new Scanner("x, erosion, disk, 1\nopen, disk, 1\n"), HCsv.PATTERN_COMMA_SEPARATED, null);
		HMappedImage src = image(ROWS), dest = image(ROWS);
		int[] col = {1};
		// The call succeeds and moves the cursor past its three cells, from 1 to 3, writing the
		// erosion into dest.
		assertTrue(HMMorphology.applyMMorphology(src, col, new int[] {0}, csv, dest));
		assertEquals(3, col[0]);
		assertEquals(ERODED, text(dest, 0));
		col[0] = 0;
		// The unknown command returns false and leaves the cursor at 0.
		assertFalse(HMMorphology.applyMMorphology(src, col, new int[] {1}, csv, dest));
		assertEquals(0, col[0]);
	}

	// v1 works on 2-D pixels inside a box with a structuring function given as an image.
	@Test
	void version1AgreesWithVersion2() throws Exception {
		// Width 3 here gives the same result as the v2 radius-1 disk; the box 0..9, 0..5 covers
		// the whole image.
		HPixels disk = hpkg.tk.MMorphology.HMMorphology.mmMakeFilter(hpkg.tk.MMorphology.HMMorphology.FilterType.DISK, HConstVoxels.Depth.BP16, new int[] {3});
		HMappedImage src = image(ROWS), dst = image(ROWS);
		hpkg.tk.MMorphology.HMMorphology.mmErosion(src, dst, disk, 0, 9, 0, 5);
		assertEquals(ERODED, text(dst, 0));
		hpkg.tk.MMorphology.HMMorphology.mmOpening(src, dst, disk, 0, 9, 0, 5);
		assertEquals(OPENED, text(dst, 0));
		hpkg.tk.MMorphology.HMMorphology.mmTophat(src, dst, disk, 0, 9, 0, 5);
		// The top-hat is the source minus its opening: the four block corners and the speck.
		assertEquals("..........\n.#..#.....\n........#.\n..........\n.#..#.....\n..........\n", text(dst, 0));
		HPixels ball = hpkg.tk.MMorphology.HMMorphology.mmMakeFilter(hpkg.tk.MMorphology.HMMorphology.FilterType.BALL, HConstVoxels.Depth.BP16, new int[] {5});
		// A size-5 ball holds heights: 2 at the centre and its edge neighbour, 1 on the diagonal,
		// 0 at the border.
		assertArrayEquals(new int[] {2, 2, 1, 0}, new int[] {ball.getValue(2, 2), ball.getValue(1, 2), ball.getValue(1, 1), ball.getValue(0, 2)});
	}
}
