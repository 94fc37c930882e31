/*
 * Minimizes an energy over a line of bounded XData values by finite-difference gradient descent.
 * Each iteration evaluates the energy and checks for convergence. Otherwise it estimates every
 * partial derivative with one forward probe and moves the values one clamped step downhill.
 * decentMethod picks the step: only the coordinate with the largest gradient magnitude, the
 * unit-normalized gradient, or the gradient divided by its mean absolute component. parseItem sets
 * the tuning fields and toString echoes them. reset clears the buffers and counters that persist
 * between runs.
 */
package hpkg.tk.optSearcher;

import hpkg.fund.item10.HInvalidItemFormatException;
import hpkg.fund.item10.HItemTokenizer;
import hpkg.fund.oline3.HObjLine;
import hpkg.tk.Stdlib.HMath;

/**
	<P>HGradientDecentMethod.java
**/

public class HGradientDecentMethod <T extends HXData> extends HMinSearcher <T>
{
	public static enum DECENT_TYPE {
		GRADF_PARALLEL_TO_AXIS,
		UNIT_GRADF,
		AVERAGE_GRADF,
	};

	public int
		searchingTimes = 10000;
	/**
	 * Threshold on the relative energy drop per iteration, (prevE - currE) / |currE|.
	 */
	public double
		convergentEnergyRatio = 1.0e-5;
	public int
		enoughConvergentTimes = 10;
	/**
	 * Every probe and move uses x.getDelta() times this factor as its step.
	 */
	public double
		deltaAmplification = 0.1;

	public DECENT_TYPE
		decentMethod = DECENT_TYPE.UNIT_GRADF;
	
	private double[]
		gradF単位 = null, // グラディエント（of F）の単位をセットするバッファー
		gradF平均 = null; // グラディエント（of F）の大きさの平均をセットするバッファー
	
	private double
		最急降下gradF = 0.0; // 最急降下方向のgrad(F)値のセーブバッファー
	
	/**
	 * Stays -1 when no valid coordinate has a nonzero gradient, and the axis-parallel step then
	 * changes nothing.
	 */
	private int
		最急降下gradFのXDataIndex = -1; // 最急降下方向のgrad(F)値に対応するXDataのインデックス
		
	@Override
	public void reset()
	{
		super.reset();
		gradF単位 = null;
		gradF平均 = null;
		最急降下gradFのXDataIndex = -1;
		最急降下gradF = 0.0;
		convergentTimes = 0;
		currSearchingTime = 0;
	}

	@Override
	public int searchingTimes()
	{
		return searchingTimes;
	}
	
	private int convergentTimes = 0;
	private int currSearchingTime = 0;
	@Override
	public double start(	HEnergyFunction<T> efunc,
							HObjLine<T> line)
							throws HXDataDomainException, HOptSearcherException
	{
		printHeader();

		// Sized from the line on each start so indices match the line being searched.
		gradF単位 = new double[line.size()];
		gradF平均 = new double[line.size()];

		pushValuesToStacks(0, line);

		// The huge starting value makes the first ratio large, so the first iteration never counts
		// toward convergence.
		double prevE = 1.0e100;
		double currE = 0.0;
		convergentTimes = 0;
		int[] iteration = new int[1];
		for(int i=0; i<searchingTimes; i++)
		{
			iteration[0] = i;
			currE = checkMinEnergy(efunc, line, iteration);
			if(convergent(prevE, currE))break;
			currSearchingTime = i;

			// The energy of the current point is passed in as the base of every forward
			// difference.
			calGradF(currE, efunc, line);		//	グラディエント（of F）をまず求める
			oneStepToMostGradientDirection(line);

			printState(i, prevE, currE);
			printXData(line);
			prevE = currE;
		}

		// Mirrors the push at the start of the run: stack 1 is popped into the line, then the line
		// is pushed onto stack 0 again.
		super.popValuesFromStacks(1, line);
		pushValuesToStacks(0, line);

		printFooter();	
		return getMinEnergy();
	}

	//	参照する値（グラディエント（of F））をセットアップするフェーズ
	private void calGradF(
		double prevEnergy,
		HEnergyFunction efunc,
		HObjLine<T> line) throws HXDataDomainException
	{
		int cnt_grad = 0;
		double sum2_gradF単位 = 0.0;
		double sum_abs_gradF平均 = 0.0;
		最急降下gradF = 0.0; // 最急降下方向
		最急降下gradFのXDataIndex = -1; // 最急降下方向のx_{i}の添字番号
		// Forward difference: energy 10 at x = 1 and energy 9.8 at x = 1.1 with delta 0.1 give a
		// gradient of -2.
		for(int i=0; i<line.size(); i++) // 全ステップループ
		{
			HXData x = line.get(i);
			
			if(x == null || !x.isValiable()){gradF単位[i] = gradF平均[i] = 0.0; continue;} // ヌルの場合は次へ移る

			double xval = x.getValue();
			double xmax = x.getMax();
			final double delta = convertDelta(x.getDelta()); // 改変幅を決める
			// A probe past the upper bound gives that coordinate a zero gradient, so the
			// 360-degree step leaves it unchanged.
			if(xval+delta > xmax) // デルタ幅が領域を越えた場合、移行する
			{
				gradF単位[i] = gradF平均[i] = 0.0;
				continue;
			}
			double xsave = x.getValue();
			x.setValue(xval+delta);
			double currEnergy = checkMinEnergy(efunc, line, null);
			printNextEnergy(currEnergy);
			// Restored before the next coordinate so each probe perturbs a single value from the
			// same base point.
			x.setValue(xsave);
			double grad = (currEnergy-prevEnergy)/delta;
			gradF単位[i] = gradF平均[i] = grad;

			sum2_gradF単位 += HMath.mul(gradF単位[i]); // 後で２乗ルートで割るので取っておく
			sum_abs_gradF平均 += Math.abs(gradF平均[i]); // 後で平均値で割るので取っておく
			++cnt_grad;

			if(Math.abs(grad) > Math.abs(最急降下gradF)) // 最急降下方向なら退避
			{
				最急降下gradF = grad;
				最急降下gradFのXDataIndex = i;
			}
		}

		//	正規化して終了
		for(int i=0; i<gradF単位.length; i++)
		{
			// If every gradient is zero or no coordinate was valid, the gradient is left as zero.
			if(sum2_gradF単位 > 0.0)
				gradF単位[i] = gradF単位[i]/Math.sqrt(sum2_gradF単位);
			// Divides by the mean absolute gradient over the cnt_grad probed coordinates.
			// Gradients (3, -4) have mean 3.5 and become about (0.857, -1.143). The unit form is
			// (0.6, -0.8).
			if(sum_abs_gradF平均 > 0.0)
				gradF平均[i] = gradF平均[i]/(sum_abs_gradF平均/cnt_grad);
		}
	}

	private	void oneStepToMostGradientDirection(HObjLine<T> line) throws HXDataDomainException
	{
		if(decentMethod == DECENT_TYPE.GRADF_PARALLEL_TO_AXIS)
			oneStepToMostGradientDirection軸並行(line);
		else if(decentMethod == DECENT_TYPE.UNIT_GRADF
		||  	decentMethod == DECENT_TYPE.AVERAGE_GRADF)
			oneStepToMostGradientDirection３６０度(line);
	}

	//	参照値（グラディエント）がもっとも大きいx値だけを更新
	private void oneStepToMostGradientDirection軸並行(HObjLine<T> line) throws HXDataDomainException
	{
		if(最急降下gradFのXDataIndex >= 0)
		{
			HXData x = line.get(最急降下gradFのXDataIndex);
			double xval = x.getValue(), dx = convertDelta(x.getDelta());
			// Moves a full dx against the gradient's sign whatever its size, so gradient -2, dx
			// 0.1 and x = 1 give 1.1.
			setNextValue(xval-Math.signum(最急降下gradF)*dx, x);
		}
	}

	//	参照値からx値を３６０度すべての方向にたいして更新
	private void oneStepToMostGradientDirection３６０度(HObjLine<T> line) throws HXDataDomainException // 全方位を更新する
	{
		for(int i=0; i<line.size(); i++)
		{
			HXData x = line.get(i);
			
			if(x == null || !x.isValiable())continue;

			double xval = x.getValue();

			final double dx = convertDelta(x.getDelta());
			final double dxUnit = gradF単位[i]*dx; // デルタ幅は不変なので定数とした
			final double dxAve  = gradF平均[i]*dx; // これも同上

			double xnew = 0.0;
			
			// With a unit component of -0.8, dx 0.1 and x = 1, the new value is 1.08.
			if(decentMethod == DECENT_TYPE.UNIT_GRADF)xnew = xval-dxUnit; // トライする方向
			else if(decentMethod == DECENT_TYPE.GRADF_PARALLEL_TO_AXIS
			||		decentMethod == DECENT_TYPE.AVERAGE_GRADF)xnew = xval-dxAve; // トライする方向
			
			setNextValue(xnew, x); // 次の値にセットする
		}
	}

	private void setNextValue(double xnew, HXData x) throws HXDataDomainException
	{
		double xmin = x.getMin();
		double xmax = x.getMax();
		// Out-of-range proposals snap to the nearest bound instead of being rejected.
		if(xmin <= xnew && xnew <= xmax)x.setValue(xnew);
		else if(xnew < xmin)x.setValue(xmin);
		else x.setValue(xmax);
	}
	
	private double convertDelta(double deltaX)
	{
		return deltaX*deltaAmplification;
	}
	
	//	終わり判定。一定の範囲内でeratio以下になったら終わらせる。
	private boolean convergent(double prevE, double currE)
	{
		// A rising energy gives a negative ratio and also counts as small. With the defaults, the
		// run stops at the 12th consecutive small ratio, because the counter is compared before it
		// is incremented.
		double ratio = (prevE-currE)/Math.abs(currE);
		if(ratio < convergentEnergyRatio)
		{
			if(convergentTimes++ > enoughConvergentTimes)
				return true;
		}else convergentTimes = 0;
		return false;
	}
	
	//	単なる表示

	private void printHeader()
	{
		// Monitoring levels: 1 prints header and footer, 2 per-iteration energies, 3 the values,
		// and 4 each probe energy.
		if(monitoringLevel() >= 1)println(">>> Searching Started <<<");
	}
	private void printFooter()
	{
		if(monitoringLevel() >= 1)println(">>> Searching Ended <<<");
	}
	private void printState(int i, double prevE, double currE)
	{
		if(monitoringLevel() >= 2)println(i + " th (prev, curr)=(" + prevE + ", " + currE + ")");
	}
	protected final void printXData(HObjLine<T> line)
	{
		if(monitoringLevel() < 3)return;
		print("x=");
		for(int i=0; i<line.size(); i++)
		{
			HXData x = line.get(i);			
			if(x == null || !x.isValiable())continue;
			double xval = x.getValue();
			print(" " + xval);
		}
		println("");
	}
    private void printNextEnergy(double nextEnergy)
    {
		if(monitoringLevel() >= 4)println("next energy in calGradF() = " + nextEnergy);
    }

	@Override
	public void parseItem(
		HItemTokenizer tkner)
		throws HInvalidItemFormatException, ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		super.parseItem(tkner);
		while(true)
		{
			// Keys are compared as interned strings. Unknown words are skipped and the loop ends
			// at ";", and only an unknown decentMethod name throws.
			String item = tkner.nextWord().intern();

			if(item == "searchingTimes".intern())searchingTimes = tkner.nextInt();
			else if(item == "convergentEnergyRatio".intern())convergentEnergyRatio = tkner.nextDouble();
			else if(item == "enoughConvergentTimes".intern())enoughConvergentTimes = tkner.nextInt();
			else if(item == "deltaAmplification".intern())deltaAmplification = tkner.nextDouble();
			else if(item == "decentMethod".intern())
			{
				String word = tkner.nextWord();
				if(word.equals("GRADF_PARALLEL_TO_AXIS"))decentMethod = DECENT_TYPE.GRADF_PARALLEL_TO_AXIS;
				else if(word.equals("UNIT_GRADF"))decentMethod = DECENT_TYPE.UNIT_GRADF;
				else if(word.equals("AVERAGE_GRADF"))decentMethod = DECENT_TYPE.AVERAGE_GRADF;
				else throw new HInvalidItemFormatException();
			}
			else if(item == ";".intern())break;
		}
	}
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());
		// Uses the same key names that parseItem reads, so the output can be parsed back.
		sb.append(LSEP + "\t" + "searchingTimes" + " = " + searchingTimes);
		sb.append(LSEP + "\t" + "convergentEnergyRatio" + " = " + convergentEnergyRatio);
		sb.append(LSEP + "\t" + "enoughConvergentTimes" + " = " + enoughConvergentTimes);
		sb.append(LSEP + "\t" + "deltaAmplification" + " = " + deltaAmplification);
		sb.append(LSEP + "\t" + "decentMethod" + " = " + decentMethod);

		sb.append(";");
		return sb.toString();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return (HGradientDecentMethod)super.clone();
	}
}
