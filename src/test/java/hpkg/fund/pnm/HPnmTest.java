/*
 * Writes grey and colour HPnm images in four formats, checks the magic number at the start of each
 * file, and compares pixels read through both HPnm and HUniversalImage. A 16-bit case checks the
 * header maximum and the unsigned read-back. An HPnm built from an HMappedImage has to keep its
 * pixels.
 */
package hpkg.fund.pnm;

import static hpkg.fund.uimg.ImageAssert.assertSameImage;
import static hpkg.fund.uimg.ImageAssert.readUniversal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hpkg.fund.mi.HMappedImage;
import hpkg.fund.voxels.HConstVoxels;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HPnmTest {
	@Test
	void eachWriterRoundTripsThroughHPnmAndHUniversalImage(@TempDir Path dir) throws Exception {
		HPnm grey = new HPnm(3, 2, HConstVoxels.Depth.BP8);
		HPnm colour = new HPnm(3, 2, HConstVoxels.Depth.BP32);
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 3; x++) {
				// The grey values reach 90*2+1 = 181, which fits in 8 bits.
				grey.setValue(x, y, 90 * x + y);
				colour.setValue(x, y, 0x0a1b2c * (x + 1) + 0x700000 * y);
			}
		// writeVoxels produces P2 for the grey image and P3 for the colour image, while P5 and P6
		// come from their own writers.
		for (String magic : new String[] { "P2", "P3", "P5", "P6" }) {
			HPnm want = magic.equals("P2") || magic.equals("P5") ? grey : colour;
			Path f = dir.resolve(magic + ".pnm");
			try (OutputStream os = new FileOutputStream(f.toFile())) {
				if (magic.equals("P5"))
					want.writeP5(os);
				else if (magic.equals("P6"))
					want.writeP6(os);
				else
					want.writeVoxels(os);
			}
			// ISO-8859-1 maps every byte to a char, so binary files decode as well.
			assertTrue(Files.readString(f, java.nio.charset.StandardCharsets.ISO_8859_1).startsWith(magic));
			HPnm back = new HPnm();
			back.readVoxels(f.toString());
			assertSameImage(want, back);
			assertSameImage(want, readUniversal(f));
		}
	}

	@Test
	void sixteenBitHeaderHoldsTheUnsignedMaximum() throws Exception {
		HPnm p = new HPnm(2, 1, HConstVoxels.Depth.BP16);
		p.setValue(0, 0, 100);
		p.setValue(1, 0, 40000);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		p.writeVoxels(out);
		// The header maximum is 40000, the largest value present, and carriage returns are dropped
		// so that either line ending passes.
		assertEquals("P2\n2 1\n40000\n100 40000", out.toString().trim().replace("\r", ""));
		HPnm back = new HPnm();
		back.readVoxels(new ByteArrayInputStream(out.toByteArray()));
		assertSameImage(p, back);
		// 40000 is read back as an unsigned value.
		assertEquals(40000, back.getUnsignedValue(1, 0));
	}

	@Test
	void copiesPixelsThatAreNoPixelBuffer() throws Exception {
		HMappedImage mi = new HMappedImage(2, 1, 1, HConstVoxels.Depth.BP8);
		mi.setValue(1, 0, 0, 77);
		// The HMappedImage's pixels are copied into the new HPnm.
		assertEquals(77, new HPnm(mi).getValue(1, 0));
	}
}
