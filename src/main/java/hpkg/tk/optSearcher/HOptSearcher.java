/*
 * Provides the common base for optimizers that run start on a sequence of variables and an energy
 * function. Each variable has numbered stack slots. pushValuesToStacks copies current values into
 * a slot, and popValuesFromStacks writes them back, which lets subclasses save and restore
 * candidate solutions. Null entries and variables for which isValiable is false are skipped by all
 * three stack helpers. A monitoring level, settable directly or through parseItem, gates all print
 * output.
 */
package hpkg.tk.optSearcher;

import hpkg.fund.debug.HDebug;
import hpkg.fund.item10.HComment;
import hpkg.fund.item10.HInvalidItemFormatException;
import hpkg.fund.item10.HItemTokenizer;
import hpkg.fund.oline3.HObjLine;

/**
   最適化手法のための抽象クラス.
   主に求解のためのメソッド <code>start</code> を提供する.
   <code>pushValuesToStacks</code> で変数の値をスタック座標に保存し,
   <code>popValuesFromStacks</code> でスタック座標の値を変数に戻す.
 */
public abstract class HOptSearcher<T extends HXData>  extends HComment {
    ////////////////////// Section ///////////////////////
    
    public static final int STK_OPT = 0;

    ////////////////////// Variable Section ////////////////////

    private int _monitoringLevel = 0;

    ////////////////////// Optimize Section ////////////////////

    /**
       探索による最適化を行う
       @return 探索後のエネルギー値
    */
    public abstract double start(HEnergyFunction<T> efunc, final HObjLine<T> sequence) 
	throws HXDataDomainException, HOptSearcherException;

    public abstract void reset();
    public abstract int searchingTimes();

    /**
       @param sequence 値を設定したい変数
       @param stkPos 値のセットするスタック座標
    */
    public static final <T extends HXData> 
	void pushValuesToStacks(final int stkPos, final HObjLine<T> sequence) 
	throws HXDataDomainException {
 	// Null entries and variables that are not valiable are left untouched, so their slot keeps any
 	// older content.
 	for (int i = 0; i < sequence.size(); i++) {
	    HXData data = sequence.get(i);
	    if (null != data && data.isValiable()) {
		data.setStack(stkPos, data.getValue());
	    }
	}
    }
    /**
       @param sequence 値を設定したい変数
       @param stkPos 値を呼び出すスタック座標
    */
    public static final <T extends HXData>
	void popValuesFromStacks(final int stkPos, final HObjLine<T> sequence)
	throws HXDataDomainException {
	// Restores only the variables that push would save, so a push followed by a pop on the same
	// slot returns the saved values.
	for (int i = 0; i < sequence.size(); i++) {
	    HXData data = sequence.get(i);
	    if (null != data && data.isValiable()) {
		data.setValue(data.getStack(stkPos));
	    }
	}
    }
    public static final <T extends HXData> 
	void cleanStacks(final HObjLine<T> sequence) {
	for (int i = 0; i < sequence.size(); i++) {
	    HXData data = sequence.get(i);
	    if (null != data && data.isValiable()) {
		data.cleanStack();
	    }
	}
    }
    ////////////////////// Print Section ////////////////////

    public void setMonitoringLevel(int level) {
	this._monitoringLevel = level;
    }
    protected final int monitoringLevel() { 
	return this._monitoringLevel; 
    }
    protected final void print(String str) {
	// A level of 0 or below silences all output from print and println.
	if (monitoringLevel() > 0) {
	    HDebug.print(str);
	}
    }
    protected final void println(String str) {
	print(str + LSEP);
    }
    
    ////////////////////// Item Section ////////////////////

    public void parseItem(HItemTokenizer tokenizer)
	throws HInvalidItemFormatException,
	       ClassNotFoundException,
	       InstantiationException,
	       IllegalAccessException 
    {
	super.parseItem(tokenizer);
	// Reads "monitor-level" until ';'. Each subclass then reads its own section, which is also
	// closed by ';', matching the ';' each toString appends.
	while (true) {
	    String s = tokenizer.nextWord();
	    if (s.equals("monitor-level")) {
		this._monitoringLevel = tokenizer.nextInt();
	    }
	    else if (s.equals(";")) {
		break;
	    }
	}
    }
    public String toString() {
	StringBuffer str = new StringBuffer(super.toString());
	str.append(LSEP)
	    .append("\t")
	    .append("monitor-level = ")
	    .append(this._monitoringLevel);
	str.append(";");
	return str.toString();
    }
    public Object clone() throws CloneNotSupportedException { 
	return super.clone(); 
    }
}
