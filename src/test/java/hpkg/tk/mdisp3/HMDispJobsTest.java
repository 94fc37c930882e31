/*
 * Starts mdisp the way its launcher does, on CSV scenes written to the temp directory. The windows
 * are then checked through screenshot predicates, colour counts and centroids from
 * MDispTestSupport. Panel buttons, text fields, menus and synthetic mouse drags drive the motion.
 * Help output and the jobs that end the program run in child JVMs. Everything else shares this
 * JVM, with every window hidden after each test.
 */
package hpkg.tk.mdisp3;

import static hpkg.tk.mdisp3.MDispTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.debug.HTextAreaWindow;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.uimg.HUniversalImage;
import hpkg.fund.voxels.HConstVoxels;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of mdisp, started as the launcher starts them (new HMain().main(args)) on scenes made
 * here, and looked at through the canvas read-back of the program. Needs a display (Xvfb).
 */
class HMDispJobsTest {

	@TempDir
	Path dir;

	@AfterEach
	void hide() {
		hideAll();
	}

	@Test
	void helpOptionPrintsTheHelp() throws Exception {
		Process p = new ProcessBuilder(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "mdisp", "-h").start();
		// stderr is read to its end before waitFor, so a full pipe cannot stall the child.
		String err = new String(p.getErrorStream().readAllBytes(), "UTF-8");
		assertEquals(0, p.waitFor());
		assertTrue(err.contains("mdisp [options] file1.csv"), err);
	}

	@Test
	void defaultSceneInTheSizeGivenBySize() throws Exception {
		// With no scene file the default scene opens, sized 240 x 160 by -size.
		new HMain().main(new String[] { "-size", "240", "160" });

		HMDispWindow w = window("MDisp(Default)");
		HPixels p = shot(w, q -> q.xsize() == 240 && q.ysize() == 160 && has(q, rgb(255, 255, 0)));	// the yellow box
		assertTrue(count(p, reddish()) > 0 && count(p, bluish()) > 0);
		assertTrue(has(p, rgb(255, 255, 255)));	// MDisp@IIP
	}

	/** A texture whose left half is red above green, right half blue above yellow, as an MI file. */
	private Path texture() throws Exception {
		// BP32 voxels hold packed RGB, as the texture row reads them.
		HMappedImage tex = new HMappedImage(40, 30, 1, HConstVoxels.Depth.BP32);
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				tex.setValue(x, y, 0, x < 20 ? (y < 15 ? rgb(255, 0, 0) : rgb(0, 255, 0))
						: (y < 15 ? rgb(0, 0, 255) : rgb(255, 255, 0)));
		Path f = dir.resolve("tex.mi");
		tex.writeVoxels(f.toString());
		return f;
	}

	@Test
	void sceneFilesWithEveryRowKindOpenOneWindowEach() throws Exception {
		// One row of each kind, including a textured triangle that uses the MI texture and an
		// action row, all in one window.
		Path scene = write(dir, "scene.csv", "mdisp,1.0\n"
				+ "window-parameters,Every Row,200,200,no,adjust\n"
				+ "motion-parameters,0.2,0.3\n"
				+ "background,0.2,0.4,0.6\n"
				+ "light,ambient,0.5,0.5,0.5\n"
				+ "light,directional,1,1,1,1,-1,-1\n"
				+ "point,1,9,0,cn,white\n"
				+ "points,2,cv,1,1,0,0,2,9,0,3,9,0\n"
				+ "sphere,9,1,0,0.8,cn,red\n"
				+ "cylinder,0,0,0,0,10,0,0.3,cn,green\n"
				+ "line,0,0,0,10,10,0,cv,1,0,1,0\n"
				+ "triangle,0,0,0,10,0,0,0,0,10,cn,blue\n"
				+ "t-triangle,1,1,0,9,1,0,1,9,0," + texture() + ",0,30,40,30,0,0\n"
				+ "b-box,0,0,0,10,10,10,cn,yellow\n"
				+ "box,8,8,0,0.5,1,0.3,12,0.3,0.6,0.9,cn,orange\n"
				+ "c-cube,9,9,9,0.5\n"
				+ "text2D,0,0,10,0,0,0,0,HI,cn,white,Dialog,100,1\n"
				+ "action,shots.mi,SS\n");
		// A second file opens a second window.
		Path second = write(dir, "second.csv", "window-parameters,Second,200,200,no\nsphere,0,0,0,1,cn,blue\n");

		new HMain().main(new String[] { scene.toString(), second.toString() });

		HMDispWindow w = window("Every Row"), w2 = window("Second");
		// The background row 0.2, 0.4, 0.6 scales to rgb(51, 102, 153); green can only come from
		// the texture.
		HPixels p = shot(w, q -> has(q, rgb(51, 102, 153)) && has(q, rgb(0, 255, 0)));	// background, texture
		assertTrue(has(p, rgb(255, 255, 0)));	// b-box
		assertTrue(has(p, rgb(255, 0, 255)));	// line
		assertTrue(count(p, reddish()) > 0);	// sphere
		// the motion-parameters row's steps, the rotation shown in degrees
		assertEquals(0.2 * 180 / Math.PI, Double.parseDouble(panel(w).rotResTF.getText()), 1e-9);
		assertEquals("0.3", panel(w).transResTF.getText());
		shot(w2, q -> count(q, bluish()) > 0);
	}

	private static final String TWO_SPHERES = "sphere,2,0,0,0.5,cn,red\nsphere,-2,0,0,0.5,cn,blue\n";

	/** A drag on the canvas, paced as a hand would (Java 3D's mouse behaviours take the events on their own thread). */
	private static void drag(HMDispArea a, int mask, int button, int dx, int dy) throws Exception {
		// The press is at (100,100); ten drags 40 ms apart step to (100+dx, 100+dy). The release
		// carries no modifier mask.
		a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), mask, 100, 100, 1, false, button));
		for (int i = 1; i <= 10; i++) {
			Thread.sleep(40);
			a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), mask, 100 + dx * i / 10,
					100 + dy * i / 10, 0, false, button));
		}
		a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 100 + dx, 100 + dy, 1, false,
				button));
	}

	@Test
	void panelButtonsStepFieldsAndMouseMoveTheScene() throws Exception {
		new HMain().main(new String[] { write(dir, "m.csv", "window-parameters,Motion,200,200,no,adjust\n" + TWO_SPHERES).toString() });
		HMDispWindow w = window("Motion");
		HMDController c = panel(w);
		double[] red = centroid(shot(w, q -> count(q, reddish()) > 0), reddish());
		// On the 200-wide canvas the red sphere at x = 2 sits right of centre, at mid-height.
		assertTrue(red[0] > 130 && Math.abs(red[1] - 100) < 5);

		c.rotResTF.setText("90");
		// The typed step takes effect only when the field fires its action.
		press(c.rotResTF);
		press(c.zfrot);	// red turns from the right to the top
		// A 90-degree turn about z moves red from the right to the top centre, x near 100.
		assertEquals(100, centroid(shot(w, q -> centroid(q, reddish())[1] < 70), reddish())[0], 5);
		press(c.zrrot);
		shot(w, q -> centroid(q, reddish())[0] > 130);

		// The switch changes from moving the scene to moving the view point, which the label
		// shows.
		press(c.motionSwitch);
		assertEquals("view point", c.motionSwitch.getLabel());
		c.transResTF.setText("0.5");
		press(c.transResTF);
		press(c.xftrans);	// the view point moves right, the scene left
		double[] moved = centroid(shot(w, q -> centroid(q, reddish())[0] < red[0] - 20), reddish());
		press(c.xrtrans);
		shot(w, q -> centroid(q, reddish())[0] > moved[0] + 20);

		HMDispArea a = area(w);
		// The mask and the button both name button 3, the translate drag.
		drag(a, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3, 0, 20);	// translate: both spheres down
		HPixels p = shot(w, q -> centroid(q, bluish())[1] > 110 && centroid(q, reddish())[1] > 110);
		int size = count(p, reddish());
		drag(a, InputEvent.BUTTON2_DOWN_MASK, MouseEvent.BUTTON2, 0, -10);	// zoom: farther, smaller
		// Zooming out must shrink the red area below 85% of its earlier count.
		p = shot(w, q -> count(q, reddish()) < size * 0.85);
		double gap = centroid(p, reddish())[0] - centroid(p, bluish())[0];
		drag(a, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 30, 0);	// rotate about y: the spheres' gap narrows
		shot(w, q -> centroid(q, reddish())[0] - centroid(q, bluish())[0] < gap * 0.9);
	}

	@Test
	void screenShotsByMenuByMotionButtonAndByAction() throws Exception {
		Path stack = dir.resolve("stack.mi");
		new HMain().main(new String[] { write(dir, "s.csv", "window-parameters,Shots,200,160,no,adjust\n"
				+ "background,0.2,0.4,0.6\n" + TWO_SPHERES
				+ "action," + stack + ",SS,ROZ,1.5708,W,100,SS,TVX,0.5,SS\n").toString() });
		HMDispWindow w = window("Shots");
		shot(w, q -> count(q, reddish()) > 0);
		// Setting the directory and prefix ahead of time skips the dialog; shots are numbered from
		// pre-00000.bmp.
		w.setShotDirFileName(dir.toString(), "pre");	// what the sshot dialog asks the first time

		menu(w, "screen shot");
		BufferedImage first = ImageIO.read(dir.resolve("pre-00000.bmp").toFile());
		assertEquals(200, first.getWidth());
		assertEquals(160, first.getHeight());
		// The corner pixel is the background, 0x336699 = (51, 102, 153).
		assertEquals(0x336699, first.getRGB(2, 2) & 0xffffff);

		menu(w, "sshotByMotionButton");
		try {
			press(panel(w).zfrot);	// the shot shows the scene after the move
		} finally {
			// The shot switch is shared by all windows, so it is turned off even on failure;
			// otherwise later presses would write files.
			menu(w, "sshotByMotionButton");	// the switch is one for all windows
		}
		BufferedImage second = ImageIO.read(dir.resolve("pre-00001.bmp").toFile());
		assertNotEquals(first.getRGB(177, 80), second.getRGB(177, 80));
		press(panel(w).zrrot);
		// With the switch off, the move back writes no third shot.
		assertFalse(Files.exists(dir.resolve("pre-00002.bmp")));

		menu(w, "sshotByAction");
		HUniversalImage mi = new HUniversalImage();
		mi.readVoxels(stack.toString());
		assertEquals(3, mi.zsize());
		assertEquals(200, mi.xsize());
		assertEquals(160, mi.ysize());
		// Slice 0 is taken before ROZ and slice 1 after, so the pixel at (177,80) differs.
		assertNotEquals(mi.getValue(177, 80, 0), mi.getValue(177, 80, 1));	// ROZ turned the red sphere away
		assertEquals(rgb(51, 102, 153), mi.getValue(2, 2, 2));
	}

	@Test
	void openedOrDroppedFilesOpenWindowsAndHelpOpensTheHelp() throws Exception {
		new HMain().main(new String[] { write(dir, "a.csv", "window-parameters,First,200,200,no\n" + TWO_SPHERES).toString() });
		HMDispWindow w = window("First");
		// file>open and a drop both hand the chosen file to processInputFile
		w.processInputFile(write(dir, "b.csv", "window-parameters,Opened,200,200,no\nsphere,0,0,0,1,cn,red\n").toString());
		shot(window("Opened"), q -> count(q, reddish()) > 0);

		menu(w, "help");
		HTextAreaWindow help = (HTextAreaWindow) frame("MDisp : ");
		// The help window shows Help.msg unchanged.
		assertEquals(Help.msg, help.getText());
	}

	@Test
	void syncOptionLetOnePanelMoveAllWindows() throws Exception {
		Path a = write(dir, "a.csv", "window-parameters,Sync A,200,200,no,adjust\n" + TWO_SPHERES);
		Path b = write(dir, "b.csv", "window-parameters,Sync B,200,200,no,adjust\n" + TWO_SPHERES);
		// -res sets a translation step of 0.1 and a rotation step of 90 degrees, as rotResTF
		// confirms.
		new HMain().main(new String[] { "-sync", "on", "-res", "0.1", "90", a.toString(), b.toString() });
		HMDispWindow wa = window("Sync A"), wb = window("Sync B");
		HMDController c = panel(wb);
		assertNull(panel(wa));	// the one panel is shown in the last window
		assertEquals(90, Double.parseDouble(c.rotResTF.getText()), 1e-9);
		shot(wa, q -> count(q, reddish()) > 0);
		shot(wb, q -> count(q, reddish()) > 0);

		// One press on the last window's panel must turn the spheres in both windows.
		press(c.zfrot);
		shot(wa, q -> centroid(q, reddish())[1] < 70);
		shot(wb, q -> centroid(q, reddish())[1] < 70);
		press(c.motionSwitch);
		assertEquals("view point", c.motionSwitch.getLabel());
	}

	@Test
	void quitAndClosingTheLastWindowEndTheProgram() throws Exception {
		for (String how : new String[] { "quit", "close" }) {
			// Quitting or closing the last window ends the JVM, so each way runs in a child
			// process.
			Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"--add-exports", "java.desktop/sun.awt=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
					EndingChild.class.getName(), how, dir.toString()).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
			assertEquals(0, p.waitFor(), out);
			// Each branch prints its marker before ending the program.
			assertTrue(out.contains(how.equals("quit") ? "quitting" : "one window left"), out);
			// "still running" appears only if the child outlived the ending by five seconds.
			assertFalse(out.contains("still running"), out);
		}
	}

	/** mdisp in a JVM of its own, ended by the menu's quit or by closing its windows one by one. */
	static class EndingChild {
		public static void main(String[] args) throws Exception {
			Path a = write(Path.of(args[1]), "a.csv", "window-parameters,End A,200,200,no\n" + TWO_SPHERES);
			Path b = write(Path.of(args[1]), "b.csv", "window-parameters,End B,200,200,no\n" + TWO_SPHERES);
			new HMain().main(new String[] { a.toString(), b.toString() });
			java.awt.Frame wa = frame("End A"), wb = frame("End B");
			if (args[0].equals("quit")) {
				System.out.println("quitting");
				menu(wa, "quit");
			} else {
				for (java.awt.Frame w : new java.awt.Frame[] { wa, wb }) {
					// WINDOW_CLOSING is dispatched on the event thread, as a click on the close
					// box would be.
					java.awt.EventQueue.invokeAndWait(() -> w.dispatchEvent(
							new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING)));
					// The pause lets the close finish before the next window is closed.
					Thread.sleep(1000);
					System.out.println("one window left");
				}
			}
			Thread.sleep(5000);
			System.out.println("still running");
			// Reached only if mdisp did not exit; the exit status 1 then fails the waitFor check.
			System.exit(1);
		}
	}
}
