package hpkg.tk.optSearcher;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;

import org.junit.jupiter.api.Test;

/**
 * Each searcher of optSearcher (v1) reaches the known minimum of a small function: a shifted
 * quadratic with its minimum at C, and a Rosenbrock valley with its minimum at (1, 1).
 */
class HOptSearcherJobsTest {

	private static final double[] C = { 1.0, -2.0, 0.5 };

	private static double sq(double v) { return v * v; }

	/** Sum of (i+1)(x_i - C_i)^2 plus a cross term of the first two, 0 at C. */
	private static final HEnergyFunction<HXDataImpl> QUADRATIC = (l, o) -> {
		// With the diagonal terms the first two variables form the matrix [[1, 0.25], [0.25, 2]],
		// whose determinant 1.9375 is positive, so the minimum stays at C.
		double e = 0.5 * (l.get(0).getValue() - C[0]) * (l.get(1).getValue() - C[1]);
		for (int i = 0; i < l.size(); i++) e += (i + 1) * sq(l.get(i).getValue() - C[i]);
		return e;
	};

	private static final HEnergyFunction<HXDataImpl> ROSENBROCK = (l, o) ->
		100 * sq(l.get(1).getValue() - sq(l.get(0).getValue())) + sq(1 - l.get(0).getValue());

	private static HObjLine<HXDataImpl> xs(double min, double max, double delta, double... x0) {
		HObjLine<HXDataImpl> xs = new HSimpleObjLine<HXDataImpl>();
		for (double x : x0) xs.add(new HXDataImpl(x, min, max, delta));
		return xs;
	}

	private static void assertAt(HObjLine<HXDataImpl> xs, double tol, double... c) {
		// Only xs.size() values are checked; a 2-variable line ignores the third entry of C.
		for (int i = 0; i < xs.size(); i++) assertEquals(c[i], xs.get(i).getValue(), tol, "x" + i);
	}

	@Test
	void powellFindsTheValleyAndTheQuadratic() throws Exception {
		// Replacing the direction of the largest decrease measured from the sweep's start (always
		// the last one) left the search at (-0.99, 0.99); a 2-variable run before a 3-variable one
		// also overran the line vector shared by all instances.
		HObjLine<HXDataImpl> r = xs(-10, 10, 0.01, -1.2, 1);
		assertEquals(0, new HPowellMethod<HXDataImpl>().start(ROSENBROCK, r), 1e-5);
		assertAt(r, 2e-3, 1, 1);
		HObjLine<HXDataImpl> q = xs(-10, 10, 0.01, 0, 0, 0);
		assertEquals(0, new HPowellMethod<HXDataImpl>().start(QUADRATIC, q), 1e-4);
		assertAt(q, 5e-3, C);
	}

	@Test
	void gradientDescentFindsTheQuadratic() throws Exception {
		HObjLine<HXDataImpl> q = xs(-10, 10, 0.01, 0, 0, 0);
		new HGradientDecentMethod<HXDataImpl>().start(QUADRATIC, q);
		assertAt(q, 5e-3, C);
	}

	@Test
	void mcmcReturnsThePosteriorMean() throws Exception {
		// The statistics slots were read before they existed (ArrayIndexOutOfBoundsException).
		HMarkovChainMonteCarlo<HXDataImpl> mc = new HMarkovChainMonteCarlo<HXDataImpl>();
		// A fixed seed makes the run repeatable, so the 0.03 tolerance holds on every run.
		mc.reset(HMarkovChainMonteCarlo.RANDOM_SEED);
		// 20000 steps minus 2000 ignored leaves 18000 counted, the number asserted below.
		mc.searchingTimes = 20000; mc.ignoringTimes = 2000; mc.temperatureForEnergyDiff = 0.1;
		HObjLine<HXDataImpl> q = xs(-10, 10, 0.3, 0, 0);
		mc.start(QUADRATIC, q);
		assertAt(q, 0.03, C);
		assertEquals(18000, q.get(0).getStack(HMarkovChainMonteCarlo.STK_NUM));
	}

	@Test
	void mcmcSecondRunOnTheSameLine() throws Exception {
		// The statistics slots kept the first run's sums, so the second mean lay between the two
		// minima.
		HMarkovChainMonteCarlo<HXDataImpl> mc = new HMarkovChainMonteCarlo<HXDataImpl>();
		mc.reset(HMarkovChainMonteCarlo.RANDOM_SEED);
		mc.searchingTimes = 20000; mc.ignoringTimes = 2000; mc.temperatureForEnergyDiff = 0.1;
		HObjLine<HXDataImpl> q = xs(-10, 10, 0.3, 0, 0);
		mc.start(QUADRATIC, q);
		// A second energy with its minimum at (3, -1) on the same line.
		mc.start((l, o) -> sq(l.get(0).getValue() - 3) + sq(l.get(1).getValue() + 1), q);
		assertAt(q, 0.05, 3, -1);
		// Still 18000, not 36000: the count restarts with each run.
		assertEquals(18000, q.get(0).getStack(HMarkovChainMonteCarlo.STK_NUM));
	}

	@Test
	void greedySearchVisitsTheWholeGrid() throws Exception {
		HObjLine<HXDataImpl> q = xs(-3, 3, 0.5, 0, 0);
		// 1, -2 and 0.5 all lie on the grid -3, -2.5, ..., 3, so the exact minimum is reachable
		// and 1e-12 holds.
		q.set(2, new HXDataImpl(C[2], -3, 3, 0.5, false));
		assertEquals(0, new HGreedySearchMethod<HXDataImpl>().start(QUADRATIC, q), 1e-12);
		assertAt(q, 1e-12, C);
	}

	@Test
	void calculatorEvaluatesOnce() throws Exception {
		HObjLine<HXDataImpl> q = xs(-10, 10, 0.01, 0, 0, 0);
		HEFuncCalculator<HXDataImpl> c = new HEFuncCalculator<HXDataImpl>();
		// At the origin the energy is -1 + 1 + 8 + 0.75 = 8.75.
		assertEquals(QUADRATIC.efunc(q, null), c.start(QUADRATIC, q));
		assertEquals(QUADRATIC.efunc(q, null), c.getMinEnergy());
		// Tolerance 0: the calculator must leave every value where it was.
		assertAt(q, 0, 0, 0, 0);
	}
}
