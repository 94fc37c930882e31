/*
 * Tests ROC points built from CSV rows of a judgement and a score, the HSpaceConverter mappings
 * and their item-text round trip, and the parameter texts of both lung extractors parsed back with
 * '=' as a delimiter.
 */
package hpkg.tk.lcc_base;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.csv.HCsv;
import hpkg.fund.csv.HCsvImpl;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.io.HStringTokenizerImpl;
import hpkg.fund.item10.HItemGroup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ROC points from a CSV of doctor judgements and CAD scores, coordinates, and parameter texts. */
class HROCAndSpaceConverterTest {

	@Test
	void rocFromCsv(@TempDir Path dir) throws Exception {
		File f = dir.resolve("roc.csv").toFile();
		// Each row holds a judgement (1 = abnormal) and a score.
		Files.writeString(f.toPath(), "1, 0.92\n0, 0.15\n1, 0.40\n0, 0.55\n");
		HCsv csv = new HCsvImpl();
		csv.readCommaSeparatedCsv(f.getPath());
		String ls = HIOMacro.LSEP;
		// one point per score from the lowest up: the rate of normals and of abnormals above it
		assertEquals("0.5, 1.0" + ls + "0.5, 0.5" + ls + "0.0, 0.5" + ls + "0.0, 0.0" + ls,
			HROCMacro.drawXGraphFromListDouble(HROCMacro.convertCsvToListDouble(csv, 0, 1)));
	}

	@Test
	void spaceConverterAndItsText(@TempDir Path dir) throws Exception {
		HSpaceConverter sc = new HSpaceConverter(2, 0, 0, 0.5, 0.6, 1.25);
		assertEquals(18.0, sc.r2i(10, 0), 1e-12);
		// r2i and i2r undo each other on axis 0: 10 maps to 18 and back to 10.
		assertEquals(10.0, sc.i2r(18, 0), 1e-12);
		// On axis 2, index 4 times resolution 1.25 gives 5.0.
		assertEquals(5.0, sc.i2r(4, 2), 1e-12);
		HItemGroup g = new HItemGroup();
		g.addItems(sc);
		File f = dir.resolve("sc.txt").toFile();
		Files.writeString(f.toPath(), g.toString());
		HItemGroup read = new HItemGroup();
		read.readItems(f.getPath());
		// The converter written as item text must read back with the same mapping and resolution.
		HSpaceConverter back = (HSpaceConverter) read.getItem(read.getRootIKey(0));
		assertEquals(18.0, back.r2i(10, 0), 1e-12);
		assertEquals(1.25, back.resolution(2), 1e-12);
	}

	// What toParameterString writes parses back when '=' is a delimiter.
	@Test
	void parameterTextsParseBack() throws Exception {
		HCTLungRegionExtractor a = new HCTLungRegionExtractor();
		a.apexSliceNumber = 5;
		a.thresholdsForRegExtration = new int[] {-450, -650};
		HCTLungRegionExtractor b = new HCTLungRegionExtractor();
		// With '=' as a delimiter, each "name = value" splits into separate tokens.
		b.parseParameters(new HStringTokenizerImpl(a.toParameterString("\t"), " \t\r\n=", ""));
		assertEquals(5, b.apexSliceNumber);
		assertArrayEquals(new int[] {-450, -650}, b.thresholdsForRegExtration);
		// A field not set on a still comes back as 0.65.
		assertEquals(0.65, b.representativePointRatios[1][0], 1e-12);

		HCTLungBloodVesselExtractor v = new HCTLungBloodVesselExtractor();
		String text = v.toParameterString();
		try {
			// The threshold is static, so the change is seen through the class.
			v.parseParameters(new HStringTokenizerImpl(text.replace("-600", "-500"), " \t\r\n=", ""));
			assertEquals(-500, HCTLungBloodVesselExtractor.threshForRegExtration);
		} finally {
			// Re-parsing the original text restores the static threshold for later tests.
			v.parseParameters(new HStringTokenizerImpl(text, " \t\r\n=", ""));
		}
	}
}
