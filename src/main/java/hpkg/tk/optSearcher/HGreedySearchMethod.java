/*
 * Tries every combination of the variable values and keeps the one with the lowest energy. Each
 * variable steps from its minimum to its maximum by its delta. start sets the values to their
 * minimums, then alternates two calls: checkMinEnergy records any new lowest energy in stack slot
 * STK_MIN, and updateXs advances the values like an odometer. When the odometer rolls over, start
 * writes the STK_MIN values back and returns their energy.
 */
package hpkg.tk.optSearcher;

import hpkg.fund.item10.HInvalidItemFormatException;
import hpkg.fund.item10.HItemTokenizer;
import hpkg.fund.oline3.HObjLine;

/**
   全ての変数の組合せについてエネルギー値を計算して最小値を探す.
   まず最初に, 全ての変数の値を最小値に設定し, エネルギー値を計算する.
   その後, 先頭の変数から順に値をデルタ値ずつ増やし, 最大値を超えた変数は最小値に戻して
   次の変数の値を増やしながら, エネルギー値を計算していく.
   全ての変数が最大値を超えた時点で計算は終了し, 最小のエネルギーとなった値を用いる.
 */
public class HGreedySearchMethod<T extends HXData> extends HMinSearcher<T> {
    public void reset() {
	super.reset();
    }

    /**
     * Reports -1 instead of a count, because the number of evaluations here follows from each
     * variable's range and delta.
     */
    public int searchingTimes() {
	return -1;
    }
 
    /**
       全ての組合せを探索し, 最小エネルギーとなった値を変数に戻して, そのエネルギー値を返す.
    */
    public double start(HEnergyFunction<T> efunc, final HObjLine<T> sequence) 
	throws HXDataDomainException, HOptSearcherException {
	printHeader();
	// Seeds STK_MIN with the incoming values. The final pop then still has data when no
	// combination beats the minimum this searcher already holds.
	pushValuesToStacks(STK_MIN, sequence);
	for (int i = 0; i < sequence.size(); i++) {
	    HXData data = sequence.get(i);
	    if (data.isValiable()) {
		data.setValue(data.getMin());
	    }
	}
	for (int i = 0; true; i++) {
	    checkMinEnergy(efunc, sequence, null);
	    // A negative return means every variable has wrapped back to its minimum, so all
	    // combinations have been evaluated.
	    if (updateXs(sequence, 0) < 0) {
		break;
	    }
	}
	popValuesFromStacks(STK_MIN, sequence);
	printFooter();
	return checkMinEnergy(efunc, sequence, null);
    }
    /**
       次の組合せに進める. 全ての組合せを終えた時は負の値を返す.
    */
    private final int updateXs(final HObjLine<T> sequence, int start) 
	throws HXDataDomainException {
	if (start >= sequence.size()) {
	    return -1;
	}
	// Example with two variables of range 0 to 1 and delta 0.5: (0,0), (0.5,0), (1,0); then the
	// first overflows to 0 and carries, giving (0,0.5). Returns the index of the variable that was
	// increased.
	HXData data = sequence.get(start);
	if (false == (data.isValiable())) {
	    return updateXs(sequence, start + 1);
	}
	double delta = data.getDelta();
	double value = data.getValue() + delta;
	if (value > data.getMax()) {
	    data.setValue(data.getMin());
	    return updateXs(sequence, start + 1);
	} else {
	    data.setValue(value);
	    return start;
	}
    }

    ////////////////////// Print Section ////////////////////

    private void printHeader() {
	if (monitoringLevel() >= 1) {
	    println(">>> Searching Started <<<");
	}
    }
    private void printFooter() {
	if (monitoringLevel() >= 1) {
	    println(">>> Searching Ended <<<");
	}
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
	    // Consumes this class's section up to the ';' that toString writes; it reads no keys of
	    // its own.
	    String s = tokenizer.nextWord().intern();
	    if (s == ";".intern()) {
		break;
	    }
	}
    }
    public String toString() {
	StringBuffer str = new StringBuffer(super.toString());
	str.append(";");
	return str.toString();
    }
    public Object clone() throws CloneNotSupportedException { 
	return (HGreedySearchMethod<T>) super.clone(); 
    }
}
