/*
 * Writes colour and grey images with HBmp and reads them back through HBmp and the universal
 * reader. It also feeds HBmp hand-built files to check 8, 4 and 1 bit palettes, a longer info
 * header and RLE delta escapes. bmp assembles the file byte by byte, and row decodes one file and
 * returns its first pixel row.
 */
package hpkg.fund.bmp;

import static hpkg.fund.uimg.ImageAssert.assertSameImage;
import static hpkg.fund.uimg.ImageAssert.readUniversal;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hpkg.fund.uimg.HUniversalImage;
import hpkg.fund.voxels.HConstVoxels;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HBmpTest {
	/** A BMP file: file header, 40-byte info header, palette entries (0x00RRGGBB), pixel bytes. */
	static byte[] bmp(int w, int h, int bits, int compression, int clrUsed, int nPalette, int... pixels) {
		// 54 is the 14-byte file header plus the 40-byte info header. Each palette entry adds 4
		// bytes, so the pixels start at off.
		int off = 54 + 4 * nPalette;
		ByteBuffer b = ByteBuffer.allocate(off + pixels.length).order(ByteOrder.LITTLE_ENDIAN);
		// The fields are written in order: magic, file size, reserved, pixel offset, then header
		// size, width, positive height, planes, bit count, compression, image size, two
		// resolutions, colours used and important colours, all little-endian.
		b.put((byte) 'B').put((byte) 'M').putInt(off + pixels.length).putInt(0).putInt(off);
		b.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) bits).putInt(compression)
				.putInt(pixels.length).putInt(0).putInt(0).putInt(clrUsed).putInt(0);
		for (int i = 0; i < nPalette; i++)
			b.putInt(i * 0x010101);
		for (int p : pixels)
			b.put((byte) p);
		return b.array();
	}

	/**
	 * Only the first row is read, so the tests use height 1.
	 */
	static int[] row(byte[] file) throws Exception {
		HBmp b = new HBmp();
		b.readVoxels(new ByteArrayInputStream(file));
		assertEquals(HConstVoxels.Depth.BP8, b.depth());
		int[] v = new int[b.xsize()];
		for (int x = 0; x < v.length; x++)
			v[x] = b.getValue(x, 0);
		return v;
	}

	@Test
	void roundTripThroughHBmpAndHUniversalImage(@TempDir Path dir) throws Exception {
		HBmp colour = new HBmp(3, 2, HConstVoxels.Depth.BP32);
		HBmp grey = new HBmp(3, 2, HConstVoxels.Depth.BP8);
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 3; x++) {
				colour.setValue(x, y, 0x102030 * (x + 1) + 0x400000 * y);
				grey.setValue(x, y, 30 + 70 * x + y);
			}
		File c = dir.resolve("c.bmp").toFile(), g = dir.resolve("g.bmp").toFile();
		colour.writeVoxels(c);
		grey.writeVoxels(g);
		for (HBmp want : new HBmp[] { colour, grey }) {
			HBmp back = new HBmp();
			back.readVoxels(want == colour ? c : g);
			assertSameImage(want, back);
		}
		assertSameImage(colour, readUniversal(c));
		// ImageIO reads BMP before HBmp does: the grey file comes back as BP32 grey of the same level
		HUniversalImage u = readUniversal(g);
		assertEquals(HConstVoxels.Depth.BP32, u.depth());
		// Pixel (1,0) was set to 30+70+0 = 100 = 0x64, repeated in each of the three channels.
		assertEquals(0x646464, u.getValue(1, 0, 0));
	}

	@Test
	void decoderFollowsTheBitCount() throws Exception {
		// 8 bit with a 16-entry palette, 4 bit, 1 bit
		assertArrayEquals(new int[] { 5, 6 }, row(bmp(2, 1, 8, 0, 16, 16, 5, 6, 0, 0)));
		// Rows are padded to 4 bytes, hence the trailing zeros. With 4 bits, 0x3c 0x70 split high
		// nibble first into 3, 12 and 7. A colours-used value of 0 means the full 2^bits palette.
		assertArrayEquals(new int[] { 3, 12, 7 }, row(bmp(3, 1, 4, 0, 0, 16, 0x3c, 0x70, 0, 0)));
		// 0xa0 is 1010 0000, read most significant bit first as 1, 0, 1.
		assertArrayEquals(new int[] { 1, 0, 1 }, row(bmp(3, 1, 1, 0, 0, 2, 0xa0, 0, 0, 0)));
	}

	@Test
	void longerInfoHeaderIsSkipped() throws Exception {
		// the same 8-bit file with a 124-byte (V5) info header: 84 more bytes before the palette
		byte[] f = bmp(2, 1, 8, 0, 2, 2, 1, 0, 0, 0);
		ByteBuffer b = ByteBuffer.allocate(f.length + 84).order(ByteOrder.LITTLE_ENDIAN);
		b.put(f, 0, 54).put(new byte[84]).put(f, 54, f.length - 54);
		// The patches set the file size at offset 2, the pixel offset at offset 10 (54 + 84 + two
		// 4-byte palette entries) and the info header size at offset 14.
		b.putInt(2, f.length + 84).putInt(10, 54 + 84 + 8).putInt(14, 124);
		assertArrayEquals(new int[] { 1, 0 }, row(b.array()));
	}

	@Test
	void rleDeltaMovesTheCursorByItsCount() throws Exception {
		// delta right by 1, then a run of one pixel 9, then end of bitmap
		assertArrayEquals(new int[] { 0, 9, 0 }, row(bmp(3, 1, 8, 1, 0, 256, 0, 2, 1, 0, 1, 9, 0, 1)));
		// In RLE4 the run byte 0x90 gives its high nibble 9 to the single pixel.
		assertArrayEquals(new int[] { 0, 9, 0 }, row(bmp(3, 1, 4, 2, 0, 16, 0, 2, 1, 0, 1, 0x90, 0, 1)));
	}
}
