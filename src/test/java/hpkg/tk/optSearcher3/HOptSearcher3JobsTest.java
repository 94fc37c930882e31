package hpkg.tk.optSearcher3;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.mmatrix.HConstMVector;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixMaker;
import hpkg.fund.mmatrix.HMVector;

import org.junit.jupiter.api.Test;

/**
 * The searchers of optSearcher3 reach the known minimum of a shifted quadratic in 3 variables
 * (at C), of a Rosenbrock valley (at (1, 1)) and of a 1-D parabola.
 */
class HOptSearcher3JobsTest {

	private static final double[] C = { 1.0, -2.0, 0.5 };
	/**
	 * Symmetric with leading minors 4, 11 and 18, so positive definite and with its one minimum at
	 * C.
	 */
	private static final double[][] A = { { 4, 1, 0 }, { 1, 3, 1 }, { 0, 1, 2 } };

	/** 0.5 (x-C)^T A (x-C). */
	private static final HEnergyFunctionMD QUADRATIC = new HEnergyFunctionMD() {
		public double f(HConstMVector x) {
			double e = 0;
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++) e += 0.5 * (x.getValue(i) - C[i]) * A[i][j] * (x.getValue(j) - C[j]);
			return e;
		}
		public HMVector df(HConstMVector x, HMVector w) {
			for (int i = 0; i < 3; i++) {
				double g = 0;
				// A(x-C) is the gradient only because A is symmetric.
				for (int j = 0; j < 3; j++) g += A[i][j] * (x.getValue(j) - C[j]);
				w.setValue(i, g);
			}
			return w;
		}
		public HMMatrix d2f(HConstMVector x, HMMatrix w) {
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++) w.setValue(i, j, A[i][j]);
			return w;
		}
	};

	/** 10 (y - x^2)^2 + (1 - x)^2. */
	private static final HEnergyFunctionMD VALLEY = new HEnergyFunctionMD() {
		public double f(HConstMVector v) {
			double x = v.getValue(0), y = v.getValue(1);
			return 10 * (y - x * x) * (y - x * x) + (1 - x) * (1 - x);
		}
		public HMVector df(HConstMVector v, HMVector w) {
			double x = v.getValue(0), y = v.getValue(1);
			w.setValue(0, -40 * x * (y - x * x) - 2 * (1 - x));
			w.setValue(1, 20 * (y - x * x));
			return w;
		}
		public HMMatrix d2f(HConstMVector v, HMMatrix w) {
			double x = v.getValue(0), y = v.getValue(1);
			// Second derivatives of VALLEY: d2f/dx2 = -40y + 120x^2 + 2, d2f/dxdy = -40x, d2f/dy2
			// = 20.
			w.setValue(0, 0, -40 * y + 120 * x * x + 2); w.setValue(0, 1, -40 * x);
			w.setValue(1, 0, -40 * x); w.setValue(1, 1, 20);
			return w;
		}
	};

	private static HMVector vec(double... v) {
		HMVector x = HMMatrixMaker.makeMVector(v.length);
		for (int i = 0; i < v.length; i++) x.setValue(i, v[i]);
		return x;
	}

	private static void assertAt(HMVector x, double tol, double... c) {
		for (int i = 0; i < c.length; i++) assertEquals(c[i], x.getValue(i), tol, "x" + i);
	}

	private static HLineMinSearcher lineSearcher() {
		return new HDoubleHalfSteppingLineMinSearcher(0.1, 20, 20, 1e-6);
	}

	@Test
	void conjugateGradientFindsTheValleyWithEachBeta() {
		// Each new gradient overwrote the previous one, so from the 2nd step Beale-Sorenson and
		// Polak-Ribiere gave beta 0 (stuck at (0.75, 0.55)) and Fletcher-Reeves beta 1.
		for (int beta : new int[] { HConjugateGradientMethod.ALPHA_DEFAULT,
				HConjugateGradientMethod.ALPHA_Beale_Sorenson, HConjugateGradientMethod.ALPHA_Polak_Ribiere_Polyak }) {
			HMVector x = new HConjugateGradientMethod(20, beta, 1e-4).search(VALLEY, vec(-1, 1), lineSearcher());
			assertAt(x, 1e-3, 1, 1);
		}
		HMVector x = new HConjugateGradientMethod(20, HConjugateGradientMethod.ALPHA_Fletcher_Reeves, 1e-4)
			.search(QUADRATIC, vec(0, 0, 0), lineSearcher());
		assertAt(x, 1e-3, C);
	}

	@Test
	void conjugateGradientReusedForALargerProblem() {
		// The Hessian buffer kept the first search's 2x2 size, so the 3-variable search failed.
		HConjugateGradientMethod cg = new HConjugateGradientMethod(20, HConjugateGradientMethod.ALPHA_DEFAULT, 1e-4);
		assertAt(cg.search(VALLEY, vec(-1, 1), lineSearcher()), 1e-3, 1, 1);
		// The same instance runs a 2-variable search and then a 3-variable one.
		assertAt(cg.search(QUADRATIC, vec(0, 0, 0), lineSearcher()), 1e-3, C);
	}

	@Test
	void steepestDescentFindsTheQuadratic() {
		HMVector x = new HSteepestDescentMethod(200, 1e-6, lineSearcher()).search(QUADRATIC, vec(0, 0, 0));
		assertAt(x, 1e-3, C);
	}

	@Test
	void gridSearchStepsAgainstTheGradient() {
		// The step was +stepX/|g|, always upwards: the search ended at (0.95, 0.96).
		HEnergyFunctionMD f = new HEnergyFunctionMD() {
			// f is always 0; the search must steer by df alone, whose zero is at (0.3, 0.7).
			public double f(HConstMVector x) { return 0; }
			public HMVector df(HConstMVector x, HMVector w) {
				w.setValue(0, 2 * (x.getValue(0) - 0.3)); w.setValue(1, 2 * (x.getValue(1) - 0.7));
				return w;
			}
			public HMMatrix d2f(HConstMVector x, HMMatrix w) { return null; }
		};
		// The 0.05 tolerance equals the step.
		assertAt(new HNearestNormalizedGridSearchMethod(100, 0.05).search(f, vec(0.5, 0.5)), 0.05, 0.3, 0.7);
	}

	@Test
	void lineSearchFindsTheParabola() {
		HEnergyFunction1D f = new HEnergyFunction1D() {
			public double f(double t) { return (t - 2.5) * (t - 2.5); }
			public double df(double t) { return 2 * (t - 2.5); }
			public double d2f(double t) { return 2; }
		};
		assertEquals(2.5, lineSearcher().search(f, 0), 1e-3);
	}

	@Test
	void lineSearchDoesNotEndAboveItsStart() {
		// A backward pass that found no lower point still moved there: one pass ended at 0.0031,
		// above the start 0.
		HEnergyFunction1D f = new HEnergyFunction1D() {
			public double f(double t) { return (t - 0.001) * (t - 0.001); }
			public double df(double t) { return 2 * (t - 0.001); }
			public double d2f(double t) { return 2; }
		};
		// The minimum at 0.001 is well inside the first step 0.1; with these settings the result
		// must be exactly the start.
		assertEquals(0, new HDoubleHalfSteppingLineMinSearcher(0.1, 1, 5, 1e-6).search(f, 0), 0);
		// With the default settings the same function is reached within 5e-4.
		assertEquals(0.001, new HDoubleHalfSteppingLineMinSearcher().search(f, 0), 5e-4);
	}
}
