/*
 * Samples the parameters with a Metropolis Markov chain and returns the energy at their running
 * mean. Each step perturbs one variable, chosen in turn, by a Gaussian scaled by its delta, and
 * accepts the move with probability min(1, exp(-ΔE/T)). After ignoringTimes burn-in steps, each
 * step adds the current values to count, sum and sum-of-squares stack slots and writes the mean
 * into STK_OPT, which becomes xLine's final value. Evaluations still pass through checkMinEnergy,
 * so STK_MIN tracks the lowest sampled point. Three separate Random instances drive proposals,
 * acceptance and shuffling.
 */
package hpkg.tk.optSearcher2;

import hpkg.fund.oline3.HObjLine;
import hpkg.tk.Stdlib.HLib;

import java.util.Random;

/**
 * ＭＣＭＣ法による探索アルゴリズム
 * @param <T> Xの種類
 */
public class HMarkovChainMonteCarloMethod<T extends HXData> extends HMinSearcher<T>{

    /**
     * Slots 2 to 4 come after STK_OPT (0) and STK_MIN (1), so the statistics never overwrite those
     * snapshots.
     */
    public static final int STK_NUM = 2;   // 設定されたxの総数
    public static final int STK_SUM = 3;   // 全設定xの和
    public static final int STK_SSUM= 4;   // 全設定xの和(in 2乗)

    /**
     * One seed per generator, in the order initRandoms reads them: proposals, acceptance, then
     * shuffle.
     */
    public static final long [] RANDOM_SEED = {10282021L, 290238021L, 10282021L};

    // >> 設定すべきパラメーター(初期値を適切に設定しておく)  -------------------->
    public int searchingTimes               = 1000000;      // この回数分だけループを回す
    /**
     * Computed once from the default searchingTimes, giving 10000; assigning searchingTimes later
     * does not change it.
     */
    public int ignoringTimes                = (int)(searchingTimes * 1e-2);
    /**
     * Multiplies each variable's delta to give the standard deviation of its proposals.
     */
    public double deltaAmplification        = 1.0;          // 1.0以外に設定して比をとることも可能
    /**
     * Temperature T in exp(-ΔE/T). With T = 1e-3, an energy rise of 1e-3 is accepted with
     * probability e^-1, about 0.37.
     */
    public double temperatureForEnergyDiff  = 1.0e-3;
    public double [] acceptanceRange        = {0.1, 0.9};   // 受理確率をこの範囲内に抑えるように設定する
    /**
     * A positive value shuffles xLine every size×ratio picks; the negative default turns shuffling
     * off.
     */
    public int shuffleTimesRatio            = -10000;       // shuffle回数のステップ数に対する比率　負の時はshuffleしない
    /**
     * Zero or a negative value turns off the periodic energy print.
     */
    public int printFrequency               = 1000;

    // >> 内部データ --------------------->
    private Random randomXData = null;     private Random randomProb = null;       private Random randomShuffle = null;
    /**
     * Count how often the ratio fell outside acceptanceRange. Each hint prints only the first
     * time, and both counts appear in toString.
     */
    private int occurrenceTimesOfAcceptanceBelow = 0;
    private int occurrenceTimesOfAcceptanceBeyond = 0;

    // >> constructor   ------------------------------------------->
    public HMarkovChainMonteCarloMethod() {
        super();
        // Unseeded generators give a different chain on each run; passing RANDOM_SEED to
        // reset(long[]) makes the chain repeatable.
        initRandoms(null);
    }

    // >> setting others -----------------------------------------><
    public void reset() {
        reset(null);
    }

    /**
     * Clears the stored minimum and rebuilds the generators. A non-null rS needs at least three
     * entries.
     */
    public void reset(long [] rS) {
        super.reset();
        initRandoms(rS);
    }

    public void initRandoms(long [] rS) {
        if (rS != null) {
            randomXData = new Random(rS[0]);
            randomProb = new Random(rS[1]);
            randomShuffle = new Random(rS[2]);
        }else {
            randomXData = new Random();
            randomProb = new Random();
            randomShuffle = new Random();
        }
    }

    public int searchingTimes() {
        return searchingTimes;
    }

    public double start(HEnergyFunction<T> eFunc, HObjLine<T> xLine) throws HXDataDomainException, HOptSearcherException {
        int now = 0;
        // Seeds STK_OPT with the starting values; the final pop returns these if burn-in never
        // ends.
        pushValuesToStacks(STK_OPT, xLine);
        for (int i=0; i < xLine.size(); i++) {
            HXData xd0 = xLine.get(i);
            if (xd0 == null || !xd0.isValiable()) continue;
            xd0.setStack(STK_NUM, 0.0);
            xd0.setStack(STK_SUM, 0.0); xd0.setStack(STK_SSUM, 0.0);
        }
        // The starting energy must be non-negative, or chkEnergy throws before any sampling.
        double currentEnergy = chkEnergy(eFunc, xLine);
        double acceptance=0.0, reject=0.0;
        // Forces level 1 so this class's println output appears, overriding any level set earlier.
        this.setMonitoringLevel(1);

        for (int step=0; step < searchingTimes; step++) {
            // now keeps counting across null or invalid positions, so skipped positions still use
            // up a step and never reach the burn-in statistics.
            HXData xd = xLine.get(now++ % xLine.size());        // select x parameters in turn
            if (xd == null || !xd.isValiable()) continue;

            // pick x by Gaussian random shuffling
            double xOrg = xd.getValue();
            double xNext = xOrg 
                + xd.getDelta() * deltaAmplification 
                * randomXData.nextGaussian();

            // reject a value out of (min, max) range
            if (!xd.checkValue(xNext)) {
                reject++;
            } else {
                xd.setValue(xNext);     // try the next value
                double energyNext = chkEnergy(eFunc, xLine);

                // determine whether we accept the pertubation or not
                double gibs = Math.exp( -(energyNext-currentEnergy)/temperatureForEnergyDiff);
                printEnergy(step, energyNext, currentEnergy, gibs);
        
                if (gibs >= 1.0) {
                    currentEnergy = energyNext;  xd.setValue(xNext);  acceptance++;
                }else if (gibs > randomProb.nextDouble()) {
                    currentEnergy = energyNext;  xd.setValue(xNext);  acceptance++;
                }else {
                    // Restores the old value and keeps the old energy without re-evaluating;
                    // chkEnergy may still have stored the rejected point in STK_MIN.
                    xd.setValue(xOrg);  reject++;
                }
            }
            // end of MC pick

            if(step > ignoringTimes) {
                setStacks(xLine);
                // acceptance and reject accumulate from step 0, so the checked ratio includes
                // burn-in moves. The check only prints advice and never changes the settings.
                chkAcceptanceRatio(acceptance, reject);
            }

            shuffle(xLine, now);
        }


        // Sets xLine to each variable's post-burn-in mean, not to the lowest-energy sample.
        popValuesFromStacks(STK_OPT, xLine);
        // Calls efunc directly, so this final evaluation does not update the stored minimum.
        return eFunc.efunc(xLine, null);
    }

    /**
     * Example: 5 variables with ratio 2 shuffle every 10 picks. Shuffling reorders xLine, so the
     * in-turn index then reaches the variables in a new order.
     */
    private void shuffle(HObjLine<T> xLine, int now) {
        // どの程度の頻度でhshuffleを行うかは、他の操作とかかわってくるので、
        // 今の所英名に設定する方法が無い。大局的な対応のみ可能となっている
        if (shuffleTimesRatio > 0 && now % (xLine.size() * shuffleTimesRatio) == 0) {
            xLine.shuffle(randomShuffle);
        }
    }
    
    /**
     * Keeps a running mean: after n post-burn-in steps STK_OPT holds STK_SUM/n; for example,
     * values 1, 2 and 6 give 3.
     */
    private void setStacks(HObjLine<T> xLine) {
        for (int i=0; i < xLine.size(); i++) {
            HXData xd = xLine.get(i);
            if (xd == null || !xd.isValiable()) continue;

            double xValue = xd.getValue();
            xd.setStack(STK_NUM, xd.getStack(STK_NUM)+1.0);
            xd.setStack(STK_SUM, xd.getStack(STK_SUM)+xValue);

            xd.setStack(STK_SSUM, xd.getStack(STK_SSUM)+xValue*xValue);
            xd.setStack(STK_OPT, xd.getStack(STK_SUM)/xd.getStack(STK_NUM));
        }
    }

    /**
     * The energy goes through checkMinEnergy first, so a negative value is still recorded as the
     * minimum before the exception aborts the run.
     */
    private double chkEnergy(HEnergyFunction<T> eFunc, HObjLine<T> xLine) 
        throws HMCMCException, HXDataDomainException {
        double energyNext = super.checkMinEnergy(eFunc, xLine, null);
        if (energyNext < 0.0) {
            String s = "エネルギー値「" + energyNext + "」が負値になっています";
            throw new HMCMCException(s);
        }
        return energyNext;
    }

    private void chkAcceptanceRatio(double acceptance, double reject) throws HMCMCException {
        double ratio = acceptance / (acceptance+reject);

        if (ratio < acceptanceRange[0]) {
            occurrenceTimesOfAcceptanceBelow++;
            if (occurrenceTimesOfAcceptanceBelow <= 1)
                println("アクセプト率(" + ratio +")が小さ過ぎます．" + 
                    "temperatureForEnergyDiffを↑, deltaAmplificationを↓, HXData._xDeltaを↓" + 
                    "に調整して下さい．");
        }else if(acceptanceRange[1] < ratio) {
            occurrenceTimesOfAcceptanceBeyond++;
            if (occurrenceTimesOfAcceptanceBeyond <= 1)
                println("アクセプト率(" + ratio +")が大き過ぎます．" + 
                    "temperatureForEnergyDiffを↓, deltaAmplificationを↑, HXData._xDeltaを↑" + 
                    "に調整して下さい．");
        }
    }

    /**
     * Prints every printFrequency-th step; output appears because start() forces monitoring level
     * 1.
     */
    private void printEnergy(int step, double energyNext, double currentEnergy, double gibs) {
        if (printFrequency > 0 && step % printFrequency == 0) 
            println("now,nextE,currE,cost = " + step + "," + energyNext + "," + currentEnergy + "," + gibs);
    }

    /**
     * Appends comma-separated name,value pairs after the base class's description.
     */
    public String toString() {
        StringBuffer wkBuff = new StringBuffer(super.toString());
        wkBuff.append(",searcher," + this.getClass().getName());
        wkBuff.append(",searchingTimes," + searchingTimes);
        wkBuff.append(",ignoringTimes," + ignoringTimes);
        wkBuff.append(",deltaAmplification," + deltaAmplification);
        wkBuff.append(",temperatureForEnergyDiff," + temperatureForEnergyDiff);
        wkBuff.append(",acceptanceRange," + HLib.toDoubleString(acceptanceRange));
        wkBuff.append(",shuffleTimesRatio," + shuffleTimesRatio);
        wkBuff.append(",occurrenceTimesOfAcceptanceBelow," + occurrenceTimesOfAcceptanceBelow);
        wkBuff.append(",occurrenceTimesOfAcceptanceBeyond," + occurrenceTimesOfAcceptanceBeyond);
        return wkBuff.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        HMarkovChainMonteCarloMethod<T> wkClone = (HMarkovChainMonteCarloMethod<T>)super.clone();
        return wkClone;
    }
}
