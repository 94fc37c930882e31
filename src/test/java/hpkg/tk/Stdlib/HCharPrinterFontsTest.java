package hpkg.tk.Stdlib;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvImpl;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.tk.ImageFilter.HImageFilterApplier;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class HCharPrinterFontsTest {
	static final String ASCII = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";
	/**
	 * Font 3 has its own table order, so its string differs from the other fonts'.
	 */
	static final String OCR = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 *+-/=.,;:\"'_?!()<>[]{}%#&@^$|\\`";

	// Every character of the font's table, printed in a row, leaves non-zero pixels in its own
	// cell only (none for ' '), each glyph is a different bitmap, and nothing outside the cells.
	@ParameterizedTest
	@ValueSource(ints = {0, 1, 2, 3})
	void printStringDrawsEachGlyphInsideItsCell(int font) throws Exception {
		HCharPrinter cp = HCharPrinter.createCharPrinter(font);
		String s = (font == 3) ? OCR : ASCII;
		// The blank glyph gives the cell size that every glyph of the font is expected to share.
		HPixels blank = cp.getFontImageOf(' ');
		int w = blank.xsize(), h = blank.ysize(), x0 = 3, y0 = 2;
		// The 5 extra columns and 4 extra rows are margin that must stay 0.
		HMappedImage img = new HMappedImage(x0 + w * s.length() + 5, y0 + h + 4, 1, HConstVoxels.Depth.BP32);
		cp.printString(s, img, x0, y0, 0, 7);
		int[] count = new int[s.length()];
		Set<String> glyphs = new HashSet<>();
		StringBuilder[] bits = new StringBuilder[s.length()];
		for (int q = 0; q < s.length(); q++) bits[q] = new StringBuilder();
		for (int y = 0; y < img.ysize(); y++)
			for (int x = 0; x < img.xsize(); x++) {
				int v = img.getValue(x, y, 0);
				boolean inside = x >= x0 && y >= y0 && y < y0 + h && x < x0 + w * s.length();
				if (!inside) { assertEquals(0, v, "outside at " + x + "," + y); continue; }
				// Each pixel belongs to cell q, counted from x0 in steps of w.
				int q = (x - x0) / w;
				assertTrue(v == 0 || v == 7);
				// The cell's pixels, row by row, act as the glyph's fingerprint.
				bits[q].append(v == 0 ? '0' : '1');
				if (v != 0) count[q]++;
			}
		for (int q = 0; q < s.length(); q++) {
			char c = s.charAt(q);
			if (c == ' ') assertEquals(0, count[q], "font " + font + " blank");
			else {
				assertTrue(count[q] > 0, "font " + font + " empty glyph " + c);
				// Set.add returns false if another glyph already produced the same fingerprint.
				assertTrue(glyphs.add(bits[q].toString()), "font " + font + " same glyph as another: " + c);
			}
		}
	}

	// A negative colour paints the background of the glyph, and a character missing from the
	// table (here a kana) falls back to the blank glyph, which then paints its whole cell.
	@Test
	void negativeColourPaintsBackgroundAndUnknownCharIsBlank() throws Exception {
		HCharPrinter cp = HCharPrinter.createCharPrinter(0);
		HMappedImage img = new HMappedImage(32, 16, 1, HConstVoxels.Depth.BP32);
		// Colour -5 paints 5 on the background and leaves the strokes at 0. The kana cell starts
		// at x = 16, since font 0 cells are 16 wide.
		cp.printString("A\u3042", img, 0, 0, 0, -5);
		int painted = 0;
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++) {
				if (img.getValue(x, y, 0) == 5) painted++;
				assertEquals(5, img.getValue(16 + x, y, 0));
			}
		// A is neither empty nor solid, so between 1 and 255 of its 256 pixels are 5.
		assertTrue(painted > 0 && painted < 256, "strokes of A stay 0, the rest is 5: " + painted);
	}

	@Test
	void mainWritesDemoImageAsMIToStdout() throws Exception {
		// main runs in a child JVM with the argument "2", and its stdout is read as an MI stream.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "hpkg.tk.Stdlib.HCharPrinter", "2")
			.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Stdout is read before waitFor, so the child cannot block on a full pipe.
		byte[] out = p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		HMappedImage mi = new HMappedImage();
		mi.readVoxels(new DataInputStream(new ByteArrayInputStream(out)));
		assertEquals(1024, mi.xsize());
		assertEquals(300, mi.ysize());
		assertEquals(3, mi.zsize());
		// "Kenji, Moriyama." in blue at (0,0) of slice 0, 8x16 cells: 'K' has blue strokes.
		int blue = 0;
		// 0xFF is blue in the low byte of the packed RGB value.
		for (int y = 0; y < 16; y++) for (int x = 0; x < 8; x++) if (mi.getValue(x, y, 0) == 0xFF) blue++;
		assertTrue(blue > 0);
	}

	// The iview filter command print,x,y,z,b3,b2,b1,b0,font,text draws the text in the packed colour.
	@Test
	void printFilterCommandDrawsText() throws Exception {
		HMappedImage img = new HMappedImage(120, 40, 1, HConstVoxels.Depth.BP32);
		HCsv csv = new HCsvImpl();
		// b3..b0 = 0,1,2,3 pack to 0x00010203. Font 0 is chosen, so "Hi" fills two 16x16 cells
		// from (10,5): x 10..41 and y 5..20.
		csv.parse(new Scanner("print,10,5,0,0,1,2,3,0,Hi\n"), HCsv.PATTERN_COMMA_SEPARATED, null);
		new HImageFilterApplier().applyImageFilters(img, csv, new StringBuilder());
		int n = 0;
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < 120; x++) {
				int v = img.getValue(x, y, 0);
				if (v != 0) {
					assertEquals(0x010203, v);
					assertTrue(x >= 10 && x < 10 + 2 * 16 && y >= 5 && y < 5 + 16, "at " + x + "," + y);
					n++;
				}
			}
		assertTrue(n > 0);
	}
}
