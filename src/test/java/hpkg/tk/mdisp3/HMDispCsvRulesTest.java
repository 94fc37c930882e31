package hpkg.tk.mdisp3;

import static hpkg.tk.mdisp3.MDispTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvImpl;
import hpkg.fund.debug.HTextAreaWindow;
import hpkg.fund.pixels.HPixels;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the scene CSV that every row rests on: colour specs, rotation orders, rows in error. */
class HMDispCsvRulesTest {

	@TempDir
	Path dir;

	@AfterEach
	void hide() {
		hideAll();
	}

	/** Min and max x of the pixels of exactly that colour. */
	private static int[] span(HPixels p, int rgb) {
		int x0 = p.xsize(), x1 = -1;
		for (int y = 0; y < p.ysize(); y++)
			for (int x = 0; x < p.xsize(); x++)
				if (p.getValue(x, y) == rgb) {
					x0 = Math.min(x0, x);
					x1 = Math.max(x1, x);
				}
		return new int[] { x0, x1 };
	}

	@Test
	void colourByNameOrByVectorAndTheCellsAfterIt() throws Exception {
		new HMain().main(new String[] { write(dir, "c.csv", "window-parameters,Colours,200,200,no,adjust\n"
				+ "line,0,0,0,10,0,0,cn,Red\n"
				+ "line,0,2,0,10,2,0,cn,orange\n"
				+ "line,0,4,0,10,4,0,cv,0,0,1,0\n"
				+ "points,2,cv,0,1,0,0,0,6,0,10,6,0\n"
				+ "points,2,cn,violet,0,8,0,10,8,0\n"
				+ "line,0,10,0,10,10,0,cn,pink\n").toString() });

		HMDispWindow w = window("Colours");
		int red = rgb(255, 0, 0);
		HPixels p = shot(w, q -> has(q, red) && has(q, rgb(0, 0, 255)));
		assertTrue(has(p, rgb(239, 129, 15)));
		assertTrue(has(p, rgb(239, 143, 156)), "pink, not a second orange");
		// the points' coordinates are read after the colour, wherever it ends: both points lie at
		// the ends of the lines
		for (int colour : new int[] { rgb(0, 255, 0), rgb(255, 0, 255) })
			for (int i = 0; i < 2; i++)
				assertEquals(span(p, red)[i], span(p, colour)[i], 2);
	}

	@Test
	void boxRotationOrdersApplyTheAxesInTheirDigitOrder() throws Exception {
		// a 2 x 0.6 x 0.2 box turned 90 degrees about x and about y: X before Y stands it up along
		// the screen's y, Y before X lays its long side along the view; 0 leaves it unturned
		int[] orders = { 0, HMDispArea.RO_XYZ, HMDispArea.RO_XZY, HMDispArea.RO_ZXY, HMDispArea.RO_YXZ,
				HMDispArea.RO_YZX, HMDispArea.RO_ZYX };
		String[] args = new String[orders.length];
		for (int i = 0; i < orders.length; i++)
			args[i] = write(dir, "o" + i + ".csv", "window-parameters,Order " + orders[i] + ",200,200,no,adjust\n"
					+ "box,0,0,0,1,0.3,0.1," + orders[i] + ",1.5707963,1.5707963,0,cn,white\n").toString();
		new HMain().main(args);

		HMDispWindow[] w = new HMDispWindow[orders.length];
		for (int i = 0; i < orders.length; i++)
			w[i] = window("Order " + orders[i]);
		for (int i = 0; i < orders.length; i++) {
			int[] e = extent(shot(w[i], q -> count(q, v -> v != 0) > 0));
			String what = "order " + orders[i] + ": " + e[0] + " x " + e[1];
			if (i == 0)
				assertTrue(e[0] > 150 && e[0] > 2 * e[1], what);
			else if (i <= 3)
				assertTrue(e[1] > 150 && e[1] > 4 * e[0], what);
			else
				assertTrue(e[0] < 100 && e[0] > 2 * e[1], what);
		}
	}

	@Test
	void rowsInErrorAreReportedAndTheProgramGoesOn() throws Exception {
		new HMain().main(new String[] {
				write(dir, "bad.csv", "window-parameters,Bad,200,200,no\nsphere,0,0,0,1,cn,purple\n").toString() });
		HTextAreaWindow err = (HTextAreaWindow) frame("mdisp");
		assertEquals(">>> Unknown Color Name : purple <<<", err.getText());
		err.setVisible(false);

		new HMain().main(new String[] { write(dir, "late.csv",
				"window-parameters,Late,200,200,no\nlight,ambient,1,1,1\nbackground,0,0,1\n").toString() });
		assertTrue(((HTextAreaWindow) frame("mdisp")).getText().startsWith("HMDispArea.setBackgroundMD()"));

		// a name is matched with only its first letter in either case, and a light must be known
		for (String row : new String[] { "line,0,0,0,1,1,1,cn,WHITE", "light,spot,1,1,1" }) {
			HCsv csv = new HCsvImpl();
			csv.readCommaSeparatedCsv(write(dir, "r.csv", "window-parameters,Rule,200,200,no\n" + row + "\n").toString());
			assertThrows(HMDException.class, () -> HCsvIO.readMDispWindow(csv), row);
		}
	}

	@Test
	void anActionRowBeforeAnyWindowLandsInTheDefaultWindow() throws Exception {
		HCsv csv = new HCsvImpl();
		csv.readCommaSeparatedCsv(write(dir, "a.csv", "action,s.mi,SS\nsphere,0,0,0,1,cn,white\n").toString());
		assertNotNull(HCsvIO.readMDispWindow(csv));
	}
}
