/*
 * Checks three rules behind iview's jobs. The help options print to stderr and exit with zero;
 * mark colours in a CSV table are parsed as hex; and the file name picks the writer. The display
 * writers save one slice of display values, while save2File saves the clipped memory buffer at
 * full depth.
 */
package hpkg.tk.iview;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.bbox.HBBox2i;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.uimg.HUniversalImage;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.winv.HVoxelArea;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules iview's jobs rest on: the help options, the mark colour, the writer chosen by the name. */
class IViewRulesTest {

	@TempDir
	Path dir;

	@AfterEach
	void closeAll() throws Exception {
		IViewJobsTest.reset();
	}

	@Test
	void helpAndVersionPrintTheHelpOnStderrAndEndWithZero() throws Exception {
		for (String opt : new String[] { "-h", "-version" }) {
			File out = dir.resolve("out").toFile(), err = dir.resolve("err").toFile();
			// The file argument is never opened: the help option ends the run first.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), "iview", opt, "never-read.pgm").redirectOutput(out)
					.redirectError(err).start();
			assertEquals(0, p.waitFor(), opt);
			assertEquals(0, out.length(), opt);
			// The help goes to stderr only, so the stdout file stays empty.
			assertTrue(Files.readString(err.toPath()).contains("iview.jar [-u] [-signedType +1|0|-1]"), opt);
		}
	}

	@Test
	void everyHexColourOfTheMarkTableIsReadAsHex() throws Exception {
		// "12d" has fewer than six digits and must still read as hex, 0x12d = 301.
		String[] colours = { "808080", "000000", "010101", "00e500", "12d", "0000ff" };
		StringBuilder csv = new StringBuilder("# marks\nid,x,y,z,mark_color,mark_type,mark_size\n\n");
		for (String c : colours)
			csv.append("m, 1, 1, 0, ").append(c).append(", circle, 1\n");
		Files.writeString(dir.resolve("m.csv"), csv);
		HIViewWindow w = new HIViewWindow(new HVoxelArea(new HMappedImage(4, 4, 1, HConstVoxels.Depth.BP8)), "m",
				null, null, null, false, HIViewWindow.readMarkCsv(dir.resolve("m.csv").toString()));
		HObjLine<IVMark> marks = w.extractIVMark();
		assertEquals(colours.length, marks.size());
		for (int i = 0; i < colours.length; i++)
			assertEquals(Integer.parseInt(colours[i], 16), marks.get(i).color, colours[i]);

		// a feature table without mark_color reads as it is
		Files.writeString(dir.resolve("f.fcsv"), "id,x,y,z,eq diam\nm,1,2,0,8.5\n");
		// A table without mark_color still gives back its own column, read by name as 8.5.
		assertEquals(8.5, HIViewWindow.readMarkCsv(dir.resolve("f.fcsv").toString()).getDouble(1, "eq diam"));
	}

	@Test
	void theNameChoosesTheWriterOfTheDisplayAndTheMemoryBuffer() throws Exception {
		HMappedImage img = new HMappedImage(5, 4, 2, HConstVoxels.Depth.BP16);
		for (int z = 0; z < 2; z++)
			for (int y = 0; y < 4; y++)
				for (int x = 0; x < 5; x++)
					img.setValue(x, y, z, 1000 * z + 10 * y + x);
		HIViewWindow w = new HIViewWindow(img, "s");
		String d = dir.toString();
		// The displayed RGB at (4,3) is masked to 24 bits. Each writer below must store this
		// value, not the voxel 34, in a single 5 x 4 slice.
		int disp = w.varea.getDispValue(4, 3) & 0xffffff;
		for (String ext : new String[] { "mi", "mi.gz", "bmp", "pgm", "ppm", "parl", "cvl" }) {
			IViewJobsTest.onEdt(() -> w.saveFile(d, "d." + ext));
			HUniversalImage u = read("d." + ext);
			assertEquals(5 * 4 * 1, u.xsize() * u.ysize() * u.zsize(), ext);
			assertEquals(disp, u.getValue(4, 3, 0), ext);
		}
		// Palette and lossy formats may change colours, so only the width is checked.
		for (String ext : new String[] { "gif", "jpg" }) { // palette and lossy
			IViewJobsTest.onEdt(() -> w.saveFile(d, "d." + ext));
			assertEquals(5, read("d." + ext).xsize(), ext);
		}
		IViewJobsTest.onEdt(() -> w.saveFile(d, "d_raw"));
		// The written name carries the sizes 5, 4 and 1.
		assertEquals(disp, read("d_raw_5_4_1_I_BE_0.raw").getValue(4, 3, 0), "a name ending in raw is a named raw");

		IViewJobsTest.onEdt(() -> {
			w.varea.setClipBox(new HBBox2i(1, 1, 3, 2));
			// save2File writes the memory buffer, so depth and every slice are kept, cut to the
			// clip box.
			w.save2File(d, "m.mi");
		});
		HUniversalImage m = read("m.mi");
		assertArrayEquals(new int[] { 3, 2, 2 }, new int[] { m.xsize(), m.ysize(), m.zsize() }, "the clip box, every slice");
		assertEquals(HConstVoxels.Depth.BP16, m.depth());
		// Voxel (2,1,1) of the clip comes from source (1+2, 1+1, 1), which holds 1000*1 + 10*2 + 3
		// = 1023.
		assertEquals(1000 + 20 + 3, m.getValue(2, 1, 1));
	}

	private HUniversalImage read(String name) throws Exception {
		HUniversalImage u = new HUniversalImage();
		// readVoxels returns 1 when the file was read.
		assertEquals(1, u.readVoxels(dir.resolve(name).toString()), name);
		return u;
	}
}
