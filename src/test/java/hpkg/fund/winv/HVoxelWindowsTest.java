/*
 * Drives the voxel display classes on the 64x64x3 BP16 volume from volume(). A frame and a window
 * are moved between slices, and their shown colours are compared with gray(), which maps a stored
 * value as the default setter does. Every value setter is tried on a two-voxel image, and frames
 * are tiled, fed a made-up file drop and closed through their menu. Each test disposes its windows
 * in finally, so a failed assertion leaves none open.
 */
package hpkg.fund.winv;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.mi.HMappedImage;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMacro;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The voxel windows (they need a display: Xvfb in CI). */
class HVoxelWindowsTest {

	/** Slice 0 a ramp along x, slice 1 along y, slice 2 a 16-pixel checkerboard of 0 and 250. */
	static HMappedImage volume() throws Exception {
		// Every value stays in 0..252: both ramps top out at 63*4 = 252, and the checkerboard is 0
		// or 250; e.g. (20,0) lies in cell (1,0), so (1+0)%2*250 = 250, and (20,20) lies in cell
		// (1,1), so 0.
		HMappedImage v = new HMappedImage(64, 64, 3, HConstVoxels.Depth.BP16);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++) {
				v.setValue(x, y, 0, x * 4);
				v.setValue(x, y, 1, y * 4);
				v.setValue(x, y, 2, (x / 16 + y / 16) % 2 * 250);
			}
		return v;
	}

	/** The gray shown for v by the default setter of volume() (range 0..252). */
	static int gray(int v) {
		// Multiplying an 8-bit level by 0x10101 copies it into the red, green and blue bytes, e.g.
		// 0x80 becomes 0x808080.
		return HValueNormalizer.normalizeValue(v, new int[] {0, 252}) * 0x10101;
	}

	// fixZ changed the slice but left the old one on screen.
	@Test
	void frameVoxelsShowsTheSliceItMovesTo() throws Exception {
		HSimpleFrameVoxels f = new HSimpleFrameVoxels(volume(), "frame");
		try {
			assertEquals(64, f.getVoxelArea().getHeight());
			// Slice 0 ramps along x, so (20,0) holds 20*4 = 80.
			assertEquals(gray(80), f.getVoxelArea().getDispValue(20, 0));
			f.fixZ(2);
			assertEquals(2, f.currentZ());
			assertEquals(250, f.getValue(20, 0));
			assertEquals(gray(250), f.getVoxelArea().getDispValue(20, 0));
			assertEquals(gray(0), f.getVoxelArea().getDispValue(20, 20));
		} finally {
			f.dispose();
		}
	}

	@Test
	void winVoxelsMovesThroughSlicesAndSaves(@TempDir Path dir) throws Exception {
		HSimpleWinVoxels w = new HSimpleWinVoxels("win", volume(), 128, 128);
		try {
			// The area takes the 128 asked for in the constructor, not the image's 64.
			assertEquals(128, w.varea.getHeight());
			w.fixZ(1);
			// Slice 1 ramps along y, so (0,16) holds 16*4 = 64.
			assertEquals(gray(64), w.varea.getDispValue(0, 16));
			// Slice 1 is current, yet slice 2 is read back from the file, so the whole volume is
			// written, not only the shown slice.
			w.processOutputFile(dir.toString(), "w.mi");
			HMappedImage saved = new HMappedImage();
			saved.readVoxels(dir.resolve("w.mi").toFile());
			assertEquals(250, saved.getValue(20, 0, 2));
		} finally {
			w.dispose();
		}
	}

	@Test
	void eachSetterMapsValuesForDisplay() throws Exception {
		// Voxel 0 keeps 0 and voxel 1 gets 6300, the two ends of the range mm.
		HMappedImage v = new HMappedImage(2, 1, 1, HConstVoxels.Depth.BP16);
		v.setValue(1, 0, 0, 6300);
		int[] mm = {0, 6300};
		HVoxelArea a = new HVoxelArea(v, new HNormalizedGrayDispValueSetter(mm));
		assertArrayEquals(new int[] {0, 0xffffff}, new int[] {a.getDispValue(0, 0), a.getDispValue(1, 0)});
		a = new HVoxelArea(v, new HPseudoColor2DispValueSetter(mm));
		assertEquals(HVoxelMacro.int2PseudoColor2(255), a.getDispValue(1, 0));
		a = new HVoxelArea(v, new HPseudoColor2ReversedDispValueSetter(mm));
		// The reversed setter gives the bottom value 0 the colour the forward setter gives the
		// top.
		assertEquals(HVoxelMacro.int2PseudoColor2(255), a.getDispValue(0, 0));
		// This setter takes no range, so the expected colour comes from the raw value 6300.
		a = new HVoxelArea(v, new HPseudoColor1DispValueSetter());
		assertEquals(HVoxelMacro.int2PseudoColor(6300), a.getDispValue(1, 0));
		a = new HVoxelArea(v, new HPseudoColor4DispValueSetter(mm));
		assertEquals(HVoxelMacro.int2PseudoColor2(700.0, 0.0, 6300.0), a.getDispValue(1, 0));

		// The duplicator writes through to the image as well as the display; 3150 is half of 6300,
		// so it shows as mid gray 0x808080.
		a = new HVoxelArea(v, new HMemValueDuplicator(new HNormalizedGrayDispValueSetter(mm)));
		a.setValue(0, 0, 3150);
		assertEquals(3150, v.getValue(0, 0, 0));
		assertEquals(0x808080, a.getDispValue(0, 0));
		HMappedImage rgb = new HMappedImage(1, 1, 1, HConstVoxels.Depth.BP32);
		// A BP32 image given no setter gets the direct display setter; with HDirectValueSetter the
		// written colour appears unchanged in both the image and the display.
		a = new HVoxelArea(rgb);
		assertTrue(a.getValueSetter() instanceof HDirectDispValueSetter);
		a.setValueSetter(new HDirectValueSetter());
		a.setValue(0, 0, 0x00ff00);
		assertArrayEquals(new int[] {0x00ff00, 0x00ff00}, new int[] {rgb.getValue(0, 0, 0), a.getDispValue(0, 0)});
	}

	@Test
	void simpleFramesTileOpenDroppedFilesAndClose() throws Exception {
		List<String> opened = new ArrayList<>();
		// This subclass records the file names passed to openFile instead of opening them.
		HSimpleFrameVoxels f1 = new HSimpleFrameVoxels(volume(), "first") {
			@Override
			public void openFile(String d, String f) {
				opened.add(f);
			}
		};
		HSimpleFrameVoxels f2 = new HSimpleFrameVoxels(volume(), "second");
		try {
			f1.setLocation(20, 30);
			// Tiling is not done at once, so the test polls for up to 5 s, in 50 ms sleeps, until
			// f2 sits right of f1.
			long end = System.currentTimeMillis() + 5000;
			while (f2.getX() != 20 + f1.getWidth() && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertEquals(new Point(20 + f1.getWidth(), 30), f2.getLocation());

			File file = new File("dropped.mi");
			// Offers one file as a Java file list; the file itself need not exist.
			Transferable t = new Transferable() {
				public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
				public boolean isDataFlavorSupported(DataFlavor fl) { return fl.equals(DataFlavor.javaFileListFlavor); }
				public Object getTransferData(DataFlavor fl) { return List.of(file); }
			};
			// The event is built on the area's own drop target context, and getTransferable is
			// overridden, so drop reads t.
			f1.drop(new DropTargetDropEvent(f1.getVoxelArea().getDropTarget().getDropTargetContext(), new Point(1, 1), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
				@Override
				public Transferable getTransferable() { return t; }
			});
			// openFile gets the bare name, with no directory.
			assertEquals(List.of("dropped.mi"), opened);

			// The close item is found by its label in the first menu and passed as the event
			// source.
			java.awt.Menu menu = f2.getMenuBar().getMenu(0);
			java.awt.MenuItem close = null;
			for (int i = 0; i < menu.getItemCount(); i++)
				if (menu.getItem(i).getLabel().equals("close"))
					close = menu.getItem(i);
			f2.actionPerformed(new ActionEvent(close, ActionEvent.ACTION_PERFORMED, "close"));
			// Closing both disposes the frame and marks it unavailable.
			assertFalse(f2.isDisplayable());
			assertFalse(f2.isAvailable());
		} finally {
			f1.dispose();
			f2.dispose();
		}
	}
}
