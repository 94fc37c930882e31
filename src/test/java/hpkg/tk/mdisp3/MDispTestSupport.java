package hpkg.tk.mdisp3;

import static org.junit.jupiter.api.Assertions.fail;

import hpkg.fund.pixels.HPixels;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

/** Finds the windows mdisp opens, fires their buttons and menu items, and reads their canvas back. */
final class MDispTestSupport {

	private MDispTestSupport() {
	}

	static Path write(Path dir, String name, String text) throws Exception {
		// Overwrites any file of that name, so tests may reuse names.
		return Files.writeString(dir.resolve(name), text);
	}

	/** The visible frame of that title (a window of the program, the help or an error window). */
	static Frame frame(String title) throws Exception {
		// Tries 50 times 100 ms apart, waiting up to 5 seconds for the window to show.
		for (int i = 0; i < 50; i++) {
			for (Frame f : Frame.getFrames())
				if (f.isVisible() && title.equals(f.getTitle()))
					return f;
			Thread.sleep(100);
		}
		// fail throws; the return only satisfies the type.
		return fail("no window " + title);
	}

	/**
	 * Counts across all tests in this JVM, so the windows of later tests go to new places.
	 */
	private static int placed = 0;

	/**
	 * The program's window of that title, set apart from the others as a window manager would (the
	 * windows open on one another at 0,0 on a bare X server). Take all windows of a test before
	 * reading any: a canvas read back while others still lie at 0,0 can come back black.
	 */
	static HMDispWindow window(String title) throws Exception {
		Frame f = frame(title);
		// Places windows in six columns 210 pixels apart and two rows 480 apart from y 20, then
		// starts round again. Example: placed 7 goes to 210, 500.
		f.setLocation(placed % 6 * 210, placed / 6 % 2 * 480 + 20);
		placed++;
		return (HMDispWindow) f;
	}

	static HMDispArea area(HMDispWindow w) {
		for (Component c : w.getComponents())
			if (c instanceof HMDispArea)
				return (HMDispArea) c;
		return fail("no canvas");
	}

	/** The control panel shown in the window, or null when a synchronised window gave it away. */
	static HMDController panel(HMDispWindow w) {
		for (Component c : w.getComponents())
			if (c instanceof HMDController)
				return (HMDController) c;
		return null;
	}

	/** As a click on a button or Enter in a text field. */
	static void press(Component c) {
		// dispatchEvent hands the event to the component's listeners on the calling thread.
		c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
	}

	/** As a choice of the menu item whose label starts with the given text. */
	static void menu(Frame w, String label) {
		MenuBar bar = w.getMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			Menu m = bar.getMenu(i);
			for (int j = 0; j < m.getItemCount(); j++) {
				MenuItem item = m.getItem(j);
				// The first prefix match in menu order wins, so a label must not be the start of
				// another label met earlier.
				if (item.getLabel().startsWith(label)) {
					item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, ""));
					return;
				}
			}
		}
		fail("no menu item " + label);
	}

	/** Reads the canvas back until the rendered picture satisfies the condition (Java 3D draws on its own threads). */
	static HPixels shot(HMDispWindow w, Predicate<HPixels> until) throws Exception {
		HPixels p = null;
		// Reads 50 times 200 ms apart, up to 10 seconds. The pause comes first so a frame can be
		// drawn.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(200);
			p = area(w).getPixels();
			if (until.test(p))
				return p;
		}
		return fail("the canvas of " + w.getTitle() + " did not show what was expected");
	}

	/** rgb2int packing of the program: red in the lowest byte. */
	static int rgb(int r, int g, int b) {
		// rgb(255, 0, 0) is 0xff and rgb(0, 0, 255) is 0xff0000.
		return r | g << 8 | b << 16;
	}

	static IntPredicate reddish() {
		// The bounds are wide so shaded sphere pixels still count: red above 120, green and blue
		// below 60.
		return v -> (v & 0xff) > 120 && (v >> 8 & 0xff) < 60 && (v >> 16 & 0xff) < 60;
	}

	static IntPredicate bluish() {
		return v -> (v & 0xff) < 60 && (v >> 8 & 0xff) < 60 && (v >> 16 & 0xff) > 120;
	}

	static int count(HPixels p, IntPredicate colour) {
		int n = 0;
		for (int y = 0; y < p.ysize(); y++)
			for (int x = 0; x < p.xsize(); x++)
				if (colour.test(p.getValue(x, y)))
					n++;
		return n;
	}

	static boolean has(HPixels p, int rgb) {
		return count(p, v -> v == rgb) > 0;
	}

	/** Mean x and y of the pixels of that colour. */
	static double[] centroid(HPixels p, IntPredicate colour) {
		double sx = 0, sy = 0;
		int n = 0;
		for (int y = 0; y < p.ysize(); y++)
			for (int x = 0; x < p.xsize(); x++)
				if (colour.test(p.getValue(x, y))) {
					sx += x;
					sy += y;
					n++;
				}
		// With no pixel of that colour both means are NaN. Every comparison with NaN is false, so
		// shot keeps waiting.
		return new double[] { sx / n, sy / n };
	}

	/** Bounding box {width, height} of the pixels that differ from black. */
	static int[] extent(HPixels p) {
		int x0 = p.xsize(), y0 = p.ysize(), x1 = -1, y1 = -1;
		for (int y = 0; y < p.ysize(); y++)
			for (int x = 0; x < p.xsize(); x++)
				if (p.getValue(x, y) != 0) {
					x0 = Math.min(x0, x);
					y0 = Math.min(y0, y);
					x1 = Math.max(x1, x);
					y1 = Math.max(y1, y);
				}
		// With no non-black pixel this gives {-xsize, -ysize}.
		return new int[] { x1 - x0 + 1, y1 - y0 + 1 };
	}

	/**
	 * Hides the windows a test opened. They are not closed: closing the last mdisp window ends the
	 * program (System.exit), which would end the test run.
	 */
	static void hideAll() {
		// Hides every frame of the JVM, including error and help windows.
		for (Frame f : Frame.getFrames())
			f.setVisible(false);
	}
}
