/*
 * Holds the lowest energy seen across evaluations, for searchers that keep the minimum.
 * checkMinEnergy evaluates the energy function and, on a new minimum, copies the variable values
 * into stack slot STK_MIN. The minimum persists across start calls until reset() restores the
 * sentinel, and parseItem can preset it from "min-energy".
 */
package hpkg.tk.optSearcher;

import hpkg.fund.item10.HInvalidItemFormatException;
import hpkg.fund.item10.HItemTokenizer;
import hpkg.fund.oline3.HObjLine;

/**
   エネルギー値の一番小さいものを採用する手法のための抽象クラス.
 */
public abstract class HMinSearcher<T extends HXData> extends HOptSearcher<T> {
    /**
     * Sentinel start value, so any first energy below 1e100 becomes the minimum.
     */
    public static final double ENERGY_INFINITY = 1.0e100;
    private double _minEnergy = ENERGY_INFINITY;
    
    ////////////////////// Section ///////////////////////

    /**
       スタック座標 (エネルギーの一番小さな時の値) 
       @see #checkMinEnergy
    */
    public static final int STK_MIN = 1;

    ////////////////////// Optimize Section ////////////////////

    public void reset() {
	_minEnergy = ENERGY_INFINITY;
    }
    /**
       サーチ中のエネルギーの最小値を取り出す
    */
    public double getMinEnergy() { return _minEnergy; }
    /**
       エネルギー値を計算し, これまでの最小値より小さければ最小値を更新して,
       変数の値をスタック座標 STK_MIN に保存する.
       @see #STK_MIN
       @return		計算したエネルギー値
    */
    protected double checkMinEnergy(HEnergyFunction efunc, 
				    final HObjLine<T> sequence, Object arg) 
	throws HXDataDomainException {

	double minEnergy = efunc.efunc(sequence, arg);
        // Strictly lower only: a tie keeps the values stored earlier.
        if (minEnergy < this._minEnergy) {
            this._minEnergy = minEnergy;
            pushValuesToStacks(STK_MIN, sequence);
	}
	return minEnergy;
    }

    ////////////////////// Item Section ////////////////////

    public void parseItem(HItemTokenizer tokenizer)
	throws HInvalidItemFormatException,
	       ClassNotFoundException,
	       InstantiationException,
	       IllegalAccessException 
    {
	super.parseItem(tokenizer);
	while (true) {
	    String s = tokenizer.nextWord();
	    if (s.equals("min-energy")) {
		_minEnergy = tokenizer.nextDouble();
	    }
	    else if (s.equals(";")) {
		break;
	    }
	}
    }
    public String toString() {
	StringBuffer str = new StringBuffer(super.toString());
	str.append(LSEP).append("\t").append("min-energy = ").append(_minEnergy);
	str.append(";");
	return str.toString();
    }
    public Object clone() throws CloneNotSupportedException { 
	return (HMinSearcher<T>) super.clone(); 
    }
}
