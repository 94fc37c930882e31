package hpkg.tk.optSearcher2;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;

import org.junit.jupiter.api.Test;

/**
 * Each searcher of optSearcher2 reaches the known minimum of a small function: a shifted quadratic
 * with its minimum at C, and a Rosenbrock valley with its minimum at (1, 1).
 */
class HOptSearcher2JobsTest {

	private static final double[] C = { 1.0, -2.0, 0.5 };

	private static double sq(double v) { return v * v; }

	/** Sum of (i+1)(x_i - C_i)^2 plus a cross term of the first two, 0 at C. */
	private static final HEnergyFunction<HXDataImpl> QUADRATIC = (l, o) -> {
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
		for (int i = 0; i < xs.size(); i++) assertEquals(c[i], xs.get(i).getValue(), tol, "x" + i);
	}

	@Test
	void powellFindsTheValleyAndTheQuadratic() throws Exception {
		HObjLine<HXDataImpl> r = xs(-10, 10, 0.01, -1.2, 1);
		// Tolerances here are tighter than in the optSearcher and searcher tests: 1e-8 on the
		// energy, 1e-4 on the point.
		assertEquals(0, new HPowellMethod<HXDataImpl>().start(ROSENBROCK, r), 1e-8);
		assertAt(r, 1e-4, 1, 1);
		HObjLine<HXDataImpl> q = xs(-10, 10, 0.01, 0, 0, 0);
		assertEquals(0, new HPowellMethod<HXDataImpl>().start(QUADRATIC, q), 1e-8);
		assertAt(q, 1e-4, C);
	}

	@Test
	void gradientDescentFindsTheQuadratic() throws Exception {
		HGradientDecentMethod<HXDataImpl> gd = new HGradientDecentMethod<HXDataImpl>();
		// A small step ratio with delta 0.001; the 0.01 tolerance allows some steps of slack.
		gd.stepRatioToNormalizedGradF = 0.005;
		HObjLine<HXDataImpl> q = xs(-10, 10, 0.001, 0, 0, 0);
		gd.start(QUADRATIC, q);
		assertAt(q, 0.01, C);
	}

	@Test
	void mcmcReturnsThePosteriorMean() throws Exception {
		// Writing slot 0 shrank the stack size below 5, so the running mean restarted every step
		// and the result was the last sample, (0.75, -1.89).
		HMarkovChainMonteCarloMethod<HXDataImpl> mc = new HMarkovChainMonteCarloMethod<HXDataImpl>();
		mc.reset(HMarkovChainMonteCarloMethod.RANDOM_SEED);
		mc.searchingTimes = 20000; mc.ignoringTimes = 2000; mc.temperatureForEnergyDiff = 0.1;
		HObjLine<HXDataImpl> q = xs(-10, 10, 0.3, 0, 0);
		mc.start(QUADRATIC, q);
		assertAt(q, 0.03, C);
		// The count is only bounded below here, not asserted at exactly 18000.
		assertTrue(q.get(0).getStack(HMarkovChainMonteCarloMethod.STK_NUM) > 17000);
	}

	@Test
	void mcmcSecondRunOnTheSameLine() throws Exception {
		// The statistics slots kept the first run's sums, so the second mean lay between the two
		// minima.
		HMarkovChainMonteCarloMethod<HXDataImpl> mc = new HMarkovChainMonteCarloMethod<HXDataImpl>();
		mc.reset(HMarkovChainMonteCarloMethod.RANDOM_SEED);
		mc.searchingTimes = 20000; mc.ignoringTimes = 2000; mc.temperatureForEnergyDiff = 0.1;
		HObjLine<HXDataImpl> q = xs(-10, 10, 0.3, 0, 0);
		mc.start(QUADRATIC, q);
		mc.start((l, o) -> sq(l.get(0).getValue() - 3) + sq(l.get(1).getValue() + 1), q);
		assertAt(q, 0.05, 3, -1);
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
	void neighborSearchWalksToTheQuadratic() throws Exception {
		HObjLine<HXDataImpl> q = xs(-10, 10, 0.01, 0, 0, 0);
		new HSimpleNeighborSearchMethod<HXDataImpl>().start(QUADRATIC, q);
		// Tolerance 0.011, just over one step of 0.01.
		assertAt(q, 0.011, C);
	}

	@Test
	void calculatorEvaluatesOnce() throws Exception {
		HObjLine<HXDataImpl> q = xs(-10, 10, 0.01, 0, 0, 0);
		HEFuncCalculator<HXDataImpl> c = new HEFuncCalculator<HXDataImpl>();
		// At the origin the energy is -1 + 1 + 8 + 0.75 = 8.75.
		assertEquals(QUADRATIC.efunc(q, null), c.start(QUADRATIC, q));
		assertEquals(QUADRATIC.efunc(q, null), c.getMinEnergy());
		assertAt(q, 0, 0, 0, 0);
	}
}
