/*
 * Writes HJImg images to files whose names set the image type, then reads them back with HJImg and
 * HUniversalImage; this includes a grey 8-bit image made through makeVoxels.
 */
package hpkg.fund.jimg;

import static hpkg.fund.uimg.ImageAssert.assertSameImage;
import static hpkg.fund.uimg.ImageAssert.readUniversal;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hpkg.fund.voxels.HConstVoxels;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HJImgTest {
	/**
	 * The whole file name is passed to setImageType before writing, and the file is returned so
	 * that it can be read.
	 */
	static File write(HJImg img, Path dir, String name) throws Exception {
		File f = dir.resolve(name).toFile();
		img.setImageType(name);
		try (OutputStream os = new FileOutputStream(f)) {
			img.writeVoxels(os);
		}
		return f;
	}

	@Test
	void pngRoundTripThroughHJImgAndHUniversalImage(@TempDir Path dir) throws Exception {
		HJImg img = new HJImg(3, 2, HConstVoxels.Depth.BP32);
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 3; x++)
				img.setValue(x, y, 0x0a1b2c * (x + 1) + 0x700000 * y);
		File f = write(img, dir, "c.png");
		HJImg back = new HJImg();
		back.readVoxels(f);
		assertSameImage(img, back);
		assertSameImage(img, readUniversal(f));
	}

	@Test
	void greyImageMadeByMakeVoxelsIsWrittenGrey(@TempDir Path dir) throws Exception {
		HJImg img = new HJImg();
		img.makeVoxels(2, 1, 1, HConstVoxels.Depth.BP8);
		img.setValue(0, 0, 200);
		img.setValue(1, 0, 50);
		HJImg back = new HJImg();
		back.readVoxels(write(img, dir, "g.png"));
		// The grey level comes back in each of the three colour bytes: 200 is 0xc8, which gives
		// 0xc8c8c8.
		assertEquals(0xc8c8c8, back.getValue(0, 0));
		assertEquals(0x323232, back.getValue(1, 0));
	}
}
