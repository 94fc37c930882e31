/*
 * Minimizes an energy over the valiable entries of a data line with a Powell-style direction-set
 * search. start delegates to modifiedPowell, which begins with one coordinate direction per
 * valiable datum and repeats sweeps. In each sweep, stepByUVectors line-minimizes along each
 * direction in turn, using a bracketing scan and a golden-section search, and records which
 * direction lowered the energy most. updateUVector may then swap in the sweep's net displacement
 * as a new direction. Points are saved and restored through numbered per-datum stack slots, so
 * each nested step keeps its own slot.
 */
package hpkg.tk.optSearcher2;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HMVectorImpl;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.tk.Stdlib.HMath;

//	**********  HPowellMethod  **********

public class HPowellMethod<T extends HXData> extends HMinSearcher<T> {
//	stack_no
	public final static int STK_P0 = 2;
	/**
	 * Slot 3 is moveTo's scratch slot. Slot 2 holds the sweep start, slot 4 efuncValueAt's saved
	 * point and slot 5 updateUVector's saved point, so nested calls never overwrite each other.
	 * start and modifiedPowell use slots 0 and 1 directly.
	 */
	public final static int STK_MOVETO = 3;
	public final static int STK_EFUNC_CURR = 4;
	public final static int STK_UPDATE_NEXT = 5;
//	数値定数
	public final static double INIT_VALUE_MAX_maxΔf = 0.0;
//	制御変数
	public int iterationTimesPowell = 1000;
	public int iterationTimesGolden = 100;
	public double convergentEnergyRatioPowell = 1.E-8;
	/**
	 * This is copied from convergentEnergyRatioPowell once, at construction, so changing that
	 * field later leaves the golden-section tolerance as it was. A bracket counts as short when
	 * its width is under this ratio times deltaAve.
	 */
	public double convergentXValueRatioGolden = convergentEnergyRatioPowell;
	/**
	 * The bracketing scan tries shifts of 1 up to this value minus 1 times deltaAve on each side,
	 * so 10 gives at most 9 deltaAve either way.
	 */
	public int maxShiftTimesForDeltaInLine = 10;
	public int printFrequency = 1;
//	作業変数
	private double maxΔf = INIT_VALUE_MAX_maxΔf;
	/**
	 * This is the index of the direction with the largest strict energy drop in the last sweep. It
	 * stays -1 when no direction lowered the energy, because maxΔf starts at 0.
	 */
	private int iAtMaxΔf = -1;
	/**
	 * Mean delta of the valiable data, used as the unit length for bracketing and for the
	 * golden-section stopping width.
	 */
	private double deltaAve = 0.0;
	/**
	 * Buffer reused for each sweep's displacement direction; it is sized once per modifiedPowell
	 * call to the number of valiable data.
	 */
	private HMVectorImpl uN0_used_in_updateUVector = null;
	/**
	 * Shared {energy, shift} result of golden; every call overwrites it, so read it before the
	 * next golden call.
	 */
	private double[] minEnergyAndItsX = new double[2];
//	情報出力
	private  int dimensionUVector = 0;
	/**
	 * Counts boundary-lock warnings; reset never clears this private field, so the warning prints
	 * at most once per instance.
	 */
	private int timesOfOutingRange = 0;

	public HPowellMethod() {super();}
	public void reset() {
		super.reset();
	}

	public int searchingTimes() { return iterationTimesPowell; }
	/**
	 * Afterwards, the values saved in slot 1 by modifiedPowell are popped onto the whole line and
	 * pushed to slot 0. A clone failure during the search is wrapped in HExceptionWrapper.
	 */
	public double start(HEnergyFunction<T> ef, HObjLine<T> objLine) throws HXDataDomainException, HOptSearcherException {
		try {modifiedPowell(objLine, ef, null);
		} catch(java.lang.CloneNotSupportedException cne) {
			throw new HExceptionWrapper(cne);
		}
		popValuesFromStacks(1, objLine);
		pushValuesToStacks(0, objLine);
		return getMinEnergy();
	}
	private void modifiedPowell(HObjLine<T> xs, HEnergyFunction<T> ef, Object arg) throws HXDataDomainException, java.lang.CloneNotSupportedException {
//	データの整理、有効データの抽出, deltaAve
		HObjLine<T> used = new HSimpleObjLine();
		deltaAve = 0.0;
		for (int i = 0; i < xs.size(); i++) {  
			T d = xs.getQuickly(i);
			if (d.isValiable()) { used.add(d); deltaAve += d.getDelta(); }
		}
		// Averages over valiable data only, e.g. deltas 0.1 and 0.3 give 0.2.
		deltaAve = deltaAve / used.size();
		uN0_used_in_updateUVector = new HMVectorImpl(used.size());
		maxΔf = INIT_VALUE_MAX_maxΔf; iAtMaxΔf = -1;
//	uVectorの設定
		double minE = checkMinEnergy(ef, xs, arg);
		// Slot 1 keeps the starting values; start later pops this slot back onto the line.
		pushValuesToStacks(1, used);
		super.println("e[0] = " + minE);
		HObjLine<HMVectorImpl> us = unitVectors(used.size(), null);
		super.println("us.size = " + us.size());
		dimensionUVector = us.size();
//	iteration
		for (int i = 0; i < iterationTimesPowell; i++) {
			// Sweep start point; updateUVector reads it with getStack(STK_P0) to form the
			// displacement.
			pushValuesToStacks(STK_P0, used);
			double thisE = stepByUVectors(used, xs, ef, arg, minE, us);
			// nextE is the sweep's end energy, or the energy after the extra line search when the
			// direction set changed; the next sweep starts from it.
			final double nextE = updateUVector(used, xs, ef, arg, minE, thisE, us);
//	収束判定
			if (isConvergent(minE, nextE)) break;
//	print
			minE = nextE;
			printEnergyPowell(i, minE);
		} //	for i
	}
	/**
	 * Relative test with a tiny absolute floor for energies near zero. With the default 1e-8, minE
	 * 10 and nextE 10 - 5e-8 give 1e-7 < 2e-7, so the search stops.
	 */
	protected boolean isConvergent(double minE, double nextE) {
		return Math.abs(minE - nextE) * 2.0 < convergentEnergyRatioPowell * (Math.abs(minE) + Math.abs(nextE)) + 1.E-100 ;
	}
	/**
	 * A zero or negative printFrequency disables printing; checking it first also keeps i %
	 * printFrequency from dividing by zero.
	 */
	private void printEnergyPowell(int i, double minE) {
		if (printFrequency > 0 && i % printFrequency == 0) super.println("e[" + i + "] = " + minE);
	}
	/**
	 * Each line search starts where the previous one ended. Δf is that direction's drop, and only
	 * drops above 0 set iAtMaxΔf. Returns the energy after the last direction.
	 */
	private double stepByUVectors(
		HObjLine<T> used, HObjLine<T> xs, HEnergyFunction<T> ef, Object arg,double minE, HObjLine<HMVectorImpl> us) throws HXDataDomainException {	
		maxΔf = INIT_VALUE_MAX_maxΔf; iAtMaxΔf = -1;
		double thisE = 0.0;
		for (int j = 0; j < us.size(); j++) {
			thisE = stepAlongOneUVector(used, xs, ef, arg, us.getQuickly(j), j);
			double Δf = minE - thisE;
			if (Δf > maxΔf) { maxΔf = Δf; iAtMaxΔf = j; }
			minE = thisE;
		} //	for j
		return thisE;
	}
	private double stepAlongOneUVector(
		HObjLine<T> used, HObjLine<T> xs, HEnergyFunction<T> ef, Object arg, HMVector uVector, int j) throws HXDataDomainException {
//	初期設定
		double maxL = -1.E-100, maxR = 1.E-100;
		int countShift = 1, n = 1;
//	一次元探索範囲決定
		for (; countShift < maxShiftTimesForDeltaInLine; countShift++) {
			if (moveTo(used, uVector, -n * countShift * deltaAve, true)) maxL = -countShift * deltaAve;
			if (moveTo(used, uVector, +n * countShift * deltaAve, true)) maxR = +countShift * deltaAve;
		}
		// Warns when either side could not reach one deltaAve.
		if (timesOfOutingRange == 0 && (Math.abs(maxL) < deltaAve || Math.abs(maxR) < deltaAve)) {
			timesOfOutingRange++;
			println("HPowellMethod : >>> 定義域境界で探索がロックされている可能性があります <<<");
		}
//	一次元探索実行
		double[] pair = golden(maxL, 0, maxR, used, xs, ef, arg, uVector);
		moveTo(used, uVector, pair[1], false);
		return pair[0];
	} // stepAlongOneUVector
	/**
	 * Writes each candidate value to slot STK_MOVETO and returns false at the first one outside
	 * its domain. Values change only through the pop when keep is false, so a check-only or failed
	 * call leaves getValue as it was.
	 */
	private boolean moveTo(HObjLine<T> used, HMVector uVector, double dx, boolean keep) throws HXDataDomainException {
		int i = 0;
		for (i = 0; i < used.size(); i++) {
			T d = used.getQuickly(i);
			double xx = d.getValue() + dx * uVector.getValue(i);
			if (!d.checkValue(xx)) return false;
			d.setStack(STK_MOVETO, xx);
		}
		if (!keep) popValuesFromStacks(STK_MOVETO, used);
		return true;
	}
	public double[] golden(double x0, double x1, double x2, HObjLine<T> used, HObjLine<T> xs, HEnergyFunction<T> ef, Object arg, HMVector uVector) throws HXDataDomainException {
//	準備
		double a = x0, b = x2, c = 0, f0 = 0, f1 = 0;
		// One interior point sits at x1 and the other about 0.382 of the way into the longer side.
		// With x0=-0.9, x1=0 and x2=0.9 the sides tie, so f1=0 and f0≈-0.344.
		if (Math.abs(x2 - x1) > Math.abs(x1 - x0)) {
			f0 = x1; f1 = x1 + (1.0 - 0.61803399) * (x2 - x1);
		}
		else {
			f1 = x1; f0 = x1 - (1.0 - 0.61803399) * (x1 - x0);
		}
//	区間が十分短い場合は中点で評価
		if (distanceBtwnX0AndX3IsShort(a, f0, f1, b, deltaAve)) {
			// A bracket already narrower than the stopping width is evaluated once, at the middle
			// of the two interior points.
			c = (f0 + f1) / 2.0;
			minEnergyAndItsX[0] = efuncValueAt(used, xs, ef, arg, uVector, c);
			minEnergyAndItsX[1] = c;
			return minEnergyAndItsX;
		} // if (distanceBtwnX0AndX3IsShort...
		double E0 = efuncValueAt(used, xs, ef, arg, uVector, f0);
		double E1 = efuncValueAt(used, xs, ef, arg, uVector, f1);
		// Each pass shrinks the bracket by about 0.618. With deltaAve 0.1 and tolerance 1e-8, a
		// 1.8-wide bracket needs about 45 passes to fall below 1e-9, within the default cap of
		// 100.
		int counter = iterationTimesGolden;
//	中心点へ収束させる
		while (counter-- > 0 && !distanceBtwnX0AndX3IsShort(a, f0, f1, b, deltaAve)) {
			// Lower energy at f1 discards [a, f0], otherwise [f1, b] is discarded; each pass costs
			// one new energy evaluation.
			if (E1 < E0) {
				a = f0; f0 = f1; E0 = E1;
				f1 = 0.61803399 * f0 + (1.0 - 0.61803399) * b;
				E1 = efuncValueAt(used, xs, ef, arg, uVector, f1);
			}
			else {
				b = f1; f1 = f0; E1 = E0;
				f0 = 0.61803399 * f1 + (1.0 - 0.61803399) * a;
				E0 = efuncValueAt(used, xs, ef, arg, uVector, f0);
			}
		} // while (counter-- > 0)...
		// Returns whichever interior point has lower energy, not a midpoint.
		if (E0 < E1) {minEnergyAndItsX[0] = E0; minEnergyAndItsX[1] = f0;}
		else {minEnergyAndItsX[0] = E1; minEnergyAndItsX[1] = f1;}
		return minEnergyAndItsX;
	} // double golden(...)
	/**
	 * Only the outer ends x0 and x3 are compared.
	 */
	private boolean distanceBtwnX0AndX3IsShort(
		double x0, double x1, double x2, double x3, double delta) {
		return Math.abs(x3 - x0) < convergentXValueRatioGolden * delta;
	}
	/**
	 * Evaluates the energy at shift x along uVector and then restores the point from slot
	 * STK_EFUNC_CURR. If the shift leaves the domain, moveTo moves nothing, so the unshifted
	 * point's energy is returned.
	 */
	private double efuncValueAt(HObjLine<T> used, HObjLine<T> xs, HEnergyFunction<T> ef, Object arg, HMVector uVector, double x) throws HXDataDomainException {
		pushValuesToStacks(STK_EFUNC_CURR, used);
		moveTo(used, uVector, x, false);
		double e = checkMinEnergy(ef, xs, arg);
		popValuesFromStacks(STK_EFUNC_CURR, used);
		return e;
	}
	/**
	 * With a null argument, allocates n vectors of length n; each call sets component i of vector
	 * i to 1.0.
	 */
	private HObjLine<HMVectorImpl> unitVectors(int n, HObjLine<HMVectorImpl> uVectors) {
		if (uVectors == null) {
			uVectors = new HSimpleObjLine();
			for (int i = 0; i < n; i++) uVectors.add(new HMVectorImpl(n));
		}
		for (int i = 0; i < n; i++) uVectors.getQuickly(i).setValue(i, 1.0);
		return uVectors;
	} //unitVectors()
	private double updateUVector(
		HObjLine<T> used, HObjLine<T> xs, HEnergyFunction<T> ef, Object arg, double E0, double E1, HObjLine<HMVectorImpl> uVectors) throws HXDataDomainException { 
		double minE = E0 ;
		final double nextInitE = E1;
		// E0 is the sweep's start energy and E1 its end energy; these values and maxΔf are
		// captured before E1 is reused.
		final double Δfmax = this.maxΔf;
		pushValuesToStacks(STK_UPDATE_NEXT, used);	//　以下変更データ
		HMVectorImpl uN0 = uN0_used_in_updateUVector;	//	使い回し
		for(int i = 0; i < used.size(); i++) {
			T d = used.getQuickly(i);
			// uN0 is the sweep's end minus its start, normalized below; xx reflects the start
			// through the end, e.g. start 1.0 and end 1.5 give 2.0.
			uN0.setValue(i, d.getValue() - d.getStack(STK_P0));
			final double xx = 2.0 * d.getValue() - d.getStack(STK_P0);
			// If any reflected value leaves its domain, the end point is restored and the
			// direction set is kept.
			if (!d.checkValue(xx)) { popValuesFromStacks(STK_UPDATE_NEXT, used); return nextInitE; }
			d.setValue(xx);
		}
		uN0.normalize();
		// Energy at the reflected point; the pop below returns to the sweep's end point.
		E1 = checkMinEnergy(ef, xs, arg);	//	E1更新
		popValuesFromStacks(STK_UPDATE_NEXT, used);	//		ここまで
		// A new direction is taken only when the reflected point is lower than the sweep start and
		// the second test is negative; uN0 is then line-searched from the end point.
		if (E1 < minE && 2.0 * (minE - 2.0 * nextInitE + E1) * HMath.mul(minE - nextInitE - Δfmax) - HMath.mul(minE - E1) * Δfmax < 0.0) {
			double minEOuter = stepAlongOneUVector(used, xs, ef, arg, uN0, 0);
//	uVectors swap
			HMVectorImpl ui = uVectors.getQuickly(uVectors.size() - 1);
			HMVectorImpl ui0 = uVectors.getQuickly(iAtMaxΔf);
			for (int t = 0; t < ui.isize(); t++) { ui0.setValue(t, 0, ui.getValue(t, 0)); ui.setValue(t, 0, uN0.getValue(t, 0)); };
			return minEOuter;
		}
		return nextInitE;	//	元の値を返す
	}
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(",iterationTimesPowell," + iterationTimesPowell);
		sb.append(",iterationTimesGolden," + iterationTimesGolden);
		sb.append(",convergentEnergyRatioPowell," + convergentEnergyRatioPowell);
		sb.append(",convergentXValueRatioGolden," + convergentXValueRatioGolden);
		sb.append(",maxShiftTimesForDeltaInLine," + maxShiftTimesForDeltaInLine);
		sb.append(",timesOfOutingRange," + timesOfOutingRange);
		sb.append(",dimensionUVector," + dimensionUVector);
		return sb.toString();
	}
}
