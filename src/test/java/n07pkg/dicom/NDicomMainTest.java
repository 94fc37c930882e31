/*
 * Tests NDicomMain by running it as a separate process on a small DICOM tree and checking the
 * gzipped MI files and the nodule.csv it leaves in a temporary working directory. It also reads
 * DICOM tags back from an MI that is written within the test process.
 */
package n07pkg.dicom;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.uimg.HUniversalImage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** NDicomMain: DICOM tree -> MI, LIDC XML -> nodule.csv; the tag CSV lookup after a round trip. */
class NDicomMainTest {

	// tree/case1: s1.dcm (instance 2, slice location -12.5), s2.dcm (instance 1, -10.0), ann.xml
	static final File TREE = new File("src/test/resources/n07pkg/dicom/tree");

	/**
	 * A fresh directory for each test; run() makes it the child's working directory, so the output
	 * files of one test never mix with those of another.
	 */
	@TempDir
	Path work;

	/** Runs the program as its start command does, in its own JVM with the working directory work. */
	private String run(String... args) throws Exception {
		String[] cmd = new String[4 + args.length];
		// Uses the same Java executable and class path as the test JVM, so the child process sees
		// the compiled program and its libraries.
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = NDicomMain.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Standard error is merged into the output so that a failure's stack trace shows in the
		// assertion message.
		Process p = new ProcessBuilder(cmd).directory(work.toFile()).redirectErrorStream(true).start();
		// Reads the output to its end before waitFor, so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	@Test
	void treeBecomesOneMiPerSeries() throws Exception {
		String log = run(TREE.getAbsolutePath(), "pre");
		assertFalse(log.contains("Exception"), log);
		// The output name is the prefix, a three-digit series counter and the series UID.
		String mi = work.resolve("pre001_1.2.826.9.1.mi.gz").toString();
		HUniversalImage img = new HUniversalImage();
		img.readVoxels(mi);
		assertArrayEquals(new int[] { 3, 2, 2 }, new int[] { img.xsize(), img.ysize(), img.zsize() });
		// instance 1 (s2.dcm: 10..15) first, rescale -1000 applied
		assertEquals(-990, img.getValue(0, 0, 0));
		assertEquals(-985, img.getValue(2, 1, 0));
		// z=1 holds the other file, s1.dcm, which has instance number 2.
		assertEquals(-980, img.getValue(0, 0, 1));
		HCsv tags = NDicomMI.getDicomTag(mi);
		assertEquals("s2.dcm", tags.get(0, 1));
		assertEquals("Series Instance UID", tags.get(4, 3));
	}

	@Test
	void subfolderOfAFolderWithDicomFilesIsConvertedToo() throws Exception {
		Path nested = work.resolve("t/a/zz");
		Files.createDirectories(nested);
		for (String f : new String[] { "s1.dcm", "s2.dcm" }) {
			// Each file is copied into both a and its subfolder zz, which gives two folders
			// holding the same series.
			Files.copy(new File(TREE, "case1/" + f).toPath(), nested.getParent().resolve(f));
			Files.copy(new File(TREE, "case1/" + f).toPath(), nested.resolve(f));
		}
		run(work.resolve("t").toString(), "pre");
		// A 002 counter means a second series was written, so the nested folder was converted as
		// well as its parent.
		assertTrue(Files.exists(work.resolve("pre002_1.2.826.9.1.mi.gz")));
	}

	@Test
	void lidcWritesNoduleOutlinePoints() throws Exception {
		run(TREE.getAbsolutePath(), "LIDC");
		assertTrue(Files.exists(work.resolve("LIDC001_1.2.826.9.1.mi.gz")));
		// slice indices come from |z|: -12.5 -> 1, 10.0 -> 0
		assertEquals(List.of("series,session,nodule,z,x,y",
				"LIDC001_1.2.826.9.1,1,N1,1,1,0",
				"LIDC001_1.2.826.9.1,1,N1,1,2,1",
				"LIDC001_1.2.826.9.1,2,N2,0,0,1"),
				Files.readAllLines(work.resolve("nodule.csv")));
	}

	@Test
	void csvValueFoundAfterMiRoundTrip() throws Exception {
		HMappedImage mi = new NDicomMI("x").readDicom(new File(TREE, "case1").getPath());
		String file = work.resolve("x.mi.gz").toString();
		mi.writeGZippedVoxels(file);
		HCsv tags = NDicomMI.getDicomTag(file);
		// In DICOM, 0028,0030 is Pixel Spacing and 0028,0010 is Rows; getCsvValue returns their
		// numbers as doubles.
		assertEquals(0.5, NDicomMI.getCsvValue(tags, "0028", "0030"));
		assertEquals(2.0, NDicomMI.getCsvValue(tags, "0028", "0010"));
	}
}
