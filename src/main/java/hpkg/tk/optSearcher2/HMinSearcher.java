/*
 * Adds best-so-far tracking to the searcher base. checkMinEnergy evaluates the energy and, when
 * the value is strictly lower than any seen since the last reset(), stores it and snapshots xLine
 * into the STK_MIN slot.
 */
package hpkg.tk.optSearcher2;

import hpkg.fund.oline3.HObjLine;

/**
 * 最小値探索アルゴリズムを実装する抽象クラス
 * @param <T> Xの種類
 */
public abstract class HMinSearcher<T extends HXData> extends HOptSearcher<T> {
    public static final double ENERGY_INFINITY = 1.0e100;   // 有効XLineに対する値が存在しない場合の非常に大きな値
    public static final double EPS = 1.0e-100;  // これ以下の値は0とみなす
    private double _minEnergy = ENERGY_INFINITY;
    public static final int STK_MIN = 1;

    /**
     * Clears only the stored value; the STK_MIN snapshots stay until they are overwritten.
     */
    public void reset() {
        _minEnergy = ENERGY_INFINITY;
    }

    public double getMinEnergy() {
        return _minEnergy;
    }

    protected double checkMinEnergy(HEnergyFunction eFunc, HObjLine<T> xLine, Object options) throws HXDataDomainException {
        //set _minE = min(_minE, eFunc.efunc(dLine)) and xLine
        double fVari = eFunc.efunc(xLine, options);
        // A strict comparison, so ties keep the earlier point.
        if (fVari < _minEnergy) {
            _minEnergy = fVari;
            pushValuesToStacks(STK_MIN, xLine);  // minEnergyのx行列を設定しておく
        }
        return fVari;
    }

    public String toString() {
        StringBuffer wkBuff = new StringBuffer(super.toString());
        wkBuff.append(",minEnergy," + _minEnergy);
        return wkBuff.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        HMinSearcher<T> wkClone = (HMinSearcher<T>)super.clone();
        return wkClone;
    }
}
