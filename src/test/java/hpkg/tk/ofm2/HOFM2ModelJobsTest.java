/*
 * Tests the ofm2 object field model on a 4x2x1 grid with two objects. The field is minimised by
 * conjugate gradients and each cell's most believed object and belief sum are checked. It is also
 * written in binary through HDataManager and read back, comparing the sizes and the energy f at
 * one point. Finally, df is compared slot by slot with a central difference of f.
 */
package hpkg.tk.ofm2;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.data.HDataManager;
import hpkg.fund.mmatrix.HMVector;
import hpkg.tk.optSearcher3.HConjugateGradientMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/**
 * A tiny object field of ofm2: 4x2x1 cells and 2 objects, object 0 cheap in the left half and
 * object 1 in the right half, with a cost of 0.5 for unequal neighbours.
 */
class HOFM2ModelJobsTest {

	public static class TwoObjects extends HBMOFModel3D {
		public TwoObjects() {}
		TwoObjects(double beta) { super(4, 2, 1, 1, beta, 0.05, 5, 2); }
		/**
		 * The single-cell cost is 0 when object 0 lies at x < 2 or object 1 at x ≥ 2. For example,
		 * x=3 with object 1 gives false == false, so the cost is 0.
		 */
		protected double calClique1Energy(int x, int y, int z, int t, int obj) { return (obj == 0) == (x < 2) ? 0 : 1; }
		protected double calClique2Energy(int x, int y, int z, int t, int obj, int nx, int ny, int nz, int nt, int nobj) {
			return obj == nobj ? 0 : 0.5;
		}
	}

	@Test
	void minimizationGivesEachHalfItsObject() {
		// beta is set to 0.5.
		TwoObjects m = new TwoObjects(0.5);
		HMVector v = m.startMinimization(new HConjugateGradientMethod(100, HConjugateGradientMethod.ALPHA_Polak_Ribiere_Polyak, 1e-5));
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 4; x++) {
				// Columns 0 and 1 expect object 0 and columns 2 and 3 object 1, in both rows. The
				// two beliefs of each cell must add to 1 within 0.1.
				assertEquals(x < 2 ? 0 : 1, m.getObjectIndexOfMaxBelief(v, x, y, 0, 0), "(" + x + "," + y + ")");
				assertEquals(1, m.getBelief(v, x, y, 0, 0, 0) + m.getBelief(v, x, y, 0, 0, 1), 0.1);
			}
	}

	@Test
	void parametersSurviveWriteAndRead() throws Exception {
		TwoObjects m = new TwoObjects(0.7);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HDataManager.writeRoot(m, out, HDataManager.FT_BIN);
		TwoObjects r = (TwoObjects) HDataManager.readRoot(new ByteArrayInputStream(out.toByteArray()), HDataManager.FT_BIN);
		assertArrayEquals(new int[] { 4, 2, 1, 1, 2 }, new int[] { r.xsize(), r.ysize(), r.zsize(), r.tsize(), r.osizeMax() });
		HMVector v = m.makeInitialBeliefVector();
		// Slot 3 is moved off the initial vector so the two energies are compared at a point other
		// than the start.
		v.setValue(3, 0.9);
		assertEquals(m.f(v), r.f(v), 1e-12);
	}

	@Test
	void gradientIsTheDerivativeOfTheEnergy() {
		// the pair terms reach a cell from its backward neighbours too
		TwoObjects m = new TwoObjects(0.5);
		HMVector v = m.makeInitialBeliefVector(), d = m.makeInitialBeliefVector();
		for (int i = 0; i < v.size(); i++)
			v.setValue(i, 0.2 + 0.6 * ((i * 7) % 11) / 11.);
		m.df(v, d);
		for (int i = 0; i < v.size(); i++) {
			double vi = v.getValue(i), h = 1e-2;
			v.setValue(i, vi + h);
			double fp = m.f(v);
			v.setValue(i, vi - h);
			double fm = m.f(v);
			// Restoring the slot keeps each difference quotient independent of earlier probes. The
			// tolerance is 1e-3 per slot.
			v.setValue(i, vi);
			assertEquals((fp - fm) / (2 * h), d.getValue(i), 1e-3, "slot " + i);
		}
	}
}
