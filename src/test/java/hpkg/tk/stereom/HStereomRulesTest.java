/*
 * Checks the stereom rules with JUnit: parameters read from a comma-separated CSV into the static
 * fields of HStereoMatcher, the range that a match records in its image comment, camera parameters
 * taken through text and a binary element and back, and disparity turned into XYZ with and without
 * camera rotation and translation. Tests that change the static fields of HStereoMatcher save them
 * first and put them back in a finally block, because those fields are shared by every test in the
 * JVM.
 */
package hpkg.tk.stereom;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvImpl;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMVector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the stereom jobs rest on: the parameter CSV, the camera-parameter text, disparity to XYZ. */
class HStereomRulesTest {

	@Test
	void parameterCsvSetsNamedValuesAndKeepsTheOthers(@TempDir Path dir) throws Exception {
		// Saves the static values in force before the test so the finally block can restore them;
		// maxD is also the expected value of a name the CSV leaves out.
		int window = HStereoMatcher.windowSize, maxD = HStereoMatcher.maxDisparity, flag = HStereoMatcher.outputImagesFlag;
		double ratio = HStereoMatcher.similarityRatioToBeMatched;
		try {
			// The file also holds a comment line and an unknown name, and the test asserts only
			// that the named values are set and maxDisparity keeps its old value.
			Files.write(dir.resolve("p.csv"), List.of("# comment", "windowSize, 7", "similarityRatioToBeMatched, 2.5",
					"outputImages, 1", "unknownName, 3"));
			HCsv csv = new HCsvImpl();
			csv.readCommaSeparatedCsv(dir.resolve("p.csv").toString());
			HStereoMatcher.setParameters(csv);
			assertEquals(7, HStereoMatcher.windowSize);
			assertEquals(2.5, HStereoMatcher.similarityRatioToBeMatched);
			assertEquals(1, HStereoMatcher.outputImagesFlag);
			assertEquals(maxD, HStereoMatcher.maxDisparity);
			// A null CSV leaves the values set just before in place.
			HStereoMatcher.setParameters(null);
			assertEquals(7, HStereoMatcher.windowSize);
		} finally {
			HStereoMatcher.windowSize = window;
			HStereoMatcher.similarityRatioToBeMatched = ratio;
			HStereoMatcher.outputImagesFlag = flag;
		}
	}

	@Test
	void wholeImageRangeIsTakenFromEachImage() throws Exception {
		int window = HStereoMatcher.windowSize;
		HStereoMatcher.windowSize = 5;
		try {
			// A first match on a larger 40x30 pair, so the next assertion shows that the range
			// comes from the 20x10 pair and is not kept from this call.
			HStereoMatcher.match(new HMappedImage(40, 30, 1, HStereoMatcher.BP), new HMappedImage(40, 30, 1, HStereoMatcher.BP));
			HMappedImage d = (HMappedImage) HStereoMatcher.match(new HMappedImage(20, 10, 1, HStereoMatcher.BP),
					new HMappedImage(20, 10, 1, HStereoMatcher.BP))[0];
			// For 20x10 images the range runs from 0 0 to 19 9, the last column and row index.
			assertTrue(d.getCmt().contains("SM:range = 0 0 19 9"), d.getCmt());
		} finally {
			HStereoMatcher.windowSize = window;
		}
	}

	@Test
	void cameraParameterTextAndMIElementRoundTrip(@TempDir Path dir) throws Exception {
		// "name = value" with tabs is read as well as the "name, value" lines write() gives
		Files.writeString(dir.resolve("eq.txt"),
				"thetaY = 1\tthetaX = -2\ntransX = 3 transY = 4\ntransZ = 5\nbaseLength = 6\nfocalLength = 700\n");
		HCameraParameter a = new HCameraParameter();
		a.read(dir.resolve("eq.txt").toString());
		assertArrayEquals(new double[] { 1, -2, 3, 4, 5, 6, 700 }, new double[] { a.thetaY, a.thetaX, a.transX,
				a.transY, a.transZ, a.baseLength, a.focalLength });

		// The file that write() gives must read back to the same values, compared through
		// toString().
		a.write(dir.resolve("cp.txt").toString());
		HCameraParameter b = new HCameraParameter();
		b.read(dir.resolve("cp.txt").toString());
		assertEquals(a.toString(), b.toString());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The binary element form is written to memory and read back into a fresh object.
		a.writeElement(new DataOutputStream(bytes));
		HCameraParameter c = new HCameraParameter();
		c.readElement(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(a.toString(), c.toString());
		assertEquals(700.0, c.focalLength);
	}

	@Test
	void disparityBecomesDepthThenCameraMotion() throws Exception {
		HCameraParameter plain = new HCameraParameter(0, 0, 0, 0, 0, 10, 500);
		HMMatrix[] still = HDisparityConverter.cameraMotionMatrices(plain);
		// centre of a 640x480 image, d=50: Z = B f / d = 100
		assertVector(0, 0, 100, HDisparityConverter.convert(320, 240, 50, 640, 480, plain, still));
		// 100 pixels right and 50 up: X = 100 * Z / f = 20, Y = -10
		assertVector(20, -10, 100, HDisparityConverter.convert(420, 190, 50, 640, 480, plain, still));
		// Zero disparity gives no point, so convert returns null.
		assertNull(HDisparityConverter.convert(320, 240, 0, 640, 480, plain, still));

		// thetaY 90 turns the viewing axis Z onto X, then the translation is added
		HCameraParameter turned = new HCameraParameter(90, 0, 1, 2, 3, 10, 500);
		HMMatrix[] rt = HDisparityConverter.cameraMotionMatrices(turned);
		// The point (0, 0, 100) turned onto X becomes (100, 0, 0), and adding the translation (1,
		// 2, 3) gives (101, 2, 3).
		assertVector(101, 2, 3, HDisparityConverter.convert(320, 240, 50, 640, 480, turned, rt));
		// thetaX -90 turns Z onto Y
		HCameraParameter tilted = new HCameraParameter(0, -90, 0, 0, 0, 10, 500);
		assertVector(0, 100, 0, HDisparityConverter.convert(320, 240, 50, 640, 480, tilted,
				HDisparityConverter.cameraMotionMatrices(tilted)));
	}

	private static void assertVector(double x, double y, double z, HMVector v) {
		// Compares the first three components within 1e-9, which allows for rounding in the
		// trigonometry of 90-degree turns.
		assertArrayEquals(new double[] { x, y, z }, new double[] { v.getValue(0), v.getValue(1), v.getValue(2) }, 1e-9);
	}
}
