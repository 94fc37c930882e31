/*
 * Minimizes an energy by single-coordinate steps. Each iteration tries moving every valiable datum
 * by plus and minus its delta, evaluates and undoes each trial, then applies only the best one.
 * start repeats this until the energy change stays relatively small more than
 * iterationTimesConvergent times in a row, or iterationTimesMax is reached. It can optionally
 * freeze data lying within one delta of a bound.
 */
package hpkg.tk.optSearcher2;

import hpkg.fund.debug.HDebug;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.oline3.HObjLine;

//	**********  HSimpleNeighborSearchMethod  **********

public class HSimpleNeighborSearchMethod<T extends HXData> extends HMinSearcher<T> {
	/**
	 * Absolute floor in the convergence test, so two zero energies still count as unchanged.
	 */
	private double EPS = 1.E-100;
	public int iterationTimesMax = 1000;
	/**
	 * Small changes must occur more than this many times in a row, so 10 needs 11.
	 */
	public int iterationTimesConvergent = 10;
	public double convergentEnergyRatio = 0.00001;
	public boolean moveOnlyToLowerMinimum = true;	//	現在のエネルギーより低い場合のみ移動する
	public boolean fixXDataNearMinOrMax = false;	// deltaの範囲に境界があるばあいに固定して他を変化させる。

	public HSimpleNeighborSearchMethod() {super(); }
	public void reset() {super.reset(); }
	public int searchingTimes() { return iterationTimesMax; }

	public double start(HEnergyFunction<T> ef, HObjLine<T> xs) throws HXDataDomainException, HOptSearcherException {
		double tempMinE = checkMinEnergy(ef, xs, null);
		pushValuesToStacks(1, xs);  // getmin and set initial
		double e0 = tempMinE;
		int i = 0;
		int countBlock = 0;
		for (; i < iterationTimesMax; i++) {
			double e1 = searchByOneStep(xs, ef, tempMinE);
			if (i % 10 == 0) HDebug.println(""+i + " : " + tempMinE + " -> " + e1 + " ");
			// e0 lags one extra iteration. After an initial energy of 5 and a first step to 4, the
			// second step's result is compared with 5.
			if (Math.abs(e0 - e1) * 2.0 < convergentEnergyRatio * (Math.abs(e0) + Math.abs(e1)) + EPS ) {
				if (++countBlock > iterationTimesConvergent) break;
			}
			else countBlock = 0;
			e0 = tempMinE;
			tempMinE = e1;
			// Frozen data are skipped by later steps.
			if (fixXDataNearMinOrMax) fixXData(xs);
		} //	for i
		HDebug.println("iteration times = " + i);
		popValuesFromStacks(1, xs);
		pushValuesToStacks(0, xs);  // メンバのminX設定
		return getMinEnergy();
	}
	private double searchByOneStep(HObjLine<T> xs, HEnergyFunction<T> ef, double tempE) throws HXDataDomainException {
		int minI = -1, minC = 0;
		// Trials with energy at or above 1e100 are never chosen.
		double minE = 1.E100, e = 0.0;
		for (int i = 0; i < xs.size(); i++) {
			T d = xs.getQuickly(i);
			if (!d.isValiable()) continue;
			double x0 = d.getValue();
			double dt = d.getDelta();
			// c is -1 then +1; trials outside the bounds are skipped.
			for (int c = -1; c <= 1; c+=2) {
				double x2 = x0 + c * dt;
				if (d.checkValue(x2)) {
					d.setValue(x2);
					e = checkMinEnergy(ef, xs, null);
					// With moveOnlyToLowerMinimum set, only trials below the current energy tempE
					// qualify; otherwise the best neighbor is taken even if it is uphill.
					if (e < minE && (!moveOnlyToLowerMinimum || e < tempE)) { minE = e; minI = i; minC = c; }
					d.setValue(x0);
				}
			}
		}
		// With no qualifying trial, xs stays unchanged and tempE is returned, so start sees no
		// change.
		if (minI >= 0) {
			T d = xs.getQuickly(minI);
			d.setValue(d.getValue() + minC * d.getDelta());
			return minE;
		}
		return tempE;
	}
	/**
	 * Marks a valiable datum fixed when it lies within delta of either bound, e.g. min 0, delta
	 * 0.1 and x 0.05. Nothing here makes it valiable again.
	 */
	private void fixXData(HObjLine<T> xs) {
		for (int i = 0; i < xs.size(); i++) {
			T d = xs.getQuickly(i);
			if (d == null || !d.isValiable()) continue;
			double x = d.getValue();
			double xmin = d.getMin();
			double xmax = d.getMax();
			double delta =d.getDelta();
			if (x < xmin + delta + EPS || xmax - delta - EPS < x) d.setValiable(false);
		}
	}
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(",searcher," + this.getClass().getName());
		sb.append(",iterationTimesMax," + iterationTimesMax);
		sb.append(",iterationTimesConvergent," + iterationTimesConvergent);
		sb.append(",convergentEnergyRatio," + convergentEnergyRatio);
		sb.append(",moveOnlyToLowerMinimum," + HIOMacro.b2i(moveOnlyToLowerMinimum));
		sb.append(",fixXDataNearMinOrMax," + HIOMacro.b2i(fixXDataNearMinOrMax));
		return sb.toString();
	}
}
