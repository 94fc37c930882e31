/*
 * Fills a 2x2 8-bit HEps image, writes it to memory and checks the PostScript header lines, then
 * checks that the hex data line comes right after the image operator line.
 */
package hpkg.fund.eps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hpkg.fund.voxels.HConstVoxels;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class HEpsTest {
	@Test
	void writesHeaderCommentsAndHexDataOnTheirOwnLines() throws Exception {
		HEps eps = new HEps(2, 2, HConstVoxels.Depth.BP8);
		eps.setValue(1, 0, 255);
		eps.setValue(0, 1, 0x12);
		eps.setValue(1, 1, 0x80);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		eps.writeVoxels(out);
		// Splitting on an optional carriage return accepts either line ending.
		List<String> lines = Arrays.asList(out.toString().split("\r?\n"));
		assertEquals("%!", lines.get(0));
		assertEquals("%%BoundingBox: 0 0 2 2", lines.get(1));
		int image = lines.indexOf("{ currentfile str readhexstring pop } image");
		// Row by row: (0,0) is 00 because it was never set, (1,0) is ff, (0,1) is 12 and (1,1) is
		// 80, two hex digits per 8-bit value.
		assertEquals("00ff1280", lines.get(image + 1));
	}
}
