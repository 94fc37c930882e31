/*
 * Starts iview through HMain.main in this JVM and drives its windows by calling their own action,
 * adjustment, key and mouse handlers on the AWT event thread, then checks image values, display
 * values and window sizes. Frames and HMain's global settings outlive a test, so reset runs both
 * before and after each test. gray8 and volume write the test images into the temporary directory,
 * and window, frame, item and textOf find what each step opened by its title or label. Ending the
 * program ends the JVM, so the quit and last-close checks run in a child JVM and are judged by its
 * output and exit code.
 */
package hpkg.tk.iview;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.debug.HDebug;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.sframe.HSimpleFrame;
import hpkg.fund.uimg.HUniversalImage;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMacro;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** iview's jobs, through HMain and the windows' own handlers, on images made here (AWT, Xvfb in CI). */
class IViewJobsTest {

	@TempDir
	Path dir;

	@BeforeEach
	@AfterEach
	void closeAll() throws Exception {
		reset();
	}

	/** Closes every window and puts back what HMain sets for the whole program. */
	static void reset() throws Exception {
		// Closing and disposing frames is done on the event thread.
		onEdt(() -> {
			// without window listeners, closing the last window does not end the JVM
			for (Frame f : Frame.getFrames())
				for (WindowListener l : f.getWindowListeners())
					f.removeWindowListener(l);
			// closeAllFrames closes HSimpleFrame's windows, and the loop then disposes any frame
			// that remains.
			HSimpleFrame.closeAllFrames();
			for (Frame f : Frame.getFrames())
				f.dispose();
		});
		// Edit mode and the exception treatment are global, so they go back to plain values for
		// the next test.
		HIViewWindow.setEditMode(false);
		HDebug.exceptionTreater(HDebug.ET_PRINTING_STACK_TRACE);
	}

	@Test
	void optionsSetSignRangeSizeSuffixAndEditMode() throws Exception {
		String img = gray8(60, 40).toString();
		// With -suffix the name is given without its extension and the window title ends without
		// it; the pixel at (10,5) holds 4 * 10 + 5 = 45.
		HMain.main(new String[] { "-suffix", "pgm", img.replace(".pgm", "") }, null);
		assertEquals(4 * 10 + 5, window(img.replace(".pgm", "")).getValue(10, 5, 0));
		// The pixel at (50,30) holds 230, which read as a signed byte is -26; it only comes back
		// signed if -signedType is applied after -u.
		HMain.main(new String[] { "-u", "-signedType", "-1", "-ws", "120", "90", "-wp", "30", "40", img }, null);
		HIViewWindow w = window(img);
		assertEquals((byte) (4 * 50 + 30), w.getValue(50, 30, 0), "-signedType is read after -u");
		HIViewWindow ws = w;
		// w is assigned again later, so the lambdas capture the copy ws, which stays effectively
		// final.
		settles(120, () -> ws.varea.getWidth(), "-ws");
		settles(30, () -> ws.getX(), "-wp");
		// With the range 100 to 150, the pixel at (5,5), value 25, shows as 0, and the one at
		// (45,5), value 185, shows as 255.
		HMain.main(new String[] { "-r", "100", "150", "-editON", img }, null);
		w = window(img);
		assertEquals(0, w.varea.getDispValue(5, 5) & 0xff, "value 25 is below the range");
		assertEquals(0xff, w.varea.getDispValue(45, 5) & 0xff, "value 185 is above the range");
		assertNotNull(item(w, "image process"));
		// With no arguments a default window opens, 8-bit and 100 wide.
		HMain.main(new String[0], null);
		w = window("iview@IIP");
		assertEquals(HConstVoxels.Depth.BP8, w.depth());
		assertEquals(100, w.xsize());
	}

	@Test
	void opensEveryFormatFromTheCommandLineAndTheOpenDialog() throws Exception {
		List<String> names = new ArrayList<>();
		BufferedImage rgb = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		rgb.setRGB(3, 2, 0x102030);
		for (String e : new String[] { "png", "gif", "bmp" }) {
			ImageIO.write(rgb, e, dir.resolve("c." + e).toFile());
			names.add("c." + e);
		}
		// The ASCII P3 file's first pixel is 16, 32, 48, which is the colour 0x10, 0x20, 0x30
		// checked below.
		Files.write(dir.resolve("p3.ppm"), "P3 2 1 255 16 32 48 0 0 0".getBytes());
		Files.write(dir.resolve("p6.ppm"), new byte[] { 'P', '6', ' ', '1', ' ', '1', ' ', '2', '5', '5', ' ', 16, 32, 48 });
		// A 2x1 grey image with the values 7 and 9.
		Files.write(dir.resolve("p2.pgm"), "P2 2 1 255 7 9".getBytes());
		Files.write(dir.resolve("p5.pgm"), new byte[] { 'P', '5', ' ', '2', ' ', '1', ' ', '2', '5', '5', ' ', 7, 9 });
		HMappedImage mi = new HMappedImage(4, 3, 2, HConstVoxels.Depth.BP16);
		mi.setValue(3, 2, 1, 1234);
		mi.writeVoxels(dir.resolve("v.mi").toString());
		mi.writeGZippedVoxels(dir.resolve("v.mi.gz").toString());
		// The three hand-written volume files that follow each hold 1234 at (1,0,0), as checked
		// below.
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(dir.resolve("v.parl").toFile()))) {
			o.writeBytes("PaRLif00");
			for (int v : new int[] { 2, 2, 1, 1, 0x301, 0, 0, 0 })
				o.writeInt(v);
			o.writeShort(5);
			o.writeShort(1234);
		}
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(dir.resolve("v.cvl").toFile()))) {
			o.writeInt(0x80005B54);
			for (int v : new int[] { 0, 4, 2, 1, 1, 1, 2, 1, 16, 0, 16, 16, 16, 0, 5, 1234 })
				o.writeShort(v);
		}
		Files.write(dir.resolve("v_2_1_1_S_LE_2.raw"), new byte[] { 0, 0, 5, 0, (byte) 0xd2, 4 });
		names.addAll(List.of("p3.ppm", "p6.ppm", "p2.pgm", "p5.pgm", "v.mi", "v.mi.gz", "v.parl", "v.cvl", "v_2_1_1_S_LE_2.raw"));
		List<String> paths = new ArrayList<>();
		for (String n : names)
			paths.add(dir.resolve(n).toString());
		// All files open in one call, one window each.
		HMain.main(paths.toArray(new String[0]), null);

		int color = HVoxelMacro.rgb2int(0x10, 0x20, 0x30);
		for (String e : new String[] { "png", "gif", "bmp" })
			assertEquals(color, window("c." + e).getValue(3, 2, 0), e);
		assertEquals(color, window("p3.ppm").getValue(0, 0, 0));
		assertEquals(color, window("p6.ppm").getValue(0, 0, 0));
		assertEquals(9, window("p2.pgm").getValue(1, 0, 0));
		// An 8x6 picture shown 100 high is 100 * 8 / 6 = 133 wide.
		settles(133, () -> window("c.png").varea.getWidth(), "a small image is shown 100 high, in its ratio");
		assertEquals(9, window("p5.pgm").getValue(1, 0, 0));
		assertEquals(1234, window("v.mi").getValue(3, 2, 1));
		assertEquals(1234, window("v.mi.gz").getValue(3, 2, 1));
		for (String n : new String[] { "v.parl", "v.cvl", "v_2_1_1_S_LE_2.raw" })
			assertEquals(1234, window(n).getValue(1, 0, 0), n);

		// what the open dialog hands on; a drop opens each file the same way
		HIViewWindow any = window("v.mi");
		// openFile takes the directory and the file name apart, as the dialog hands them on; the
		// new window's title then ends with the full path.
		onEdt(() -> any.openFile(dir.toString(), "p5.pgm"));
		assertEquals(7, window(dir + "/p5.pgm").getValue(0, 0, 0));
	}

	@Test
	void opensAVideoFrameByFrameThroughTheGrabber() throws Exception {
		// a Motion-JPEG AVI: RIFF "AVI " holding LIST movi with one "00dc" JPEG chunk a frame
		java.io.ByteArrayOutputStream movi = new java.io.ByteArrayOutputStream();
		movi.write("movi".getBytes());
		for (int i = 0; i < 3; i++) {
			BufferedImage im = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 16; x++)
				for (int y = 0; y < 8; y++)
					im.setRGB(x, y, (80 * i + 40) << 16);
			java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
			ImageIO.write(im, "jpg", jpg);
			movi.write(riff("00dc", jpg.toByteArray()));
		}
		java.io.ByteArrayOutputStream avi = new java.io.ByteArrayOutputStream();
		avi.write("AVI ".getBytes());
		avi.write(riff("LIST", movi.toByteArray()));
		Files.write(dir.resolve("v.avi"), riff("RIFF", avi.toByteArray()));
		HMain.main(new String[] { dir.resolve("v.avi").toString() }, null);
		HIViewWindow w = window("v.avi");
		assertEquals(3, w.zsize());
		for (int z = 0; z < 3; z++)
			assertEquals(80 * z + 40, HVoxelMacro.int2red(w.getValue(8, 4, z)), 4, "frame " + z);
	}

	private static byte[] riff(String id, byte[] data) {
		// A chunk is the 4-byte id, the data length as a little-endian int, the data, and one zero
		// pad byte when the length is odd; the order change affects only the length, since byte
		// arrays are put as they are.
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(8 + data.length + (data.length & 1));
		b.put(id.getBytes()).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(data.length).put(data);
		return b.array();
	}

	@Test
	void marksAreDrawnAndMiddleClickShowsTheirFields() throws Exception {
		Path csv = dir.resolve("m.csv");
		Files.writeString(csv, "id,x,y,z,mark_color,mark_type,mark_size,note\n"
				+ "img,10,10,0,808080,cross,2,grey\nimg,30,20,0,000000,circle,3,black\n");
		// The area is set to 40x30, the size of the image.
		HMain.main(new String[] { "-ws", "40", "30", gray8(40, 30).toString(), csv.toString() }, null);
		HIViewWindow w = window("img.pgm");
		settles(40, () -> w.varea.getWidth(), "-ws");
		fire(w, "markOff");
		assertEquals("markOn", item(w, "markOn").getLabel());
		// The samples are taken 3 pixels right of each mark's centre, at (13,10) and (33,20).
		assertEquals(0x808080, w.varea.getDispValue(10 + 3, 10));
		assertEquals(0x000000, w.varea.getDispValue(30 + 3, 20));
		// A middle click on the mark at (10,10) opens the window that lists that row's fields.
		onEdt(() -> w.varea.dispatchEvent(new MouseEvent(w.varea, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false,
				MouseEvent.BUTTON2)));
		String text = textOf(frame("iview: FCsv information"));
		assertTrue(text.contains("mark_color\t808080") && text.contains("note\tgrey"), text);
		// a table opened later takes the place of the drawn one
		Files.writeString(dir.resolve("m2.csv"), "id,x,y,z,mark_color,mark_type,mark_size\nimg,20,5,0,808080,cross,2\n");
		// Opening a CSV on a window replaces the marks drawn before it.
		onEdt(() -> w.openFile(dir.toString(), "m2.csv"));
		assertEquals(0x808080, w.varea.getDispValue(20 + 3, 5));
		assertNotEquals(0x808080, w.varea.getDispValue(10 + 3, 10));
	}

	@Test
	void slicesBrightnessThresholdAndPseudoColour() throws Exception {
		HMain.main(new String[] { volume().toString() }, null);
		HIViewWindow w = window("vol.mi");
		IVController c = w.contrl;
		key(w, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
		assertEquals(1, w.currentZ(), "a key on the image moves the slice");
		// A wheel rotation of 2 moves two slices, from 1 to 3.
		onEdt(() -> w.varea.dispatchEvent(new MouseWheelEvent(w.varea, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 2)));
		assertEquals(3, w.currentZ());
		key(w, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
		assertEquals(2, w.currentZ());
		// adjust sets the scrollbar and passes the event to the window, as a drag on it would.
		adjust(c.zPosition, 0, w);
		assertEquals(0, w.currentZ());
		// value x*y on slice 0: 10 at (5,2), 60 at (10,6)
		adjust(c.contBar1, 20, w);
		adjust(c.contBar2, 40, w);
		assertEquals("bright=20,40", c.bright.getText());
		assertEquals(0, w.varea.getDispValue(5, 2));
		assertEquals(0xffffff, w.varea.getDispValue(10, 6));
		// The first action turns the threshold on, and the second one, after the check, turns it
		// off again.
		onEdt(() -> w.actionPerformed(new ActionEvent(c.thresh, ActionEvent.ACTION_PERFORMED, "")));
		adjust(c.threshBar, 50, w);
		assertEquals("threshOn=50", c.thresh.getLabel());
		// x * y at (7,6) is 42 and at (10,6) 60, on either side of 50.
		assertNotEquals(w.varea.getDispValue(7, 6), w.varea.getDispValue(10, 6), "42 and 60 on either side of 50");
		onEdt(() -> w.actionPerformed(new ActionEvent(c.thresh, ActionEvent.ACTION_PERFORMED, "")));
		// Each item cycles to the next pseudo-colour mode.
		for (String mode : new String[] { "pseudoOff", "pseudo1", "pseudo2", "pseudo3", "pseudo4(田中色)" })
			fire(w, mode);
		assertNotNull(item(w, "pseudoOff"), "five steps come back to off");

		fire(w, "set min/max");
		MinMaxValueSetter s = (MinMaxValueSetter) frame("set min/max values");
		s.minValueTF.setText("0");
		s.maxValueTF.setText("10");
		// With the range 0 to 10, the value 10 at (5,2) is now at the top and shows white.
		onEdt(() -> s.actionPerformed(new ActionEvent(s.setBtn, ActionEvent.ACTION_PERFORMED, "")));
		assertEquals(0xffffff, w.varea.getDispValue(5, 2), "the picture is redrawn with the new range");
	}

	@Test
	void cropRoiDragZoomAndResize() throws Exception {
		HMain.main(new String[] { "-ws", "64", "48", volume().toString() }, null);
		HIViewWindow w = window("vol.mi");
		settles(64, () -> w.varea.getWidth(), "-ws");
		fire(w, "crop");
		mouse(w, MouseEvent.MOUSE_PRESSED, 4, 4);
		// The area is 64 wide for a 32-wide image, so the presses at (4,4) and (20,16) become
		// image corners (2,2) and (10,8).
		mouse(w, MouseEvent.MOUSE_PRESSED, 20, 16);
		Cropper cr = Cropper.croper;
		assertEquals("2,2,10,8", cr.tx0.getText() + "," + cr.ty0.getText() + "," + cr.tx1.getText() + "," + cr.ty1.getText());
		onEdt(() -> cr.actionPerformed(new ActionEvent(cr.cropBtn, ActionEvent.ACTION_PERFORMED, "")));
		// The crop box spans columns 2 to 10 inclusive, which is 9.
		assertEquals(9, w.varea.getClipBox().xsize());
		fire(w, "uncrop");
		assertEquals(32, w.varea.getClipBox().xsize());
		mouse(w, MouseEvent.MOUSE_CLICKED, 20, 20);
		onEdt(() -> w.actionPerformed(new ActionEvent(w.contrl.roi, ActionEvent.ACTION_PERFORMED, "")));
		assertEquals(11, w.varea.getClipBox().xsize());
		fire(w, "uncrop");
		mouse(w, MouseEvent.MOUSE_PRESSED, 0, 0);
		mouse(w, MouseEvent.MOUSE_RELEASED, 32, 24);
		// The drag to (32,24) covers image columns 0 to 16 at half scale, which is 17.
		assertEquals(17, w.varea.getClipBox().xsize(), "a drag zooms to its rectangle");

		fire(w, "resize");
		Resizer r = (Resizer) frame("resize");
		r.xsize0.setText("128");
		r.ysize0.setText("96");
		onEdt(() -> r.actionPerformed(new ActionEvent(r.resizeBtn, ActionEvent.ACTION_PERFORMED, "")));
		settles(128, () -> w.varea.getWidth(), "resize");
		// A '>' key widens the area and a '<' narrows it.
		key(w, 0, '>');
		settles(141, () -> w.varea.getWidth(), ">");
		key(w, 0, '<');
		settles(127, () -> w.varea.getWidth(), "<");
	}

	// The crop window's list of windows stayed null, so crop and uncrop threw with synchronised windows.
	@Test
	void cropWindowCropsEverySynchronisedWindow() throws Exception {
		HMain.main(new String[] { volume().toString(), volume().toString() }, null);
		HIViewWindow w = window("vol.mi");
		fire(w, "syncAllOn");
		fire(w, "crop");
		// A one-element array lets the lambda on the event thread hand the new window back.
		CropWindow[] cw = { null };
		onEdt(() -> cw[0] = new CropWindow(w, Cropper.croper.simpleFrames));
		// Columns 2 to 10 give a crop 9 wide, and uncrop goes back to the full 32.
		cw[0].setXYZ(2, 2, 10, 8);
		for (Object button : new Object[] { cw[0].cropBtn, cw[0].uncropBtn }) {
			onEdt(() -> cw[0].actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "")));
			for (Frame f : Frame.getFrames())
				if (f instanceof HIViewWindow && f.isDisplayable())
					assertEquals(button == cw[0].cropBtn ? 9 : 32, ((HIViewWindow) f).varea.getClipBox().xsize());
		}
	}

	@Test
	void directionsConvertsInfoSyncAlignAndControlPanel() throws Exception {
		HMain.main(new String[] { volume().toString(), volume().toString() }, null);
		HIViewWindow w = window("vol.mi");
		fire(w, "X:Z");
		// vol.mi holds 100z + xy, so its voxel at x=5, y=2, z=3 is 310, which the X:Z window shows
		// at (5,3,2).
		assertEquals(100 * 3 + 5 * 2, window("vol.mi[X:Z]").getValue(5, 3, 2), "(x,z,y)");
		fire(w, "-Y:Z");
		assertEquals(100 * 3 + 5 * 2, window("vol.mi[-Y:Z]").getValue(24 - 1 - 2, 3, 5), "(ys-1-y,z,x)");
		fire(w, "unsigned signed {byte, short, int} -> signed int");
		assertEquals(HConstVoxels.Depth.BP32, window("vol.mi").depth());
		// The int voxels carry raw float bits, which the conversion reads as numbers.
		HMappedImage flt = new HMappedImage(4, 1, 1, HConstVoxels.Depth.BP32); // float bits
		float[] vals = { 345.6f, -12.5f, 1.0f, 10.0f };
		for (int x = 0; x < 4; x++)
			flt.setValue(x, 0, 0, Float.floatToRawIntBits(vals[x]));
		flt.writeVoxels(dir.resolve("f.mi").toString());
		HMain.main(new String[] { dir.resolve("f.mi").toString() }, null);
		fire(window("f.mi"), "double -> int");
		for (int x = 0; x < 4; x++)
			assertEquals(vals[x] * 1e5, window("f.mi").getValue(x, 0, 0), 2, "(-345.6, 345.6) to (-34560000, 34560000)");
		fire(w, "info");
		assertTrue(textOf(frame("iview:info")).contains("zsize = 4"));

		fire(w, "syncAllOn");
		assertEquals("syncOn", item(w, "syncOn").getLabel());
		onEdt(() -> w.fixZ(2));
		for (Frame f : Frame.getFrames())
			if (f instanceof HIViewWindow && f.isDisplayable() && f.getTitle().endsWith("vol.mi"))
				assertEquals(2, ((HIViewWindow) f).currentZ(), "synchronised windows follow");
		fire(w, "alignAll");
		// A signum of 1 means the window was moved to a positive x.
		settles(1, () -> Integer.signum(window("vol.mi[X:Z]").getX()), "aligned to the right");
		assertFalse(w.contrl.isVisible());
		fire(w, "contrl");
		assertTrue(w.contrl.isVisible());
	}

	@Test
	void savesDisplayMemorySlicesAndAnimatedGif() throws Exception {
		HMain.main(new String[] { volume().toString() }, null);
		HIViewWindow w = window("vol.mi");
		String d = dir.toString();
		onEdt(() -> {
			// saveFile writes what is displayed and save2File writes the image held in memory.
			w.saveFile(d, "disp.ppm");
			w.save2File(d, "mem.mi");
		});
		// The PPM keeps only red, green and blue, so the top byte of the display value is masked
		// off.
		assertEquals(w.varea.getDispValue(31, 23) & 0xffffff, read("disp.ppm").getValue(31, 23, 0), "display values");
		HUniversalImage mem = read("mem.mi");
		assertEquals(4, mem.zsize());
		// Slice 3 at (31,23) holds 300 + 31 * 23 = 1013.
		assertEquals(300 + 31 * 23, mem.getValue(31, 23, 3));

		fire(w, "mi : Specified slices");
		SpecifiedZSaver z = (SpecifiedZSaver) frame("Specified Slices Saver");
		z.z0TF.setText("1");
		z.z1TF.setText("2");
		z.dirTF.setText(d);
		z.fileTF.setText("z.mi");
		onEdt(() -> z.actionPerformed(new ActionEvent(z.saveBtn, ActionEvent.ACTION_PERFORMED, "")));
		// Slices 1 and 2 are saved, so z=1 in the file is slice 2: 200 + 3 * 2 = 206.
		assertEquals(200 + 6, read("z.mi").getValue(3, 2, 1));

		fire(w, "anim. gif");
		fire(w, "alignAll"); // the saver window stays out of the image windows' list
	}

	@Test
	void imageProcessRunsDivAndValueEditPaintsPushesAndPops() throws Exception {
		HMain.main(new String[] { "-editON", "-ws", "32", "24", volume().toString() }, null);
		HIViewWindow w = window("vol.mi");
		fire(w, "image process");
		ImageProcess p = (ImageProcess) frame("image processer");
		p.operationsTA.setText("push, 0\nbinarization, -1, 4, 4\npush, 1\npop, 0\ndiv, 0, 1\n");
		onEdt(() -> p.actionPerformed(new ActionEvent(p.applyBtn, ActionEvent.ACTION_PERFORMED, "")));
		// The result is the original divided by 4: at (31,23,2) that is (200 + 713) / 4 = 228.
		assertEquals((100 * 2 + 31 * 23) / 4, w.getValue(31, 23, 2));

		fire(w, "value edit");
		ValueEditor v = w.vedit;
		// The push saves the divided image before the paint changes it.
		onEdt(() -> v.actionPerformed(new ActionEvent(v.pushBtn, ActionEvent.ACTION_PERFORMED, "")));
		v.radiusTF.setText("1");
		v.intTF.setText("777");
		onEdt(() -> v.actionPerformed(new ActionEvent(v.setIntBtn, ActionEvent.ACTION_PERFORMED, "")));
		// At -ws 32 24 the area matches the image, so the click at (3,2) paints image pixel (3,2)
		// with 777.
		mouse(w, MouseEvent.MOUSE_CLICKED, 3, 2);
		assertEquals(777, w.getValue(3, 2, 0));
		onEdt(() -> v.actionPerformed(new ActionEvent(v.popBtn, ActionEvent.ACTION_PERFORMED, "")));
		// The pushed value was rint(6 / 4.0) = rint(1.5) = 2, since rint rounds halves to the even
		// number.
		assertEquals((int) Math.rint(3 * 2 / 4.0), w.getValue(3, 2, 0), "pop gives back the pushed image");
	}

	@Test
	void aFailedImageProcessPutsBackTheDisplaySetter() throws Exception {
		HMain.main(new String[] { "-editON", volume().toString() }, null);
		HIViewWindow w = window("vol.mi");
		fire(w, "image process");
		ImageProcess p = (ImageProcess) frame("image processer");
		// The display's value setter is recorded before the script runs, so it can be compared
		// after the failure.
		Object setter = w.varea.getValueSetter();
		p.operationsTA.setText("nosuchfilter\n");
		// onEdt throws the exception raised on the event thread again here.
		assertThrows(Exception.class, () -> onEdt(() -> p.actionPerformed(new ActionEvent(p.applyBtn, ActionEvent.ACTION_PERFORMED, ""))));
		assertSame(setter, w.varea.getValueSetter());
	}

	@Test
	void helpAndClose() throws Exception {
		HMain.main(new String[] { volume().toString(), gray8(4, 4).toString() }, null);
		HIViewWindow w = window("vol.mi");
		fire(w, "help");
		assertEquals(Help.msg, textOf(frame("iview:help")));
		fire(w, "close");
		assertFalse(w.isDisplayable());
		assertTrue(window("img.pgm").isDisplayable());

		// quit, and closing the last window, end the program (in a JVM of its own)
		for (String how : new String[] { "quit", "close" }) {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), EndingChild.class.getName(), how, dir.toString())
					.redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			// The child exits with 0 only if the program ends by itself; otherwise it prints
			// "still running" after 5 seconds and exits with 1.
			assertEquals(0, p.waitFor(), out);
			assertTrue(out.contains(how.equals("quit") ? "quitting" : "one window left"), out);
			assertFalse(out.contains("still running"), out);
		}
	}

	/**
	 * Opens two windows, then either chooses quit on the first or sends a window-closing event to
	 * each window in turn, one second apart.
	 */
	static class EndingChild {
		public static void main(String[] args) throws Exception {
			Path d = Path.of(args[1]);
			HMain.main(new String[] { d.resolve("vol.mi").toString(), d.resolve("img.pgm").toString() }, null);
			HIViewWindow a = window("vol.mi"), b = window("img.pgm");
			if (args[0].equals("quit")) {
				System.out.println("quitting");
				MenuItem it = item(a, "quit");
				onEdt(() -> it.dispatchEvent(new ActionEvent(it, ActionEvent.ACTION_PERFORMED, "quit")));
			} else
				for (HIViewWindow w : new HIViewWindow[] { a, b }) {
					onEdt(() -> w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING)));
					Thread.sleep(1000);
					// This line is printed after the first close; the JVM should end during the
					// pause that follows the second.
					System.out.println("one window left");
				}
			Thread.sleep(5000);
			System.out.println("still running");
			System.exit(1);
		}
	}

	// ---------------------------------------------------------------------------------------------

	/** 8-bit P5 image "img.pgm" with value 4x+y. */
	private Path gray8(int xs, int ys) throws IOException {
		// The value 4x + y is cast to a byte, so anything above 255 wraps.
		byte[] head = ("P5 " + xs + " " + ys + " 255 ").getBytes();
		byte[] b = new byte[head.length + xs * ys];
		System.arraycopy(head, 0, b, 0, head.length);
		for (int y = 0; y < ys; y++)
			for (int x = 0; x < xs; x++)
				b[head.length + y * xs + x] = (byte) (4 * x + y);
		// The file is always named img.pgm, so each call overwrites the last.
		return Files.write(dir.resolve("img.pgm"), b);
	}

	/** 16-bit MI "vol.mi", 32x24x4, value 100z + xy. */
	private Path volume() throws Exception {
		// The largest value is 300 + 31 * 23 = 1013, which fits in 16 bits.
		HMappedImage m = new HMappedImage(32, 24, 4, HConstVoxels.Depth.BP16);
		for (int z = 0; z < 4; z++)
			for (int y = 0; y < 24; y++)
				for (int x = 0; x < 32; x++)
					m.setValue(x, y, z, 100 * z + x * y);
		Path p = dir.resolve("vol.mi");
		m.writeVoxels(p.toString());
		return p;
	}

	private HUniversalImage read(String name) throws Exception {
		HUniversalImage u = new HUniversalImage();
		// readVoxels must return 1 for the file to count as read.
		assertEquals(1, u.readVoxels(dir.resolve(name).toString()), name);
		return u;
	}

	static void onEdt(ThrowingRunnable r) throws Exception {
		Exception[] thrown = { null };
		// invokeAndWait blocks until r has run; exceptions are caught on the event thread and
		// thrown again on the test thread, so the test sees the original exception rather than one
		// wrapped by invokeAndWait.
		EventQueue.invokeAndWait(() -> {
			try {
				r.run();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		if (thrown[0] != null)
			throw thrown[0];
	}

	/**
	 * Unlike Runnable, it may throw checked exceptions, which onEdt passes on.
	 */
	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/** The newest image window whose title ends so. */
	private static HIViewWindow window(String titleEnd) {
		Frame[] fs = Frame.getFrames();
		// Looks from the end of Frame.getFrames and skips frames that are no longer displayable.
		for (int i = fs.length - 1; i >= 0; i--)
			if (fs[i] instanceof HIViewWindow && fs[i].isDisplayable() && fs[i].getTitle().endsWith(titleEnd))
				return (HIViewWindow) fs[i];
		// fail never returns; its generic result only satisfies the return type.
		return fail("no window " + titleEnd);
	}

	private static Frame frame(String title) {
		for (Frame f : Frame.getFrames())
			if (f.isDisplayable() && title.equals(f.getTitle()))
				return f;
		return fail("no window " + title);
	}

	private static String textOf(Container c) {
		for (Component x : c.getComponents())
			if (x instanceof TextComponent)
				return ((TextComponent) x).getText();
		return fail("no text in " + c);
	}

	private static MenuItem item(Frame f, String label) {
		MenuBar mb = f.getMenuBar();
		for (int i = 0; i < mb.getMenuCount(); i++) {
			MenuItem m = item(mb.getMenu(i), label);
			if (m != null)
				return m;
		}
		return null;
	}

	private static MenuItem item(Menu m, String label) {
		for (int i = 0; i < m.getItemCount(); i++) {
			MenuItem it = m.getItem(i);
			// Submenus are searched recursively, and the first item with the exact label wins.
			MenuItem found = it instanceof Menu ? item((Menu) it, label) : label.equals(it.getLabel()) ? it : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Chooses a menu item as a click on it does. */
	private static void fire(HIViewWindow w, String label) throws Exception {
		MenuItem it = item(w, label);
		assertNotNull(it, label);
		// The window's own handler gets an event whose source is the menu item, as a real click
		// would give.
		onEdt(() -> w.actionPerformed(new ActionEvent(it, ActionEvent.ACTION_PERFORMED, label)));
	}

	/**
	 * Window sizes and places reach the frame through the display server, and a late reply to an
	 * earlier change can undo them for a moment: waits until they hold.
	 */
	private static void settles(int expected, java.util.function.IntSupplier actual, String what) throws Exception {
		// Up to 50 rounds of 100 ms; each round first lets pending events run, and the wait ends
		// after 3 matches in a row, since any mismatch resets the count.
		for (int i = 0, held = 0; i < 50 && held < 3; i++) {
			EventQueue.invokeAndWait(() -> {});
			held = actual.getAsInt() == expected ? held + 1 : 0;
			Thread.sleep(100);
		}
		// The final check still fails if the value never settled.
		assertEquals(expected, actual.getAsInt(), what);
	}

	private static void adjust(java.awt.Scrollbar b, int v, HIViewWindow w) throws Exception {
		onEdt(() -> {
			// Setting a Scrollbar value from code sends no AdjustmentEvent, so the event is passed
			// to the window by hand.
			b.setValue(v);
			w.adjustmentValueChanged(new java.awt.event.AdjustmentEvent(b, java.awt.event.AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
					java.awt.event.AdjustmentEvent.TRACK, v));
		});
	}

	/** A key typed while the image area has the focus (after a click on it). */
	private static void key(HIViewWindow w, int code, char c) throws Exception {
		// Only a KEY_PRESSED event is sent, with no release or typed event.
		onEdt(() -> w.varea.dispatchEvent(new KeyEvent(w.varea, KeyEvent.KEY_PRESSED, 0, 0, code, c)));
	}

	/** A mouse event at area coordinates, button 1. */
	private static void mouse(HIViewWindow w, int id, int x, int y) throws Exception {
		onEdt(() -> w.varea.dispatchEvent(new MouseEvent(w.varea, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
				MouseEvent.BUTTON1)));
	}

}
