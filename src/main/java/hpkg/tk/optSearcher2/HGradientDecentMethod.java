/*
 * Minimises the energy by steepest descent, using finite-difference gradients. Each step evaluates
 * the energy, estimates a unit-length gradient by probing each variable one delta away, and moves
 * every variable a fixed distance against that gradient, clamped to the variable's range. Every
 * evaluation, probes included, goes through checkMinEnergy, so STK_MIN always holds the best
 * values seen. At the end xLine is restored from STK_MIN and copied into STK_OPT. The loop stops
 * after searchingTimes steps, or once the relative energy change has stayed small for long enough.
 */
package hpkg.tk.optSearcher2;

import hpkg.fund.io.HIOMacro;
import hpkg.fund.oline3.HObjLine;
import hpkg.tk.Stdlib.HMath;

/**
 * 勾配降下法による探索アルゴリズム
 * @param <T> Xの種類
 */
public class HGradientDecentMethod<T extends HXData> extends HMinSearcher<T> {

    // >> 設定すべきパラメーター(初期値を適切に設定しておく)  -------------------->
    public int searchingTimes               = 10000;    // この回数分だけループを回す
    /**
     * A step counts as converged when the relative decrease (prevE-currE)/|currE| falls below this
     * value. An energy increase also counts, since the ratio is then negative.
     */
    public double convergentEnergyRatio     = 1e-5;     // 収束したとみなすエネルギーの変化比
    /**
     * Number of consecutive converged steps needed to stop the loop; see the post-increment in
     * convergent().
     */
    public int enoughConvergentTimes        = 10;
    /**
     * Distance moved per step along the unit gradient, in parameter units, before clamping. With
     * 10 and a gradient component of 0.6, that variable moves by -6.
     */
    public double stepRatioToNormalizedGradF= 1e1;      // 勾配の向きに対してどの程度の距離moveするか

    // >> 内部で使用するデータ ---------------------------------->
    private double[] gradF                  = null;
    /**
     * Length of the current run of converged steps; any non-converged step resets it to 0.
     */
    private int convergentTimes             = 0;

    public void reset() {
        super.reset();
        gradF = null;
        convergentTimes = 0;
    }

    public int searchingTimes() {
        return searchingTimes;
    }

    public double start(HEnergyFunction<T> eFunc, HObjLine<T> xLine) throws HXDataDomainException, HOptSearcherException {
        printHeader();

        // Allocated per call and sized to xLine, so xLine must keep its size during the run.
        gradF = new double[xLine.size()];
        pushValuesToStacks(STK_OPT, xLine);
        // Starting prevE at 1e100 makes the first ratio huge, so the first step cannot count as
        // converged unless currE is also near 1e100.
        double prevE = 1e100, currE = 1e100;
        convergentTimes = 0;

        for (int step=0; step < searchingTimes; step++) {
            // Because the probes are recorded as well, the minimum can come from a probe point the
            // descent itself never visits.
            currE = checkMinEnergy(eFunc, xLine, null);
            if(convergent(prevE, currE)) break;
            // calGradF leaves xLine as it found it; only the following call moves the variables.
            calGradF(currE, eFunc, xLine);
            oneStepToMostGradientDirection(xLine);

            printState(step, prevE, currE);
            printXData(xLine);

            prevE = currE;
        }

        // The last move may have raised the energy, so xLine is reset to the best values found
        // instead of the final iterate, and then stored as the result.
        popValuesFromStacks(STK_MIN, xLine);
        pushValuesToStacks(STK_OPT, xLine);

        printFooter();

        // Includes minima from earlier start() calls unless reset() ran in between.
        return getMinEnergy();
    }

    // すくなくとも1つは取りうるxLineの値は確実に存在する前提
    private void calGradF(double baseE, HEnergyFunction eFunc, HObjLine<T> xLine) throws HXDataDomainException {
        // Gradient is normalised by sqrt(normSq); if every component is zero it is left as zero.
        double normSq = 0.0;  //gradFのノルムの2乗
        // Uses a forward difference while xOrg+delta stays below xMax, and a backward one
        // otherwise; both divide by +delta, so the sign matches. Example: baseE 2.0, delta 0.1 and
        // forward energy 2.3 give (2.3-2.0)/0.1 = 3.0.
        for (int i=0; i  < xLine.size(); i++) {
            HXData xd = xLine.get(i);
            if (xd == null || !xd.isValiable()) {
                gradF[i] = 0.0; continue;
            }
            double xOrg = xd.getValue(), xMax = xd.getMax(), xMin = xd.getMin(), xDelta = xd.getDelta();
            double xNext = xOrg + xDelta; 
            if (xNext < xMax) {
                // Restoring the saved value means every component is differenced from the same
                // base point.
                double xSaved = xd.getValue();
                xd.setValue(xNext);
                double fNext = checkMinEnergy(eFunc, xLine, null);
                xd.setValue(xSaved);
                gradF[i] = (fNext - baseE) / xDelta;
                normSq += HMath.mul(gradF[i]); 
            } else {
                xNext = xOrg - xDelta;
                // Reached only when the forward probe would reach xMax. If the backward probe also
                // falls below xMin, the range is narrower than one delta and the search aborts.
                if (xNext < xMin) throw new HXDataDomainException();

                double xSaved = xd.getValue();
                xd.setValue(xNext);
                double fNext = checkMinEnergy(eFunc, xLine, null);
                xd.setValue(xSaved);
                gradF[i] = (baseE - fNext) / xDelta;
                normSq += HMath.mul(gradF[i]);
            }
        }
        if (normSq > 0.0) {
            for (int i=0; i < gradF.length; i++) {
                gradF[i] /= Math.sqrt(normSq);
            }
        }
    }
    
    /**
     * Moves each valid variable by minus stepRatioToNormalizedGradF times its gradient component;
     * setNextValue handles the range.
     */
    private void oneStepToMostGradientDirection(HObjLine<T> xLine) throws HXDataDomainException {
        for (int i=0; i < xLine.size(); i++) {
            HXData xd = xLine.get(i);
            if (xd == null || !xd.isValiable()) continue;
            double xOrg = xd.getValue(), xDelta = xd.getDelta();
            setNextValue(xOrg-gradF[i]*stepRatioToNormalizedGradF, xd);
        }
    }

    /**
     * Clamps an out-of-range target to the nearer bound instead of rejecting it, so a large step
     * pins the variable at xMin or xMax.
     */
    private void setNextValue(double xNext, HXData xd) throws HXDataDomainException {
        double xMin = xd.getMin(), xMax = xd.getMax();
        if (xMin <= xNext && xNext <= xMax) xd.setValue(xNext);
        else {
            if (xNext < xMin) xd.setValue(xMin);
            else xd.setValue(xMax);
        }
    }

    private boolean convergent(double prevE, double currE) {  // ざっくり収束
        if ((prevE-currE)/Math.abs(currE) < convergentEnergyRatio) {
            // The check uses the count from before this step, so the default of 10 ends the loop
            // only on the 12th converged step in a row.
            if (convergentTimes++ > enoughConvergentTimes)
                return true;
            else
                return false;
        }
        convergentTimes = 0; return false;
    }

    /**
     * Monitoring levels are cumulative: 1 prints the start and end banners, 2 adds per-step
     * energies, and 3 adds the variable values.
     */
    private void printHeader() {
        if (monitoringLevel() >= 1) println(">>> Searching Started <<<");
    }

    private void printFooter() {
        if (monitoringLevel() >= 1) println(">>> Searching Ended <<<");
    }

    private void printState(int step, double prevE, double currE) {
        if (monitoringLevel() >= 2)
            println(step + " th (prev, curr)=(" + prevE + ", " + currE + ")");
    }

    protected final void printXData(HObjLine<T> xLine) {
        if (monitoringLevel() >= 3) {
            print("x=");
            for (int i=0; i<xLine.size(); i++) {
                HXData xd = xLine.get(i);
                if(xd == null || !xd.isValiable()) continue;
                double v = xd.getValue();
                print(" " + v);
            }
            println("");
        }
    }

    /**
     * Lists the base information plus three tuning fields; stepRatioToNormalizedGradF is not
     * included.
     */
    public String toString() {
        StringBuffer wkBuff = new StringBuffer(super.toString());
        wkBuff.append(HIOMacro.LSEP + "\t" + "searchingTimes = " + searchingTimes);
        wkBuff.append(HIOMacro.LSEP + "\t" + "convergentEnergyRatio = " + convergentEnergyRatio);
        wkBuff.append(HIOMacro.LSEP + "\t" + "enoughConvergentTimes = " + enoughConvergentTimes);
        return wkBuff.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        HGradientDecentMethod<T> wkClone = (HGradientDecentMethod<T>)super.clone();
        return wkClone;
    }
}
