package hpkg.tk.Stdlib;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.mi.HMappedImage;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HMVectorImpl;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxels;
import hpkg.tk.optSearcher3.HConjugateGradientMethod;
import hpkg.tk.optSearcher3.HDoubleHalfSteppingLineMinSearcher;
import hpkg.tk.optSearcher3.HSteepestDescentMethod;

import org.junit.jupiter.api.Test;

/**
 * HAbstMRFBinarizer.start labels a small image: '#' is bright (200), '.' dark (20) and 'w' a
 * slightly dark 100; g is the squared distance to 200 (L1) or 20 (L0), h is 1 for unequal labels.
 */
class HAbstMRFBinarizerTest {

	/**
	 * g is 0 for a 200 pixel labelled L1 and 1 for it labelled L0. A 'w' pixel of 100 costs
	 * (100/180)^2 = 0.309 as L1 against (80/180)^2 = 0.198 as L0, so on its own it leans dark.
	 */
	private static class Binarizer extends HAbstMRFBinarizer {
		private final int[] xyz = new int[3];
		Binarizer(HConstVoxels data, double beta) { super(data, 1, beta, 0.01); }
		public double g(int index, int label) {
			// This turns the flat index back into x, y, z.
			HVoxelMacro.index(getData(), index, xyz);
			double v = getData().getValue(xyz[0], xyz[1], xyz[2]);
			return Math.pow((v - (label == L1 ? 200 : 20)) / 180.0, 2);
		}
		/**
		 * The pair term is 1 only when the labels differ.
		 */
		public double h(int iIndex, int nIndex, int iLabel, int nLabel) { return iLabel == nLabel ? 0 : 1; }
	}

	private static HMappedImage image(String... rows) throws Exception {
		HMappedImage im = new HMappedImage(rows[0].length(), rows.length, 1, HConstVoxels.Depth.BP16);
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows[y].length(); x++) {
				char c = rows[y].charAt(x);
				im.setValue(x, y, 0, c == '#' ? 200 : c == 'w' ? 100 : 20);
			}
		return im;
	}

	/**
	 * A belief above 0.5 counts as '#'.
	 */
	private static void assertLabels(HVoxels beliefs, String... rows) {
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows[y].length(); x++)
				assertEquals(rows[y].charAt(x) == '#', beliefs.getDoubleValue(x, y, 0) > 0.5, "(" + x + "," + y + ")");
	}

	@Test
	void conjugateGradientBinarizesTwoRegions() throws Exception {
		// d2f cast the Hessian buffer of the conjugate gradient to its own matrix class
		// (ClassCastException).
		String[] rows = { "....##", "...###", "..####", "...###" };
		HVoxels b = HAbstMRFBinarizer.start(new Binarizer(image(rows), 0.5), new HConjugateGradientMethod());
		assertEquals(HConstVoxels.Depth.BP32, b.depth());
		assertLabels(b, rows);
	}

	@Test
	void neighboursDoNotWrapAcrossTheEdge() throws Exception {
		// The right column was tied to the bright left pixel of the next row and turned bright.
		HVoxels b = HAbstMRFBinarizer.start(new Binarizer(image("#...ww", "#...ww", "#...ww", "#...ww"), 1),
			new HSteepestDescentMethod(200, 1e-6, new HDoubleHalfSteppingLineMinSearcher()));
		// The 'w' columns must settle dark at the right edge. Their only bright tie would be the
		// left column of the next row, which is not their neighbour.
		assertLabels(b, "#.....", "#.....", "#.....", "#.....");
	}

	// df left out the pair terms where the pixel is another pixel's neighbour, so it was not the
	// derivative of f, and d2f held only one of the two symmetric entries.
	@Test
	void gradientIsTheDerivativeOfTheEnergy() throws Exception {
		// A 3x2 image has 6 pixels, one belief per pixel in x.
		Binarizer f = new Binarizer(image("#.w", ".#w"), 0.5);
		HMVector x = new HMVectorImpl(6);
		// The beliefs are spread from 0.2 to 0.7, away from 0 and 1.
		for (int i = 0; i < 6; i++) x.setValue(i, 0.2 + 0.1 * i);
		HMVector g = f.df(x, new HMVectorImpl(6));
		for (int i = 0; i < 6; i++) {
			double xi = x.getValue(i);
			x.setValue(i, xi + 1e-6);
			double fp = f.f(x);
			x.setValue(i, xi - 1e-6);
			double fm = f.f(x);
			x.setValue(i, xi);
			// This is a central difference with step 1e-6. Its error falls with the square of the
			// step, well inside 1e-5.
			assertEquals((fp - fm) / 2e-6, g.getValue(i), 1e-5, "pixel " + i);
		}
		// The Hessian must hold both symmetric entries with equal values.
		assertEquals(f.d2f(x, null).getValue(0, 1), f.d2f(x, null).getValue(1, 0));
	}
}
