/*
 * Finds the minimum by exhaustive grid search. Every valid variable steps by its delta from min to
 * max, like an odometer, and the energy is evaluated at each combination. checkMinEnergy keeps the
 * best point in STK_MIN, and xLine is restored from it when the enumeration ends.
 */
package hpkg.tk.optSearcher2;

import hpkg.fund.oline3.HObjLine;

/**
 * Search the minimum energy value by greedy method
 * @param <T> Xの種類
 */
public class HGreedySearchMethod<T extends HXData> extends HMinSearcher<T> {

    public void reset() {
        super.reset();
    }

    /**
     * -1 signals that there is no fixed limit; the actual count is the product of the per-variable
     * grid sizes.
     */
    public int searchingTimes() {
        return -1;
    }

    public double start(HEnergyFunction<T> eFunc, HObjLine<T> xLine) throws HXDataDomainException, HOptSearcherException {
        printHeader();

        // Seeds STK_MIN with the starting values, so the final pop restores defined values even if
        // no grid point beats a minimum kept from an earlier run.
        pushValuesToStacks(STK_MIN, xLine);
        for (int i=0; i<xLine.size(); i++) {
            HXData xd = xLine.get(i);
            if (xd.isValiable()) xd.setValue(xd.getMin());
        }

        int index = 0;
        // Example: two variables in [0,1] with delta 0.5 give 3×3 = 9 evaluations. After (1,1)
        // both wrap to 0 and updateXs returns -1, so no tenth evaluation happens.
        do {
            checkMinEnergy(eFunc, xLine, null);
            index = updateXs(xLine, 0);
        } while(index >= 0);

        // minEnergyのx行列を設定し直す(退避させていた値に戻す)
        popValuesFromStacks(STK_MIN, xLine);

        printFooter();

        // Re-evaluates the energy at the restored best point and returns that value.
        return checkMinEnergy(eFunc, xLine, null);
    }

    /**
     * Resets each variable that cannot take one more delta to its minimum, then advances the first
     * one that can. Returns that index, or -1 once every variable has wrapped; invalid positions
     * are passed over.
     */
    private final int updateXs(HObjLine<T> xLine, int index) throws HXDataDomainException {
        if (index >= xLine.size()) return -1;
        HXData xd = xLine.get(index);
        if (!xd.isValiable()) return updateXs(xLine, index+1);
        if (xd.getValue() + xd.getDelta() <= xd.getMax()) {
            xd.setValue(xd.getValue() + xd.getDelta());
            return index;
        }else{
            xd.setValue(xd.getMin());
            return updateXs(xLine, index+1);
        }
    }

    private void printHeader() {
        if (monitoringLevel() >= 1) println(">>> Searching Started <<<");
    }

    private void printFooter() {
        if (monitoringLevel() >= 1) println(">>> Searching Ended <<<");
    }

    public String toString() {
        StringBuffer wkBuff = new StringBuffer(super.toString());
        return wkBuff.toString();
    }
}
