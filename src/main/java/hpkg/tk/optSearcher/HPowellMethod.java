/*
 * Minimizes an energy function over the adjustable coordinates of a line by Powell's direction-set
 * method. start runs powell, which cycles through a set of search directions and minimizes along
 * each one with linmin. linmin marches in steps scaled by getLineVector, moves the line only
 * through step, and refines its result with golden and goldenReal. Intermediate points are kept in
 * per-coordinate stack slots STK_P0 to STK_PGOLDEN_D, so each helper leaves the line at a known
 * point and callers restore points by slot. Energies come from checkMinEnergy, and the scaled
 * direction buffer u_cLV is reused by every linmin call.
 */
package hpkg.tk.optSearcher;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.item10.HInvalidItemFormatException;
import hpkg.fund.item10.HItemTokenizer;
import hpkg.fund.mmatrix.HConstMVector;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HMVectorImpl;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.tk.Stdlib.HMath;

/** 最小値探索法の一つである，Powell Methodを実装.
 * @see HXData
 * @see HXDataDomainException
 * @see HEnergyFunction
 * @see HMinSearcher
 */
public class HPowellMethod<T extends HXData> extends HMinSearcher<T> {

  /**
   * Upper bound on Powell cycles in powell; searchingTimes reports the same number.
   */
  public int iterationTimesPowell = 1000;

  /**
   * Upper bound on interval shrinks in goldenReal; zero or less makes golden keep the bracketing
   * point without refining it.
   */
  public int iterationTimesGolden = 5;

  /**
   * Relative tolerance for two successive cycle energies: with fP = 100 and 99.999999999, 2 * 1E-9
   * is below 1E-10 * 200 = 2E-8, so powell stops.
   */
  public double convergentEnergyRatioPowell = 1E-10;

  /**
   * Same relative test, applied in goldenReal to the energies of the two interior points.
   */
  public double convergentEnergyRatioGolden = 1E-10;

  /**
   * Also drops the cached direction buffer, so the next getLineVector allocates one sized for the
   * new line.
   */
  public void reset() {
    super.reset();
    u_cLV = null;
  }

  public int searchingTimes() {
    return iterationTimesPowell;
  }

  /**
   * CloneNotSupportedException from powell is rethrown wrapped in HExceptionWrapper; afterwards
   * the line is loaded from stack slot 1 and stored into slot 0, and getMinEnergy's value is
   * returned.
   */
  public double start(HEnergyFunction<T> cF, HObjLine<T> line) throws HXDataDomainException, HOptSearcherException {
    try {
      powell(line, cF, null);
    }
    catch (CloneNotSupportedException cNSE) {
      throw new HExceptionWrapper(cNSE);
    }
    popValuesFromStacks(1, line);
    pushValuesToStacks(0, line);
    return getMinEnergy();
  }

  /**
   * Each cycle starts from the point saved in STK_P0 and minimizes along every direction in l. It
   * then builds the net displacement p and may swap p into l in place of the direction with the
   * largest single decrease. Ends on convergence or after iterationTimesPowell cycles.
   */
  private void powell(HObjLine<T> line, HEnergyFunction<T> cF, Object cF_ID) throws HXDataDomainException,
      CloneNotSupportedException {
    // Starts with a unit vector for each adjustable coordinate; fixed coordinates get no entry,
    // and null entries are skipped by the inner loop.
    HObjLine<HMVector> l = new HSimpleObjLine<HMVector>();
    for (int _i = 0; _i < line.size(); ++_i) {
      if (line.get(_i).isValiable()) {
        HMVectorImpl v = new HMVectorImpl(line.size());
        v.setValue(_i, 1.0);
        l.set(_i, v);
      }
    }

    // Holds the energy at the extrapolated point 2PN - P0.
    double _buf0[] = new double[1];
    _buf0[0] = 0.0;
    double _buf1[] = new double[1]; // 上のbufferで，確保しているindex 0のみを使う
    _buf1[0] = 0.0;
    // Reused every cycle, which is why a clone of p, not p itself, is put into l.
    HMVectorImpl p = new HMVectorImpl(line.size());
    double fP = checkMinEnergy(cF, line, cF_ID);
    // fP is kept equal to the energy of the point in STK_P0 on every path through the loop.
    pushValuesToStacks(STK_P0, line);
    for (int _i = 0; _i < iterationTimesPowell; ++_i) { // cycles
      // Restoring here undoes any extrapolated or partly extrapolated point left by the previous
      // cycle.
      popValuesFromStacks(STK_P0, line);
      double[] maxDF = new double[]{0.0};
      int iL = 0;
      boolean _b0 = true;
      for (int _i1 = 0; _i1 < l.size(); ++_i1) { // minm along all linear axes
        HMVector _lV = (HMVector) l.get(_i1);
        if (_lV != null) {
          // The first minimization of a cycle passes null, so linmin evaluates the start energy
          // itself. Later ones pass the previous minimum in _buf1, because linmin leaves the line
          // at that minimum.
          double _fPrev = _b0 ? fP : _buf1[0];
          _buf1[0] = linmin(line, cF, cF_ID, _lV, _b0 ? null : _buf1);
          _b0 = false;
          // maxDF and iL record the axis giving the largest energy decrease along itself; that
          // axis is the one replaced by the new direction.
          if (_fPrev - _buf1[0] > maxDF[0]) {
            maxDF[0] = _fPrev - _buf1[0];
            iL = _i1;
          }
        }
      }
      // After the sweep, _buf1[0] is the energy at PN; the cycle stops when the sweep's gain is
      // tiny relative to the two energies.
      if (2.0 * Math.abs(fP - _buf1[0]) < convergentEnergyRatioPowell * (Math.abs(fP) + Math.abs(_buf1[0]))) {
        break;
      }
      pushValuesToStacks(STK_PN, line);
      boolean _b = true;
      for (int _i1 = 0; _i1 < line.size(); ++_i1) {
        HXData _xDT = line.get(_i1);
        if (_xDT.isValiable()) {
          // Per coordinate, the extrapolated value is _d = 2PN - P0 and the displacement is p = PN
          // - P0; e.g. P0 = 1.0 and PN = 1.5 give _d = 2.0 and p = 0.5. STK_P0 becomes PN, so the
          // next cycle starts there whatever happens below.
          double _d = 2.0 * _xDT.getValue() - _xDT.getStack(STK_P0);
          p.setValue(_i1, _xDT.getValue() - _xDT.getStack(STK_P0));
          _xDT.setStack(STK_P0, _xDT.getValue());
          if (_xDT.checkValue(_d)) {
            _xDT.setValue(_d);
          }
          else {
            _b = false;
          }
        }
      }
      // A coordinate whose extrapolation leaves its range cancels the test; earlier coordinates
      // may already be moved, and the pop at the next cycle start undoes that.
      if (!_b) {
        fP = _buf1[0];
        continue;
      }
      // Normalized so that linmin's step, scaled by getLineVector, does not depend on the raw
      // length of p.
      p.normalize();
      _buf0[0] = checkMinEnergy(cF, line, cF_ID);
      // The new direction is tried only when the extrapolated energy beats fP and a second
      // expression is negative; that expression is built from fP, the sweep end energy, the
      // extrapolated energy and the largest single decrease maxDF.
      if (_buf0[0] < fP) {
        if (2.0 * (fP - 2.0 * _buf1[0] + _buf0[0]) * HMath.mul(fP - _buf1[0] - maxDF[0]) - maxDF[0] * HMath
            .mul(fP - _buf0[0]) < 0.0) {
          // Back to PN, minimize along p with a fresh energy evaluation, and make that minimum the
          // next cycle's start.
          popValuesFromStacks(STK_PN, line);
          fP = linmin(line, cF, cF_ID, p, null);
          pushValuesToStacks(STK_P0, line);
          // The direction of largest decrease is overwritten by the last one, and p's clone goes
          // last; if iL is the last index, this simply replaces it.
          l.set(iL, l.get(l.size() - 1));
          l.set(l.size() - 1, (HMVectorImpl) p.clone());
        }
        else {
          fP = _buf1[0];
        }
      }
      else {
        // The line stays at the extrapolated point here; the pop at the next cycle start returns
        // it to PN.
        fP = _buf1[0];
      }
    }
  }

  /**
   * Slot indices in each coordinate's stack used by this class; slots 0 and 1 are the ones start
   * works with.
   */
  public static final int STK_P0 = 2,
      STK_PN = 3,
      STK_PLINMIN = 4,
      STK_PGOLDEN1 = 5,
      STK_PGOLDEN2 = 6,
      STK_PGOLDEN_A = 7,
      STK_PGOLDEN_B = 8,
      STK_PGOLDEN_C = 9,
      STK_PGOLDEN_D = 10;

  /**
   * Minimizes along add from the current point and leaves the line at the lowest point found,
   * returning its energy. If energy is not null, it supplies the known energy at the start.
   * STK_PLINMIN holds the best point so far.
   */
  private double linmin(HObjLine<T> line, HEnergyFunction<T> cF, Object cF_ID, HConstMVector add, double[] energy)
      throws HXDataDomainException {
    pushValuesToStacks(STK_PLINMIN, line);
    double fMin;
    int factor;// => bLV -1,1
    double fA, fB, fC;

    if (energy == null) {
      fB = checkMinEnergy(cF, line, cF_ID);
    }
    else {
      fB = energy[0];  //  LinminStartEnergy
    }

    HMVector bLV = getLineVector(line, add);
    fMin = fB;
    factor = 1;
    // Probe one step forward; if that is not lower, return to the start and march backward
    // instead.
    if (step(line, bLV, 1.0)) {
      fA = checkMinEnergy(cF, line, cF_ID);
      if (fMin > fA) {
        pushValuesToStacks(STK_PLINMIN, line); // NewFMin
        fMin = fA;
      }
      else {
        popValuesFromStacks(STK_PLINMIN, line);
        factor = -1;
      }
    }
    else {
      // step() in the positive direction failed
      if (!step(line, bLV, -2.0)) {
        // Neither +u nor -2u stays in range; the line is still at the start, since a failed step
        // moves nothing.
        return fMin;
      }
      fA = checkMinEnergy(cF, line, cF_ID);
      // The -2u point is not lower, so from the start a golden search covers the one-step segment
      // toward -u, and its point becomes the result.
      if (!(fMin > fA)) {
        popValuesFromStacks(STK_PLINMIN, line);
        fA = golden(line, fMin, bLV, -1.0, cF, cF_ID, STK_PGOLDEN1);
        popValuesFromStacks(STK_PGOLDEN1, line);
        pushValuesToStacks(STK_PLINMIN, line); // NewFMin
        return fA;
      }
      pushValuesToStacks(STK_PLINMIN, line); // NewFMin
      fMin = fA;
      factor = -1;
    }
    // March one step at a time while the energy keeps falling. The first rise brackets the minimum
    // within one step on each side of the best point.
    while (step(line, bLV, factor)) {
      fA = checkMinEnergy(cF, line, cF_ID);
      if (fMin > fA) {
        pushValuesToStacks(STK_PLINMIN, line);// NewFMin;
        fMin = fA;
        continue;
      }
      popValuesFromStacks(STK_PLINMIN, line);
      // Refine both sides of the best point with golden searches kept in separate slots, then keep
      // the lower; on a tie the backward result wins.
      fC = golden(line, fMin, bLV, 1.0, cF, cF_ID, STK_PGOLDEN1);
      popValuesFromStacks(STK_PLINMIN, line);
      fA = golden(line, fMin, bLV, -1.0, cF, cF_ID, STK_PGOLDEN2);

      if (fC < fA) {
        popValuesFromStacks(STK_PGOLDEN1, line);
        pushValuesToStacks(STK_PLINMIN, line);
        fMin = fC;
      }
      else {
        popValuesFromStacks(STK_PGOLDEN2, line);
        pushValuesToStacks(STK_PLINMIN, line);
        fMin = fA;
      }
      break;
    }
    // Covers both the march stopping at a range bound and the break; either way the line returns
    // to the best point.
    popValuesFromStacks(STK_PLINMIN, line);
    return fMin;
  }

  /**
   * Scales add by its delta-weighted length: d is the sum of add_i * delta_i over adjustable
   * coordinates, and u_i = add_i * d. For a unit axis this gives that coordinate's delta; e.g. add
   * = (0.6, 0.8) with deltas (0.1, 0.2) gives d = 0.22 and u = (0.132, 0.176). Entries of fixed
   * coordinates are left as they were, and the returned buffer is overwritten by the next call.
   */
  private HMVector getLineVector(HObjLine<T> line, HConstMVector add) {

    if (u_cLV == null) {
      u_cLV = new HMVectorImpl(line.size());
    }
    double d = 0;
    for (int _i = 0; _i < line.size(); ++_i) {
      HXData _xDT = line.get(_i);
      if (_xDT.isValiable()) {
        d += add.getValue(_i) * _xDT.getDelta();
      }
    }
    for (int _i = 0; _i < line.size(); ++_i) {
      if (line.get(_i).isValiable()) {
        u_cLV.setValue(_i, add.getValue(_i) * d);
      }
    }
    return u_cLV;
  }

  /**
   * Sized on first use, so one instance serves lines of one size until reset().
   */
  private HMVector u_cLV = null; // getLineVectorで使う

  /**
   * Moves every adjustable coordinate by factor * add_i, or none at all: every target is
   * range-checked first, and on any failure false is returned with the line untouched.
   */
  private boolean step(HObjLine<T> line, HConstMVector add, double factor) throws HXDataDomainException {
    for (int _i = 0; _i < line.size(); ++_i) {
      HXData _xDT = line.get(_i);
      if (_xDT.isValiable() && !_xDT.checkValue(_xDT.getValue() + factor * add.getValue(_i))) {
        return false;
      }
    }
    for (int _i = 0; _i < line.size(); ++_i) {
      HXData _xDT = line.get(_i);
      if (_xDT.isValiable()) {
        _xDT.setValue(_xDT.getValue() + factor * add.getValue(_i));
      }
    }
    return true;
  }

  /**
   * With iterationTimesGolden zero or less, the current point is saved in cStackPos and fA, the
   * caller's energy there, is returned.
   */
  private double golden(HObjLine<T> line,
                        double fA, HConstMVector add, double factor,
                        HEnergyFunction<T> cF, Object cF_ID, int cStackPos)
      throws HXDataDomainException {

    if (iterationTimesGolden > 0) {
      return goldenReal(line, fA, add, factor, cF, cF_ID, cStackPos);
    }
    else {
      pushValuesToStacks(cStackPos, line);
      return fA;
    }
  }

  /**
   * Golden-section search over the segment from the current point to one step of factor * add;
   * positions below are fractions of that segment. fB is the energy at slot A (0), fC at slot B
   * (1), fA at slot C and fD at slot D. The result point is stored in cStackPos and its energy
   * returned.
   */
  private double goldenReal(HObjLine<T> line,
                            double fA, HConstMVector add, double factor,
                            HEnergyFunction<T> cF, Object cF_ID, int cStackPos)
      throws HXDataDomainException {
    // About 0.382, so the interior points sit at 0.382 and 0.618.
    final double RATIO = (3.0 - Math.sqrt(5.0)) / 2.0;
    double fB, fC, fD;
    pushValuesToStacks(STK_PGOLDEN_A, line);
    fB = fA; // PointA ≒ currentPoint was calculated
    // If the far end is out of range, the start point is the result.
    if (step(line, add, factor) == false) {
      pushValuesToStacks(cStackPos, line);
      return fA;
    }
    pushValuesToStacks(STK_PGOLDEN_B, line);
    fC = checkMinEnergy(cF, line, cF_ID);
    // Goes from 1 back by 1 - RATIO to 0.382 (slot C), then below forward by 1 - 2 * RATIO to
    // 0.618 (slot D).
    step(line, add, -factor * (1.0 - RATIO));
    pushValuesToStacks(STK_PGOLDEN_C, line);
    fA = checkMinEnergy(cF, line, cF_ID);
    step(line, add, factor * (1.0 - 2.0 * RATIO));
    pushValuesToStacks(STK_PGOLDEN_D, line);
    fD = checkMinEnergy(cF, line, cF_ID);
    // When an end point is lower than both interior points, the lower end point is returned
    // without iterating; ties go to slot A in the first branch and slot B in the second.
    if (fB < fA && fB < fD) {
      if (fC < fB) {
        popValuesFromStacks(STK_PGOLDEN_B, line);
        pushValuesToStacks(cStackPos, line);
        return fC;
      }
      else {
        popValuesFromStacks(STK_PGOLDEN_A, line);
        pushValuesToStacks(cStackPos, line);
        return fB;
      }
    }
    else if (fC < fA && fC < fD) {
      if (fB < fC) {
        popValuesFromStacks(STK_PGOLDEN_A, line);
        pushValuesToStacks(cStackPos, line);
        return fB;
      }
      else {
        popValuesFromStacks(STK_PGOLDEN_B, line);
        pushValuesToStacks(cStackPos, line);
        return fC;
      }
    }
    for (int _i = 0; _i < iterationTimesGolden; ++_i) {
      // Stops early when the two interior energies agree within convergentEnergyRatioGolden;
      // otherwise each shrink keeps 0.618 of the segment, so five shrinks leave about 0.09.
      if (2.0 * Math.abs(fA - fD) < convergentEnergyRatioGolden * (Math.abs(fA) + Math.abs(fD))) {
        break;
      }
      // The minimum lies in [C, B]: C becomes the left end, D becomes C, and the new D is placed
      // (1 - RATIO) of the shorter interval from the new left end; e.g. from 0 and 1, the new
      // interior points are 0.618 and 0.764.
      if (fA > fD) { // keep B, drop A
        popValuesFromStacks(STK_PGOLDEN_C, line);
        pushValuesToStacks(STK_PGOLDEN_A, line); // C-->A
        fB = fA;
        popValuesFromStacks(STK_PGOLDEN_D, line);
        pushValuesToStacks(STK_PGOLDEN_C, line); // D-->C
        fA = fD;
        factor *= (1.0 - RATIO);
        popValuesFromStacks(STK_PGOLDEN_A, line);
        step(line, add, factor * (1.0 - RATIO));
        pushValuesToStacks(STK_PGOLDEN_D, line);
        fD = checkMinEnergy(cF, line, cF_ID);
      }
      else {  // keep A, drop B
        // The minimum lies in [A, D]: D becomes the right end, C becomes D, and the new C is
        // placed RATIO of the shorter interval from A; e.g. the new interior points are 0.236 and
        // 0.382 within [0, 0.618].
        popValuesFromStacks(STK_PGOLDEN_D, line);
        pushValuesToStacks(STK_PGOLDEN_B, line); // D-->B
        fC = fD;
        popValuesFromStacks(STK_PGOLDEN_C, line);
        pushValuesToStacks(STK_PGOLDEN_D, line); // C-->D
        fD = fA;
        factor *= (1.0 - RATIO);
        popValuesFromStacks(STK_PGOLDEN_A, line);
        step(line, add, factor * RATIO);
        pushValuesToStacks(STK_PGOLDEN_C, line);
        fA = checkMinEnergy(cF, line, cF_ID);
      }
    }
    // The result is the slot C point and its energy fA, not the lower of the two interior points.
    popValuesFromStacks(STK_PGOLDEN_C, line);
    pushValuesToStacks(cStackPos, line);
    return fA;
  }

  /**
   * Reads keyword-value pairs after the superclass fields until ';'. Strings are interned, so ==
   * compares their text, and unrecognized words are skipped one by one.
   */
  public void parseItem(HItemTokenizer _t) throws HInvalidItemFormatException, ClassNotFoundException,
      InstantiationException, IllegalAccessException {
    super.parseItem(_t);
    String _s = _t.nextWord().intern();
    while (true) {
      if (_s == ("iterationTimesPowell").intern()) {
        iterationTimesPowell = _t.nextInt();
      }
      if (_s == ("iterationTimesGolden").intern()) {
        iterationTimesGolden = _t.nextInt();
      }
      else if (_s == ("convergentEnergyRatioPowell").intern()) {
        convergentEnergyRatioPowell = _t.nextDouble();
      }
      else if (_s == ("convergentEnergyRatioGolden").intern()) {
        convergentEnergyRatioGolden = _t.nextDouble();
      }
      else if (_s == ";".intern()) {
        return;
      } // end of this item
      _s = _t.nextWord().intern();
    }
  }

  /**
   * Appends each setting on its own tab-indented line after the superclass text and ends with ';'.
   */
  public String toString() {
    StringBuffer _sB = new StringBuffer(super.toString());

    _sB.append(LSEP + "\t" + "iterationTimesPowell = " + iterationTimesPowell);
    _sB.append(LSEP + "\t" + "iterationTimesGolden = " + iterationTimesGolden);
    _sB.append(LSEP + "\t" + "convergentEnergyRatioPowell = " + convergentEnergyRatioPowell);
    _sB.append(LSEP + "\t" + "convergentEnergyRatioGolden = " + convergentEnergyRatioGolden);
    _sB.append(";");
    return _sB.toString();
  }

  public Object clone() throws CloneNotSupportedException {
    HPowellMethod _pM = (HPowellMethod) super.clone();
    return _pM;
  }
}
