/*
 * Runs each stereom sub-command in a separate JVM on this test's class path, with the per-test
 * temp directory as working directory, an optional file as stdin and a file as stdout, then reads
 * back what it wrote. Disparity inputs come from plane(), optionally carrying the TRUTH camera,
 * and expected positions are computed in this JVM with HDisparityConverter.convert and
 * cameraMotionMatrices, so each sub-command is checked against that same conversion. -showXYZ is
 * the exception: it is started through HMain.main in this JVM so the test can find its AWT window
 * and send it mouse events.
 */
package hpkg.tk.stereom;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.mi.HMICsv;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.tk.mdisp3.HMDispMacro;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each stereom sub-command, started as the README's `java -cp $CP stereom ...` starts it. */
class HStereomMainTest {

	/** The camera the test disparity image was "taken" with. */
	static final HCameraParameter TRUTH = new HCameraParameter(2, -18, 5, -140, 3, 8, 1200);

	/**
	 * JUnit gives each test a fresh directory, so names such as disp.mi or 3d.md are reused across
	 * tests without clashing.
	 */
	@TempDir
	Path work;

	/** Runs the launcher in its own JVM (the MI streams use the stdin/stdout descriptors); returns stderr. */
	private String run(File in, File out, String... args) throws Exception {
		// Four fixed words come first: the java binary of the running JVM, -cp, this JVM's class
		// path and the stereom class; the sub-command and its arguments follow.
		String[] cmd = new String[4 + args.length];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "stereom";
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Relative file names in args, such as L.ppm or out, resolve inside work.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(work.toFile());
		if (in != null)
			pb.redirectInput(in);
		// stdout and stderr go to files rather than pipes, so a large output cannot stall the
		// child while waitFor blocks.
		pb.redirectOutput(out);
		// err.txt is overwritten on each run; a non-zero exit code fails the test with the child's
		// stderr as the message.
		File err = work.resolve("err.txt").toFile();
		pb.redirectError(err);
		int rc = pb.start().waitFor();
		String errText = Files.readString(err.toPath());
		assertEquals(0, rc, errText);
		return errText;
	}

	private File file(String name) {
		return work.resolve(name).toFile();
	}

	/** Disparity 20 + x/4 + y/8 on 32x24, but 0 in every column x%7==3. */
	private static HMappedImage plane() throws Exception {
		// With integer division the values run from 20 at (0,0) up to 29; the zero columns are x =
		// 3, 10, 17, 24 and 31, 5 columns of 24 pixels, so 120 pixels carry no disparity.
		HMappedImage m = new HMappedImage(32, 24, 1, HConstVoxels.Depth.BP16);
		for (int y = 0; y < 24; y++)
			for (int x = 0; x < 32; x++)
				m.setValue(x, y, 0, x % 7 == 3 ? 0 : 20 + x / 4 + y / 8);
		return m;
	}

	/** plane() with the camera parameter TRUTH (element 2000). */
	private File planeWithCamera() throws Exception {
		HMappedImage m = plane();
		m.addElement(new HCameraParameter(TRUTH.thetaY, TRUTH.thetaX, TRUTH.transX, TRUTH.transY,
				TRUTH.transZ, TRUTH.baseLength, TRUTH.focalLength));
		File f = file("dpc.mi");
		m.writeVoxels(f.getPath());
		return f;
	}

	private static HMappedImage readMI(File f, HCameraParameter cp) throws Exception {
		// An element added before readVoxels is filled from the file, which is how a camera
		// parameter is read back; with null no element is registered.
		HMappedImage m = new HMappedImage();
		if (cp != null)
			m.addElement(cp);
		m.readVoxels(f.getPath());
		return m;
	}

	/** A P6 image of vertical random-colour stripes starting at column offset, with 3 row bands. */
	private static void ppm(File f, int[][] stripes, int offset) throws Exception {
		int w = 120, h = 60;
		// A binary PPM: a text header, then width*height RGB bytes.
		byte[] head = ("P6\n" + w + " " + h + "\n255\n").getBytes();
		byte[] data = new byte[head.length + w * h * 3];
		System.arraycopy(head, 0, data, 0, head.length);
		int p = head.length;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				for (int c = 0; c < 3; c++)
					data[p++] = (byte) (stripes[x + offset][c] + (y / 20) * (40 + 30 * c));
		Files.write(f.toPath(), data);
	}

	@Test
	void helpPrintsUsage() throws Exception {
		run(null, file("help.txt"), "-h");
		String help = Files.readString(file("help.txt").toPath());
		assertTrue(help.contains("stereom -match"), help);
		assertTrue(help.contains("outputImages, 0"), help);
	}

	@Test
	void matchFindsTheShiftAndWritesRightImagesFromTheRightImage() throws Exception {
		int shift = 10;
		Random rnd = new Random(1);
		int[][] stripes = new int[150][];
		// Runs of 2 to 6 equal columns share one random colour; the fixed seed gives the same
		// stripes on every run, and the inner bound stops the last run at column 150.
		for (int x = 0; x < stripes.length;) {
			int[] c = { rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256) };
			for (int n = 2 + rnd.nextInt(5); n > 0 && x < stripes.length; n--)
				stripes[x++] = c;
		}
		// the scene point at left x is seen at x - shift in the right image
		ppm(file("L.ppm"), stripes, shift);
		// Right x shows stripe x+20, which left shows at x+10: a disparity of 10 everywhere.
		ppm(file("R.ppm"), stripes, 2 * shift);
		Files.write(file("p.csv").toPath(), List.of("windowSize, 11", "minDisparity, 2", "maxDisparity, 40",
				"gaussSigForSmoothing, 1.0", "outputImages, 1"));
		run(null, file("log.txt"), "-match", "L.ppm", "R.ppm", "out", "p.csv");

		HMappedImage d = readMI(file("out.mi"), null);
		// The match parameters are recorded in the output image's comment.
		assertTrue(d.getCmt().contains("SM:windowSize = 11"), d.getCmt());
		int matched = 0;
		// Zero means no match; every nonzero disparity from column 30 on must equal the shift, and
		// more than 50 such pixels are required so a nearly empty result fails.
		for (int y = 0; y < d.ysize(); y++)
			for (int x = 30; x < d.xsize(); x++)
				if (d.getValue(x, y) != 0) {
					assertEquals(shift, d.getValue(x, y), "(" + x + "," + y + ")");
					matched++;
				}
		assertTrue(matched > 50, "matched " + matched);

		// smoothed and edge-strength images of the right view are the left ones moved by the shift
		for (String kind : new String[] { "", "strength-" }) {
			HMappedImage l = readMI(file("out-" + kind + "left.mi"), null);
			HMappedImage r = readMI(file("out-" + kind + "right.mi"), null);
			// x stops at 99, so x + shift is at most 109, inside the 120-pixel width.
			for (int y = 5; y < 55; y += 7)
				for (int x = 10; x < 100; x++)
					assertEquals(l.getValue(x + shift, y), r.getValue(x, y), kind + "(" + x + "," + y + ")");
		}
	}

	@Test
	void calibrationFitsTheCameraOfTheGivenPoints() throws Exception {
		HMappedImage disparity = plane();
		disparity.writeVoxels(file("disp.mi").getPath());
		HMMatrix[] rt = HDisparityConverter.cameraMotionMatrices(TRUTH);
		// Each parameter line gives name, initial value, min, max and step; every TRUTH value lies
		// inside its range and none equals its initial value, so the fit has to move all seven.
		List<String> csv = new java.util.ArrayList<>(List.of("# name, initial, min, max, step",
				"thetaY, 0.0, -10.0, 10.0, 1.0", "thetaX, -20.0, -30.0, -10.0, 1.0", "TX, 0.0, -30.0, 30.0, 1.0",
				"TY, -150.0, -180.0, -120.0, 1.0", "TZ, 0.0, -30.0, 30.0, 1.0", "baseLength, 7.0, 5.0, 10.0, 1.0",
				"focalLength, 1000.0, 500.0, 3000.0, 10.0"));
		// The eight points lie at corners, edges and centre, and none is in a zero column (x % 7
		// is never 3), so each has a positive disparity to convert.
		int[][] pts = { { 1, 1 }, { 30, 2 }, { 2, 22 }, { 29, 21 }, { 15, 10 }, { 6, 17 }, { 23, 7 }, { 12, 4 } };
		for (int[] p : pts) {
			HMVector v = HDisparityConverter.convert(p[0], p[1], disparity, TRUTH, rt);
			// An imageRealPoint line pairs pixel (x, y) with the X, Y, Z that TRUTH gives it.
			csv.add("imageRealPoint, " + p[0] + ", " + p[1] + ", " + v.getValue(0) + ", " + v.getValue(1) + ", "
					+ v.getValue(2));
		}
		Files.write(file("calib.csv").toPath(), csv);
		run(null, file("cp.txt"), "-calibration", "disp.mi", "calib.csv");

		HCameraParameter fit = new HCameraParameter();
		fit.read(file("cp.txt").getPath());
		// got follows the constructor order used for TRUTH, so want repeats TRUTH's values; each
		// must come back within 1e-3.
		double[] got = { fit.thetaY, fit.thetaX, fit.transX, fit.transY, fit.transZ, fit.baseLength, fit.focalLength };
		double[] want = { 2, -18, 5, -140, 3, 8, 1200 };
		assertArrayEquals(want, got, 1e-3);
	}

	@Test
	void setCpAddsTheCsvAndTheCameraParameterToTheImage() throws Exception {
		plane().writeVoxels(file("disp.mi").getPath());
		Files.write(file("calib.csv").toPath(), List.of("thetaY, 0.0, -10.0, 10.0, 1.0",
				"imageRealPoint, 1, 2, 3.5, 4.5, 5.5"));
		Files.write(file("cp.txt").toPath(), List.of("thetaY, 1.5", "thetaX, -20.0", "transX, 0.0",
				"transY, -150.0", "transZ, 0.25", "baseLength, 7.0", "focalLength, 1000.0"));
		// The disparity image is stdin and the result stdout; cp.txt holds one name, value line
		// per camera parameter.
		run(file("disp.mi"), file("dpc.mi"), "-set-cp", "calib.csv", "cp.txt");

		HCameraParameter cp = new HCameraParameter();
		// Both elements must be registered before readVoxels to be filled; the CSV is looked up
		// under element 2001.
		HMICsv points = new HMICsv(2001);
		HMappedImage m = new HMappedImage();
		m.addElement(cp);
		m.addElement(points);
		m.readVoxels(file("dpc.mi").getPath());
		assertEquals(1.5, cp.thetaY);
		assertEquals(0.25, cp.transZ);
		assertEquals(1000.0, cp.focalLength);
		HCsv csv = points.getCsv();
		// Arguments are (column, row): row 1 is the imageRealPoint line with 5.5 in column 5, so
		// the thetaY line was kept as row 0 ahead of it.
		assertEquals("imageRealPoint", csv.getString(0, 1));
		assertEquals(5.5, csv.getDouble(5, 1), 1e-9);
		assertEquals(plane().getValue(31, 23), m.getValue(31, 23));
	}

	@Test
	void showXYZPrintsTheRealPositionUnderTheMouseOrOfThePinnedPixel() throws Exception {
		// 100 rows: without a window manager the frame may be laid out at its pre-pack height, which
		// takes about 70 pixels from the image area
		HMappedImage m = new HMappedImage(32, 100, 1, HConstVoxels.Depth.BP16);
		for (int y = 0; y < 100; y++)
			for (int x = 0; x < 32; x++)
				m.setValue(x, y, 0, 20 + x / 4 + y / 8);
		// This plane has no zero columns, so the pixel under the pointer always has a disparity to
		// convert.
		m.addElement(new HCameraParameter(0, -20, 0, -150, 0, 7, 1000));
		m.writeVoxels(file("all.mi").getPath());
		// Called in this JVM so its window shows up in Frame.getFrames; only a displayable
		// HDisparityShower is taken, which skips frames already disposed.
		new HMain().main(new String[] { "-showXYZ", file("all.mi").getPath() });

		HDisparityShower win = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof HDisparityShower && f.isDisplayable())
				win = (HDisparityShower) f;
		assertNotNull(win);
		try {
			assertEquals("Disparity", win.getTitle());
			Label label = null;
			Component area = null;
			// The Label carries the position text; the component found by class name receives the
			// mouse events.
			for (Component c : win.getComponents())
				if (c instanceof Label)
					label = (Label) c;
				else if (c.getClass().getSimpleName().equals("HVoxelArea"))
					area = c;
			Component a = area;
			// invokeAndWait runs the dispatch on the event thread and returns after the handler
			// ran, so the label can be read right after.
			EventQueue.invokeAndWait(() -> a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_MOVED,
					System.currentTimeMillis(), 0, a.getWidth() / 2, a.getHeight() / 2, 0, false)));
			String text = label.getText();
			// The expected text is (x,y,0)=d, an arrow, then (X,Y,Z,d)= and the values; group 4
			// must equal X, Y and Z each printed as %5.1f.
			Matcher t = Pattern.compile("\\((\\d+),(\\d+),0\\)=(\\d+) \u21d2 \\(X,Y,Z,d\\)=(.*)").matcher(text.trim());
			assertTrue(t.matches(), text);
			int x = Integer.parseInt(t.group(1)), y = Integer.parseInt(t.group(2));
			assertEquals(m.getValue(x, y), Integer.parseInt(t.group(3)));
			HCameraParameter cp = new HCameraParameter(0, -20, 0, -150, 0, 7, 1000);
			HMVector v = HDisparityConverter.convert(x, y, m, cp, HDisparityConverter.cameraMotionMatrices(cp));
			assertEquals(String.format("%5.1f,%5.1f,%5.1f", v.getValue(0), v.getValue(1), v.getValue(2)), t.group(4));
			// a click pins the pixel: its X,Y,Z stay, not those under the pointer (they followed it)
			EventQueue.invokeAndWait(() -> {
				a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_CLICKED, 0, 0, a.getWidth() / 2, a.getHeight() / 2, 1, false));
				a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_MOVED, 0, 0, a.getWidth() / 5, a.getHeight() / 5, 0, false));
			});
			assertEquals("*" + text.trim(), label.getText().trim());
		} finally {
			// Disposing in finally keeps a failed assertion from leaving the window open for later
			// tests.
			win.dispose();
		}
	}

	@Test
	void mdispPrintsASphereForEveryStepThPositiveDisparity() throws Exception {
		File dpc = planeWithCamera();
		// Step 2 samples even x and y: 12 rows of 16 columns minus the zero columns 10 and 24, so
		// 168 positive pixels and 168 output lines.
		run(dpc, file("3d.md"), "-mdisp", "2");
		List<String> rows = Files.readAllLines(file("3d.md").toPath());
		HMappedImage m = plane();
		int n = 0;
		for (int y = 0; y < m.ysize(); y += 2)
			for (int x = 0; x < m.xsize(); x += 2)
				if (m.getValue(x, y) > 0)
					n++;
		assertEquals(n, rows.size());
		HMVector v = HDisparityConverter.convert(0, 0, m, TRUTH, HDisparityConverter.cameraMotionMatrices(TRUTH));
		// The first line is pixel (0,0), converted with TRUTH and written with radius 0.1 and
		// colour white.
		assertEquals(HMDispMacro.toSphereString(v.getValue(0), v.getValue(1), v.getValue(2), 0.1, "white"), rows.get(0));
	}

	@Test
	void mdisp2ReadsTheOptionalRadius() throws Exception {
		File dpc = planeWithCamera();
		// No ignored.mi exists in work, so the run passes only if that argument is never opened; 8
		// and 1200 feed z = B f / d and 0.5 is the radius.
		run(dpc, file("3d.md"), "-mdisp2", "ignored.mi", "8", "1200", "0.5");
		List<String> rows = Files.readAllLines(file("3d.md").toPath());
		// One line per non-zero pixel: 768 pixels minus the 120 in zero columns, 648.
		assertEquals(32 * 24 - 24 * 5, rows.size());
		String[] first = rows.get(0).split(", ");
		// z = B f / d at (0,0), where d = 20
		assertEquals(8 * 1200 / 20.0, Double.parseDouble(first[3]));
		assertEquals("0.5", first[4]);
	}

	// X and Y were (x - xsize/2)*f/z instead of the back-projection (x - xsize/2)*z/f.
	@Test
	void mdisp2BackProjectsWithZOverF() throws Exception {
		plane().writeVoxels(file("disp.mi").getPath());
		run(file("disp.mi"), file("3d.md"), "-mdisp2", "any", "8", "1200");
		// the second row is pixel (1,0): d = 20, z = 8*1200/20 = 480, X = (1 - 16)*480/1200
		String[] row = Files.readAllLines(file("3d.md").toPath()).get(1).split(", ");
		assertEquals(-6.0, Double.parseDouble(row[1]), 1e-9);
	}

	@Test
	void removeOutsideZeroesPointsOutsideTheBox() throws Exception {
		File dpc = planeWithCamera();
		// The six numbers are read as a box from (-1000, -1000, 400) to (1000, 1000, 1000); the
		// expected mask below tests only Z >= 400, taking the other bounds to hold for every pixel
		// of this plane. stderr must report the range.
		String err = run(dpc, file("masked.mi"), "-remove-outside", "-1000", "-1000", "400", "1000", "1000", "1000");
		assertTrue(err.contains("Range3D = "), err);
		HMappedImage in = plane(), out = readMI(file("masked.mi"), null);
		HMMatrix[] rt = HDisparityConverter.cameraMotionMatrices(TRUTH);
		int kept = 0, removed = 0;
		for (int y = 0; y < in.ysize(); y++)
			for (int x = 0; x < in.xsize(); x++)
				if (in.getValue(x, y) > 0) {
					boolean inside = HDisparityConverter.convert(x, y, in, TRUTH, rt).getValue(2) >= 400;
					assertEquals(inside ? in.getValue(x, y) : 0, out.getValue(x, y), "(" + x + "," + y + ")");
					if (inside)
						kept++;
					else
						removed++;
				}
		// Both counts positive proves the box really cuts the plane instead of keeping or removing
		// all of it.
		assertTrue(kept > 0 && removed > 0, kept + " " + removed);
	}

	@Test
	void clearDisparityZeroesTheGivenPixels() throws Exception {
		plane().writeVoxels(file("disp.mi").getPath());
		// The arguments are x, y pairs: (4, 0) holds 21 and must become 0, while (31, 23) lies in
		// a zero column and stays 0.
		run(file("disp.mi"), file("cleared.mi"), "-clear-disparity", "4", "0", "31", "23");
		HMappedImage in = plane(), out = readMI(file("cleared.mi"), null);
		for (int y = 0; y < in.ysize(); y++)
			for (int x = 0; x < in.xsize(); x++) {
				boolean cleared = x == 4 && y == 0 || x == 31 && y == 23;
				assertEquals(cleared ? 0 : in.getValue(x, y), out.getValue(x, y), "(" + x + "," + y + ")");
			}
	}
}
