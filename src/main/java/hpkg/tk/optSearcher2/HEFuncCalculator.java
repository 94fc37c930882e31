/*
 * Evaluates the energy function once at the current xLine values without moving any parameter, and
 * records the result as the minimum when it is lower than the stored one.
 */
package hpkg.tk.optSearcher2;

import hpkg.fund.oline3.HObjLine;

/**
 * パラメーターの探索を行わずにエネルギー関数値のみを計算する機能
 * @param <T> Xの種類
 */
public class HEFuncCalculator<T extends HXData> extends HMinSearcher<T> {

    public void reset() {
        super.reset();
    }

    public int searchingTimes() {
        return 0;
    }

    public double start(HEnergyFunction<T> eFunc, HObjLine<T> xLine) throws HXDataDomainException, HOptSearcherException {
        // Slot 1 is STK_MIN. Seeding it with the current values keeps it defined even when
        // checkMinEnergy finds no new minimum.
        pushValuesToStacks(1, xLine);
        return checkMinEnergy(eFunc, xLine, null);
    }

    public String toString() {
        StringBuffer wkBuff = new StringBuffer(super.toString());
        return wkBuff.toString();
    }
}
