/*
 * Runs Metropolis sampling over the variables. start visits the variables in turn, proposes a
 * Gaussian step for each valid one, and keeps or undoes the step by the exp(-ΔE/T) rule. Once the
 * warm-up count is passed, setStacks updates per-variable counts, sums and squared sums after
 * every step, and keeps the running mean in STK_OPT. At the end the means are written back and
 * their energy is returned. Three separate Random generators drive proposals, acceptance and
 * optional shuffling; reset(long[]) can seed them.
 */
package hpkg.tk.optSearcher;

import hpkg.fund.item10.HInvalidItemFormatException;
import hpkg.fund.item10.HItemTokenizer;
import hpkg.fund.oline3.HObjLine;
import hpkg.tk.Stdlib.HLib;

import java.util.Random;

/**
   マルコフ連鎖モンテカルロ (MCMC : Markov Chain Monte Carlo) 解法.
   変数を 1 つずつ, デルタ値 × \verb,deltaAmplification, × 正規乱数だけ変化させ,
   エネルギーの差 $\Delta E$ に対して確率 $\min \left\{ 1, \exp \left( -\frac{\Delta E} T \right) \right\}$ で変化を採用する.
   $T$ に相当するパラメータは \verb,temperatureForEnergyDiff, である.

   <p>
   サンプリングは \verb,searchingTimes, 回行い, 最初の \verb,ignoringTimes, 回以降の値が
   スタック座標 \verb,STK_NUM,, \verb,STK_SUM,, \verb,STK_SSUM, に蓄積され,
   その平均値が \verb,STK_OPT, に設定される.
   探索終了時には \verb,STK_OPT, の値が変数に戻される.

   <p>
   \verb,acceptanceRange, はアクセプト率の下限と上限であり,
   モニタリング時にアクセプト率がこの範囲を外れると調整を促すメッセージを出力する.
 */
public class HMarkovChainMonteCarlo<T extends HXData> extends HMinSearcher<T> {

    ////////////////////// Section ///////////////////////

    /**
       蓄積したサンプリング数をセットするスタック座標
       @see HXData#setStack
    */
    public static final int STK_NUM = 2;
    /**
       蓄積した値の和をセットするスタック座標
       @see HXData#setStack
    */
    public static final int STK_SUM = 3;
    /**
       蓄積した値の二乗和をセットするスタック座標
       @see HXData#setStack
    */
    public static final int STK_SSUM = 4;

    /**
     * Three seeds, matching the three entries reset(long[]) reads, one per generator.
     */
    public static final long[] RANDOM_SEED = new long[] {
	10282021,
	290238021,
	10282021 };

    ////////////////////// Variable Section ////////////////////

    /**
       サンプリング回数
    */
    public int searchingTimes = 1000000;
    /**
       数値的処理を初めてから統計的処理に寄与させるまでのサンプリング回数
    */
    public int ignoringTimes = (int)(searchingTimes * 0.01);
    /**
       デルタ値に対する増幅値
       @see HXData#getDelta
    */
    public double deltaAmplification = 1.0;
    /**
       採用確率 $\exp(-\Delta E / T)$ における温度 $T$
    */
    public double temperatureForEnergyDiff = 1.0;
    /**
       アクセプト率の下限値と上限値 (範囲外の時にモニタリング出力で警告する)
    */
    public double[] acceptanceRange = new double[] { 0.1, 0.9 };
    /**
       変数の並びをシャッフルする間隔の, 変数の数に対する比率.
       0 以下の時はシャッフルを行わない.
    */
    public int shuffleTimesRatio = -10000;

    /**
     * Separate generators keep the proposal, acceptance and shuffle streams apart, so one seed
     * reproduces its draws no matter how many draws the others make.
     */
    private Random randomXData = null;
    private Random randomProb = null;
    private Random randomShuffle = null;

    ////////////////////// Create Section ////////////////////

    public HMarkovChainMonteCarlo() {
	// Starts with unseeded generators; call reset(long[]) for repeatable runs.
	initRandoms(null);
    }
    
    public void reset() { reset(null); }
    /**
       @param seed 
       乱数のシード<br>
       <ul>
       <li><code>seed[0]</code> : 変数のサンプリングに使用
       <li><code>seed[1]</code> : 変数の採用/不採用に使用
       <li><code>seed[2]</code> : 変数の順番のシャッフルに使用
       </ul>
    */
    public void reset(long[] seed) {
	super.reset();
	initRandoms(seed);
    }

    /**
     * A non-null seed must hold at least three entries; null gives unseeded generators.
     */
    public void initRandoms(long[] seed) {
	if (null != seed) {
	    randomXData = new Random(seed[0]);
	    randomProb = new Random(seed[1]);
	    randomShuffle = new Random(seed[2]); 
	}
	else {
	    randomXData = new Random();
	    randomProb = new Random();
	    randomShuffle = new Random();
	}
    }

    public int searchingTimes() {
	return searchingTimes;
    }

    ////////////////////// Optimize Section ////////////////////

    /**
       エネルギー値が負の値を取った場合は, 途中で例外が発生します.
    */
    public double start(HEnergyFunction<T> efunc, final HObjLine<T> sequence) 
	throws HXDataDomainException, HOptSearcherException 
    {
	// STK_OPT first holds the starting values, so the final pop returns them if no sample is ever
	// accumulated (searchingTimes not above ignoringTimes).
	pushValuesToStacks(STK_OPT, sequence);
	for (int i = 0; i < sequence.size(); i++) {
	    HXData data0 = sequence.get(i);
	    if (null != data0 && data0.isValiable()) {
		data0.setStack(STK_NUM, 0.0); data0.setStack(STK_SUM, 0.0); data0.setStack(STK_SSUM, 0.0);
	    }
	}

	// Goes through checkMinEnergy, so the lowest energy seen is also recorded in STK_MIN, and a
	// negative energy aborts the search.
	double preEnergy = chkEnergy(efunc, sequence);
	// アクセプト/ディスアクセプトのカウンタ
	double aAcceptedSum = 0.0;
	double bRejectedSum = 0.0;

	int cIdx = 0;
	int nIdx = 0;
	HXData data;
	double cValue; // 不採用の時に戻すための元の値
	// 有効な変数を参照した時のみ回数に加算する
	for (int i = 0; i < searchingTimes; ) {
	    // nIdx counts every slot visited, including null and fixed ones, while i counts only valid
	    // variables. searchingTimes therefore counts real proposals.
	    data = sequence.get((nIdx++) % sequence.size());
	    shuffle(sequence, nIdx);
	    if (null == data || false == data.isValiable()) {
		// 以降の処理を行わずに (最初からやり直させて)
		continue;
	    }
	    ++i;
	    cValue = data.getValue();

	    // 値を変える (データの値を変える)
	    double y = randomXData.nextGaussian();
	    double delta = data.getDelta() * deltaAmplification * y;
	    double x = data.getValue() + delta;
	    // A proposal outside the variable's domain is dropped with no energy evaluation and no
	    // change to either counter.
	    if (data.checkValue(x)) {
		data.setValue(x);

		// 求まったエネルギー値を調べる
		double postEnergy = chkEnergy(efunc, sequence);

		// 採用/不採用を決める
		double eDiff = postEnergy - preEnergy;
		// Example: eDiff = 2 and T = 1 give prob = e^-2 ≈ 0.135, so the move is kept only when
		// nextDouble is below 0.135.
		double exponent = (-1.0 * eDiff) / temperatureForEnergyDiff;
		double prob = Math.exp(exponent);
		// Moves that do not raise the energy are kept without touching either counter, so the
		// ratio covers only moves decided by the random draw.
		if (prob >= 1.0) {// 無条件に採用な状態
		    preEnergy = postEnergy;
		}
		else if (prob > randomProb.nextDouble()) {
		    // 採用の決定 (データをそのまま次の状態で利用する)
		    preEnergy = postEnergy;
		    aAcceptedSum += 1.0;
		}
		else { 
		    // 不採用の決定 (先ほどのデータを採用値に戻す)
		    data.setValue(cValue);
		    bRejectedSum += 1.0;
		}
	    }

	    // The default ignoringTimes is fixed at 1% of the default searchingTimes (10000). Setting
	    // searchingTimes through parseItem does not rescale it.
	    if (i > ignoringTimes) {
		// アクセプトして新しく加わった値, もしくは変更させなかった元の値に対して値の蓄積処理
		setStacks(sequence);
		// アクセプト/ディスアクセプトの割合のチェック
		chkAcceptanceRatio(aAcceptedSum, bRejectedSum);
	    }
	}

	popValuesFromStacks(STK_OPT, sequence);

	// Evaluates the mean values directly, bypassing the minimum tracking and the negative-energy
	// check.
	return efunc.efunc(sequence, null);
    }
    
    /**
       一定の間隔で配列をランダムにシャッフルする.
       
       @param sequence 対象としている処理の配列
       @param pos これまでに参照した変数の数
    */
    private void shuffle(HObjLine<T> sequence, final int pos) {
	if (0 < shuffleTimesRatio) {
	    // Example: 5 variables with ratio 2 shuffle after every 10 visited slots. The variable for
	    // the current step is fetched before the shuffle.
	    if (0 == pos % (sequence.size() * shuffleTimesRatio)) {
		sequence.shuffle(randomShuffle); // シャッフルする
	    }
	}
    } 

    /**
     * Every valid variable is accumulated on each step, changed or not. Values 1, 2, 3 give NUM 3,
     * SUM 6, SSUM 14 and STK_OPT 2.
     */
    private void setStacks(final HObjLine<T> sequence) {
	for (int i = 0; i < sequence.size(); i++) {
	    HXData data = sequence.get(i);
	    if (false == (null != data && data.isValiable())) {
		continue;
	    }
	    double value = data.getValue();
	    data.setStack(STK_NUM, data.getStack(STK_NUM) + 1.0);
	    // STK_SUM に値を加算
	    data.setStack(STK_SUM, data.getStack(STK_SUM) + value);
	    // STK_SSUM に値の二乗を加算
	    data.setStack(STK_SSUM,
			  data.getStack(STK_SSUM) +
			  (value * value));
	    // STK_OPT に平均値の置き換え
	    data.setStack(STK_OPT,
			  data.getStack(STK_SUM) / 
			  data.getStack(STK_NUM));
	}
    }
    
    private double chkEnergy(HEnergyFunction<T> efunc, HObjLine<T> ll) 
	throws HMCMCException, HXDataDomainException {
	double preEnergy = super.checkMinEnergy(efunc, ll, null);
	if (preEnergy < 0.0) {
	    String str = "エネルギー値「" + preEnergy + "」が負値になっています";
	    throw new HMCMCException(str);
	}
	return preEnergy;
    }

    private void chkAcceptanceRatio(double ap, double dp) 
	throws HMCMCException {
	if (monitoringLevel() > 0) {
	    // Before any counted decision both counters are 0, the ratio is NaN, and neither warning
	    // fires.
	    double ratio = ap / (ap + dp);
	    if (ratio < acceptanceRange[0]) {
		String str = "アクセプト率(" + ratio + ")が小さ過ぎます．"
		    + "temperatureForEnergyDiff↑, "
		    + "deltaAmplification↓, "
		    + "HXData._xDelta↓"
		    + "と調整して下さい．";
		println(str);
	    }
	    else if (acceptanceRange[1] < ratio) {
		String str = "アクセプト率(" + ratio + ")が大き過ぎます．"
		    + "temperatureForEnergyDiff↓, "
		    + "deltaAmplification↑, "
		    + "HXData._xDelta↑"
		    + "と調整して下さい．";
		println(str);
	    }
	}
    }

    ////////////////////// Item Section ////////////////////

    public void parseItem(HItemTokenizer tokenizer)
	throws HInvalidItemFormatException,
	       ClassNotFoundException,
	       InstantiationException,
	       IllegalAccessException 
    {
	// Reads key and value pairs until ';'. Unknown words are skipped, and omitted keys keep their
	// current values.
	super.parseItem(tokenizer);
	while (true) {
	    String s = tokenizer.nextWord().intern();
	    if (s == "searchingTimes".intern()) {
		searchingTimes = tokenizer.nextInt();
	    }
	    else if (s == "ignoringTimes".intern()) {
		ignoringTimes = tokenizer.nextInt();
	    }
	    else if (s == "deltaAmplification".intern()) {
		deltaAmplification = tokenizer.nextDouble();
	    }
	    else if (s == "temperatureForEnergyDiff".intern()) {
		temperatureForEnergyDiff = tokenizer.nextDouble();
	    }
	    else if (s == "acceptanceRange".intern()) {
		acceptanceRange = HLib.parseDoubles(tokenizer);
	    }
	    else if (s == "shuffleTimesRatio".intern()) {
		shuffleTimesRatio = tokenizer.nextInt();
	    }
	    else if (s == ";".intern()) {
		break;
	    }
	}
    }
    public String toString() {
	StringBuffer str = new StringBuffer(super.toString());
	str.append(LSEP).append("\t")
	   .append("searchingTimes = ").append(searchingTimes);
	str.append(LSEP).append("\t")
	   .append("ignoringTimes = ").append(ignoringTimes);
	str.append(LSEP).append("\t")
	   .append("deltaAmplification = ").append(deltaAmplification);
	str.append(LSEP).append("\t")
	   .append("temperatureForEnergyDiff = ").append(temperatureForEnergyDiff);
	str.append(LSEP).append("\t")
	   .append("acceptanceRange = ")
	   .append(HLib.toDoubleString(acceptanceRange));
	str.append(LSEP).append("\t")
	   .append("shuffleTimesRatio = ").append(shuffleTimesRatio);
	str.append(";");
	return str.toString();
    }
    public Object clone() throws CloneNotSupportedException { 
	return (HMarkovChainMonteCarlo<T>) super.clone(); 
    }
}
