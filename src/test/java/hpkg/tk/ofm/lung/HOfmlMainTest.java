/*
 * Runs the ofml launcher as a child JVM with the test's class path, in one temporary folder shared
 * by all tests. The setup writes three synthetic CT cases with their index CSVs, then runs -o1 and
 * -o2 once and keeps their stderr. Later tests read the voxel images and data files those runs
 * leave, and start -o3, -o4, -through and -disp from data1.dat or data2.dat. The tests therefore
 * depend on the setup having run. A nonzero exit of any child fails the calling test, with the
 * child's stderr as the message.
 */
package hpkg.tk.ofm.lung;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.mi.HMappedImage;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.tk.Stdlib.HVoxelIsotropizer;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each ofml operation, started as the README's `java -cp $CP ofml ...` starts it, in a folder holding
 * three synthetic CT cases. -o1 and -o2 run once for all tests; their outputs feed the later steps.
 */
class HOfmlMainTest {

	/**
	 * Each belief vector is written as one image per suffix. Case images, average and eigen
	 * images, and -disp output are all checked under every suffix.
	 */
	static final String[] SUFFIXES = { "_o1", "_o2", "_o3", "_o4", "_o5", "_o3_lw__z_", "_o3_lw__a_",
			"_o2_lbv_r_", "_o1_lca_r_" };

	/**
	 * The folder is static so that the static setup and every test see the same files.
	 */
	@TempDir
	static Path work;

	/**
	 * The stderr of the two shared runs, which later tests search for progress lines and
	 * eigenvalues.
	 */
	static String o1Err, o2Err;

	/** Runs the launcher in its own JVM in work; returns {stdout, stderr}. */
	static String[] run(File in, String... args) throws Exception {
		String[] cmd = new String[4 + args.length];
		// The child uses the same Java installation and class path as the test JVM, so it finds
		// ofml and the same library classes.
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "ofml";
		System.arraycopy(args, 0, cmd, 4, args.length);
		// The working directory is set so that relative names such as ct.fcsv and data1.dat
		// resolve inside the shared folder.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(work.toFile());
		// Only -through and -disp get a file on standard input here.
		if (in != null)
			pb.redirectInput(in);
		// Each run overwrites out.txt and err.txt, so the outputs are read back before the next
		// run starts.
		File out = file("out.txt"), err = file("err.txt");
		pb.redirectOutput(out).redirectError(err);
		// The call blocks until the child exits. A nonzero exit code fails the test with the
		// child's stderr.
		int rc = pb.start().waitFor();
		String errText = Files.readString(err.toPath());
		assertEquals(0, rc, errText);
		return new String[] { Files.readString(out.toPath()), errText };
	}

	static File file(String name) {
		return work.resolve(name).toFile();
	}

	/**
	 * Case c: two ellipsoid lungs in 40x28x40, CT -850 inside and 40 outside, a vessel rod along z in
	 * each lung and a nodule listed in cancer.fcsv. Case 1 holds its spacing (element 2010); the
	 * others take it from cancer.fcsv.
	 */
	@BeforeAll
	static void makeCasesAndRunO1O2() throws Exception {
		// ct.fcsv maps each index to an image and mask pair. cancer.fcsv gives each case a nodule
		// position, a diameter of 4.5 and spacings of 0.7 and 1.4.
		try (PrintWriter ct = new PrintWriter(file("ct.fcsv"));
				PrintWriter ca = new PrintWriter(file("cancer.fcsv"))) {
			ct.println("index,lung-org_iso,lung-mask_iso");
			ca.println("id,x,y,z,eq diam,pixel_width,slice_thickness");
			for (int c = 0; c < 3; c++) {
				HMappedImage org = new HMappedImage(40, 28, 40, HConstVoxels.Depth.BP16);
				HMappedImage msk = new HMappedImage(40, 28, 40, HConstVoxels.Depth.BP8);
				for (int z = 0; z < 40; z++)
					for (int y = 0; y < 28; y++)
						for (int x = 0; x < 40; x++) {
							int v = 40;
							// The loop runs twice, for lung centres x=11 and x=29.
							for (int cx = 11; cx <= 29; cx += 18) {
								// The semi-axes are 8.5 in x, 11−c in y (11, 10, 9) and 17 in z,
								// about the centre (cx, 14, 20). The three cases therefore differ
								// in lung height.
								double dx = (x - cx) / 8.5, dy = (y - 14) / (11.0 - c), dz = (z - 20) / 17.0;
								// The rod is a disc of squared radius 2+c around (cx, 14+c) that
								// runs along all z. Inside a lung it takes CT 30, so it grows and
								// shifts with c.
								boolean rod = (x - cx) * (x - cx) + (y - 14 - c) * (y - 14 - c) <= 2 + c;
								if (dx * dx + dy * dy + dz * dz <= 1) {
									msk.setValue(x, y, z, 1);
									v = rod ? 30 : -850;
								}
							}
							org.setValue(x, y, z, v);
						}
				String id = "case00" + (c + 1);
				if (c == 0)
					org.addElement(new HVoxelIsotropizer(0.7, 0.7, 0.7));
				org.writeVoxels(file(id + "_org_iso.mi").getPath());
				msk.writeVoxels(file(id + "_mask_iso.mi").getPath());
				ct.println(c + "," + id + "_org_iso.mi," + id + "_mask_iso.mi");
				// Nodule x is 12+c and z is 12+2c. For example, c=2 puts it at (14,14,16).
				ca.println(id + "," + (12 + c) + ",14," + (12 + 2 * c) + ",4.5,0.7,1.4");
			}
		}
		// -o1 is given by its full name and -o2 by a prefix of its name.
		o1Err = run(null, "-o1-convert-images-to-belief-vectors", "ct.fcsv", "cancer.fcsv", "data1.dat")[1];
		o2Err = run(null, "-o2", "data1.dat", "data2.dat")[1];
	}

	static int[] voxels(String name) throws Exception {
		HMappedImage m = new HMappedImage();
		m.readVoxels(file(name).getPath());
		// The image is flattened with x fastest, then y, then z, so two images compare element by
		// element only when their sizes match.
		int[] v = new int[m.xsize() * m.ysize() * m.zsize()];
		for (int z = 0, i = 0; z < m.zsize(); z++)
			for (int y = 0; y < m.ysize(); y++)
				for (int x = 0; x < m.xsize(); x++)
					v[i++] = m.getValue(x, y, z);
		return v;
	}

	@Test
	void helpListsTheOperations() throws Exception {
		for (String h : new String[] { "-h", "-help" }) {
			String out = run(null, h)[0];
			assertTrue(out.contains("CommandName : ofml"), out);
			for (String op : new String[] { "-o1-convert-images-to-belief-vectors", "-o2-cal-eigen-vectors",
					"-o3-transform-eigen-space", "-o4-evaluate-eigen-space", "-init", "-through", "-disp",
					"-test-dummy-ebv" })
				assertTrue(out.contains(op), op);
		}
	}

	@Test
	void o1WritesOneBeliefPerCellAndTheData() throws Exception {
		assertTrue(o1Err.contains("○ Trimming") && o1Err.contains("○ Converting"), o1Err);
		// Reading data1.dat back must give one belief vector per case.
		HObjLine<HMVector> bvs = HLungData.read(file("data1.dat").getPath()).bvPro.getBeliefVectors();
		assertEquals(3, bvs.size());
		for (int c = 0; c < 3; c++) {
			assertNotNull(bvs.get(c));
			for (String s : SUFFIXES)
				assertTrue(file("bv" + c + s + ".mi").exists(), "bv" + c + s);
			// Classes 1-5 share each cell's single belief of 1000.
			int[] sum = new int[20 * 10 * 20];
			for (int k = 1; k <= 5; k++) {
				int[] v = voxels("bv" + c + "_o" + k + ".mi");
				for (int i = 0; i < sum.length; i++)
					sum[i] += v[i];
			}
			// Every cell must hold exactly 1000 in total over the five class images.
			for (int s : sum)
				assertEquals(1000, s);
			// The one nodule cell, radius 4.5/2 taken as the template 2.
			int[] cancer = voxels("bv" + c + "_o1.mi"), radius = voxels("bv" + c + "_o1_lca_r_.mi");
			// Exactly one cell holds the nodule class at full belief. Exactly one cell of the
			// radius image is nonzero, and its value is 2.
			assertEquals(1, Arrays.stream(cancer).filter(v -> v == 1000).count());
			assertEquals(1, Arrays.stream(radius).filter(v -> v != 0).count());
			assertEquals(2, Arrays.stream(radius).max().getAsInt());
			for (int k = 2; k <= 5; k++) {
				// k is copied to a final local so the lambda can capture it.
				final int kk = k;
				assertTrue(Arrays.stream(voxels("bv" + c + "_o" + k + ".mi")).anyMatch(v -> v == 1000), "class " + kk);
			}
		}
	}

	@Test
	void o2GivesTheAverageAndAnEigenBasisOfTheDeviations() throws Exception {
		HLungData d = HLungData.read(file("data2.dat").getPath());
		HObjLine<HMVector> bvs = d.bvPro.getBeliefVectors();
		HMVector av = d.ebvCal.getAverageBeliefVector();
		HObjLine<HMVector> ev = d.ebvCal.getEigenBeliefVectors();
		int n = av.size();
		double[][] dev = new double[3][n];
		for (int i = 0; i < n; i++) {
			// Each slot of the average must equal the plain mean of the three cases within 1e-6.
			double mean = (bvs.get(0).getValue(i) + bvs.get(1).getValue(i) + bvs.get(2).getValue(i)) / 3;
			assertEquals(mean, av.getValue(i), 1e-6);
			for (int c = 0; c < 3; c++)
				dev[c][i] = bvs.get(c).getValue(i) - mean;
		}
		// Three cases span two directions: e0 and e1 are orthonormal and hold every deviation.
		double[] e0 = new double[n], e1 = new double[n];
		for (int i = 0; i < n; i++) {
			e0[i] = ev.get(0).getValue(i);
			e1[i] = ev.get(1).getValue(i);
		}
		assertEquals(1, dot(e0, e0), 1e-4);
		assertEquals(1, dot(e1, e1), 1e-4);
		assertEquals(0, dot(e0, e1), 1e-4);
		// If the squared length of a deviation equals the sum of its squared projections on e0 and
		// e1, the deviation lies in their span. The tolerance is 1e-3 relative.
		for (double[] v : dev) {
			double a = dot(v, e0), b = dot(v, e1);
			assertEquals(dot(v, v), a * a + b * b, 1e-3 * dot(v, v));
		}
		// Eigenvalues come largest first, and the third is 0.
		Matcher m = Pattern.compile("ev = (\\S+)").matcher(o2Err);
		double[] ew = new double[3];
		for (int i = 0; i < 3; i++) {
			assertTrue(m.find(), o2Err);
			ew[i] = Double.parseDouble(m.group(1));
		}
		assertTrue(ew[0] >= ew[1] && ew[1] > 0, o2Err);
		assertEquals(0, ew[2], 1e-3);
		// -o2 writes the average image and three eigen images under every suffix.
		for (String s : SUFFIXES)
			for (String p : new String[] { "bva", "bve0", "bve1", "bve2" })
				assertTrue(file(p + s + ".mi").exists(), p + s);
	}

	@Test
	void o3AtTheOriginIsTheAverageAndMovesAlongTheEigenVectors() throws Exception {
		// At coordinate 0, every transformed image must equal the average image of the same
		// suffix.
		assertTrue(run(null, "-o3", "data2.dat", "0")[1].contains(">>> bv_te_0.0*.mi are written <<<"));
		for (String s : SUFFIXES)
			assertArrayEquals(voxels("bva" + s + ".mi"), voxels("bv_te_0.0" + s + ".mi"), s);
		// Two coordinates give the file name bv_te_0.5_-1.0. Moving along the eigen vectors must
		// change the _o3 image from the average.
		assertTrue(run(null, "-o3-transform-eigen-space", "data2.dat", "0.5", "-1")[1]
				.contains(">>> bv_te_0.5_-1.0*.mi are written <<<"));
		assertFalse(Arrays.equals(voxels("bva_o3.mi"), voxels("bv_te_0.5_-1.0_o3.mi")));
	}

	@Test
	void o4EvaluatesEachCaseAgainstTheOthers() throws Exception {
		String err = run(null, "-o4-evaluate-eigen-space", "data2.dat", "data3.dat")[1];
		for (int c = 0; c < 3; c++)
			assertTrue(err.contains("> " + c + "番目の確信度ベクトルを評価中 <"), err);
		HLungData d = HLungData.read(file("data3.dat").getPath());
		assertNotNull(d.esEvl);
		HObjLine<HMVector> bvs = d.bvPro.getBeliefVectors();
		// In the text of data3.dat, the energyValuesLOO row holds a count of 3 and then one value
		// per case. Group c+1 belongs to case c.
		Matcher m = Pattern.compile("energyValuesLOO,3,([^,]+),([^,]+),([^,]+),")
				.matcher(Files.readString(file("data3.dat").toPath()));
		assertTrue(m.find());
		for (int c = 0; c < 3; c++) {
			// The best point of the others' eigen space is nearer than their average alone.
			HMVector a = bvs.get((c + 1) % 3), b = bvs.get((c + 2) % 3), v = bvs.get(c);
			double atMean = 0;
			for (int i = 0; i < v.size(); i++)
				atMean += Math.abs(v.getValue(i) - (a.getValue(i) + b.getValue(i)) / 2);
			atMean /= v.size();
			double e = Double.parseDouble(m.group(c + 1));
			assertTrue(e > 0 && e < atMean, e + " vs " + atMean);
		}
	}

	@Test
	void initThroughAndDispWorkOnTheStandardStreams() throws Exception {
		String init = run(null, "-init")[0];
		// -init prints a default HLungData text on stdout, recognised by its opening fields, a
		// default vessel radius maximum of 3.5 and the command name.
		assertTrue(init.startsWith("1,26,hpkg.tk.ofm.lung.HLungData,"), init);
		assertTrue(init.contains("lungBloodVesselRadiusMax,3.5,") && init.contains("ofml -init"), init);
		// -through must copy data1.dat from stdin to stdout unchanged.
		String through = run(file("data1.dat"), "-through")[0];
		assertEquals(Files.readString(file("data1.dat").toPath()), through);
		run(file("data1.dat"), "-disp");
		// The oi images written by -disp must equal case 0's belief images under every suffix.
		for (String s : SUFFIXES)
			assertArrayEquals(voxels("bv0" + s + ".mi"), voxels("oi" + s + ".mi"), s);
	}

	@Test
	void dummyEbvFindsTheFourEigenvaluesOfItsSamples() throws Exception {
		String out = run(null, "-test-dummy-ebv")[0];
		String[] lines = out.split("\\R");
		// The eigenvalues are on the line after the marker line, separated by commas.
		int at = Arrays.asList(lines).indexOf("固有値");
		assertTrue(at >= 0, out);
		double[] ew = Arrays.stream(lines[at + 1].split(",")).mapToDouble(Double::parseDouble).toArray();
		// The ten one-hot samples over 5 positions have the covariance eigenvalues 4/9 (four times) and 0.
		assertEquals(5, ew.length);
		for (int i = 0; i < 4; i++)
			assertEquals(4.0 / 9, ew[i], 1e-6);
		assertEquals(0, ew[4], 1e-6);
	}

	/**
	 * The sum runs over a's length, so b must be at least as long as a.
	 */
	static double dot(double[] a, double[] b) {
		double s = 0;
		for (int i = 0; i < a.length; i++)
			s += a[i] * b[i];
		return s;
	}
}
