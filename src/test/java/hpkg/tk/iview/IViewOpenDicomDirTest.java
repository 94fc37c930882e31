package hpkg.tk.iview;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;

import org.junit.jupiter.api.Test;

/** iview file -> open with a directory (the dialog returns no file name) reads it as a DICOM series. */
class IViewOpenDicomDirTest {

	@Test
	void openDirectoryShowsSeries() throws Exception {
		// The default window serves as the one whose open is used.
		HMain.main(new String[0], null);
		HIViewWindow first = find("iview@IIP");
		String dir = new File("src/test/resources/n07pkg/dicom/tree/case1").getAbsolutePath();
		// A null file name makes openFile read the directory as a series.
		EventQueue.invokeAndWait(() -> first.openFile(dir, null));
		HIViewWindow w = find(dir);
		try {
			assertArrayEquals(new int[] { 3, 2, 2 }, new int[] { w.xsize(), w.ysize(), w.zsize() });
			// slices in Instance Number order, Rescale Intercept -1000 applied
			assertEquals(-990, w.getValue(0, 0, 0));
			assertEquals(-975, w.getValue(2, 1, 1));
		} finally {
			// This class has no reset, so both windows are disposed here.
			w.dispose();
			first.dispose();
		}
	}

	private static HIViewWindow find(String titleEnd) {
		for (Frame f : Frame.getFrames())
			if (f instanceof HIViewWindow && f.isDisplayable() && f.getTitle().endsWith(titleEnd))
				return (HIViewWindow) f;
		fail("no window " + titleEnd);
		return null;
	}
}
