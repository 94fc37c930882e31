/*
 * Base for parameter searchers. Subclasses implement start(), reset() and searchingTimes(), and
 * share static helpers that copy each valid variable's value into or out of a numbered
 * per-variable stack slot. STK_OPT is the slot for the result, and subclasses add their own slots
 * above it. A monitoring level gates all printing, and an optional log buffer collects text on
 * demand.
 */
package hpkg.tk.optSearcher2;

import hpkg.fund.debug.HDebug;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.oline3.HObjLine;

import java.io.Serializable;

/**
 * パラメーターの最適化アルゴリズムを実装する抽象クラス.
 * 各メソッドの実装にあたり，各メソッドの目的に抵触しない場合に限り，必要に応じて他メソッドを参照してもよい. 
 * @param <T> Xの種類
 */
public abstract class HOptSearcher<T extends HXData> implements Serializable {
    /**
     * Stack slot ids index per-variable storage in HXData. Each helper below skips null and
     * invalid positions.
     */
    public static final int STK_OPT = 0;
    private int _monitoringLevel = 0;
    public StringBuffer log = null;

    /** 与えられたエネルギー関数の最適化を行い，探索において見つかった最小のエネルギー関数値を返す．方針は後述のとおり
     * 1. 最良のエネルギー値が発見された時の実パラメーターを xLineに反映する．
     *      但し，checkMinEnergy() メソッドを利用して，適切にXLineを更新すれば，
     *      探索終了時のXLineの値がそのまま最良のエネルギー値が発見された時のXLineになる．
     * 2. 2回目以降のsrart() 実行において，シューリング(substarting)機能を必要が無い限り，reset()をすべきではない． 
     *      つまりstart()の頭ではreset()を実行しないようにする．
     * 3. 引数のXLineの値をクローンしない. つまり探索後のXLine値は，2.も踏まえて，最初のXLine値から変更され得るので注意が必要.
     * @param eFunc 与えられるエネルギー関数
     * @param xLine 与えるXLine（実パラメーター）
     * @return 始めに与えられたエネルギー関数の過程で発生する可能性のある最小エネルギー関数値．
     * @throws HXDataDomainException
     * @throws HOptSearcherException 
     */
    public abstract double start(HEnergyFunction<T> eFunc, HObjLine<T> xLine) throws HXDataDomainException, HOptSearcherException;

    /**
     * 自作探索クラスに，新しい探索を行う場合に使い回しが効くように変数のリセットを行う
     */
    public abstract void reset();

    /**
     * 計算するべきエネルギー関数の計算回数の上限数を返す．内部で設定されたフィールドの値をそのまま返す．
     * @return 計算回数の上限．または負値（無限回を意味する）
     */
    public abstract int searchingTimes();

    /**
     * Takes a snapshot: each valid variable's current value goes into slot id. popValuesFromStacks
     * reverses it.
     */
    public static final <T extends HXData> void pushValuesToStacks(int id, HObjLine<T> xLine) throws HXDataDomainException {
        for (int i=0; i < xLine.size(); i++) {
            HXData xd = xLine.getQuickly(i);
            if (xd == null || !xd.isValiable()) continue;
            xd.setStack(id, xd.getValue());
        }
    }

    public static final <T extends HXData> void popValuesFromStacks(int id, HObjLine<T> xLine) throws HXDataDomainException {
        for (int i=0; i < xLine.size(); i++) {
            HXData xd = xLine.getQuickly(i);
            if (xd == null || !xd.isValiable()) continue;
            xd.setValue(xd.getStack(id));
        }
    }
    
    public static final <T extends HXData> void cleanStacks(HObjLine<T> xLine) {
        for (int i=0; i < xLine.size(); i++) {
            HXData xd = xLine.getQuickly(i);
            if (xd == null || !xd.isValiable()) continue;
            xd.cleanStack();
        }
    }

    /**
     * 0 silences print and println entirely; the subclasses shown treat higher values as more
     * detail.
     */
    public void setMonitoringLevel(int ml) {
        _monitoringLevel = ml;
    }

    protected final int monitoringLevel() {
        return _monitoringLevel;
    }

    /**
     * Output goes to HDebug only when the level is above 0.
     */
    protected final void print(String s) {
        if (monitoringLevel() > 0) HDebug.print(s);
    }

    protected final void println(String s) {
        print(s + HIOMacro.LSEP);
    }

    public String toString() {
        StringBuffer wkBuff = new StringBuffer(super.toString());
        wkBuff.append(",opt_searcher," + HIOMacro.getClassName(this));
        wkBuff.append(",monitorLevel," + this._monitoringLevel);
        return wkBuff.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Creates the buffer on first use and returns it, so callers can chain appends.
     */
    public StringBuffer appendLog(String s) {
        if (log == null) log = new StringBuffer();
        log.append(s);
        return log;
    }
}
