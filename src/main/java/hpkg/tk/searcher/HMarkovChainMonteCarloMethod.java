/*
 * Metropolis-style sampler over bounded variables: it visits them round-robin, proposes a Gaussian
 * step for one at a time, and accepts the step with probability exp(-ΔE/T). After the first
 * ignoringTimes proposals, every valid variable keeps a running count, sum and sum of squares in
 * stack slots STK_NUM, STK_SUM and STK_SSUM, with the running mean in STK_OPT. start leaves those
 * means in xline and returns the energy there. Three separate Random generators keep proposals,
 * acceptance draws and shuffling on independent streams.
 */
package hpkg.tk.searcher;

import hpkg.fund.io.HIOMacro;
import hpkg.fund.oline3.HObjLine;
import hpkg.tk.Stdlib.HLib;

import java.util.Random;

@SuppressWarnings("serial")
public class HMarkovChainMonteCarloMethod<T extends HXData>
  extends HMinSearcher<T>
{
	///////////////////////////////////////////////////////////////////////////////
	// Constants
	
	public static final int STK_NUM= 2;
	/**
	 * Stack slots after STK_OPT (0) and STK_MIN (1), holding the sample count, the sum and the sum
	 * of squares.
	 */
	public static final int STK_SUM= 3;
	public static final int STK_SSUM= 4;
	
	/**
	 * Three seeds in the order initRandoms reads them; passing them to reset(long[]) gives a
	 * repeatable run.
	 */
	public static final long[] RANDOM_SEED=
		{ 10282021L, 290238021L, 10282021L };
	
	///////////////////////////////////////////////////////////////////////////////
	// Fields
	
	public int searchingTimes= 100000;
	/**
	 * Computed once from the initial searchingTimes (10000 of 100000); changing searchingTimes
	 * later leaves it unchanged.
	 */
	public int ignoringTimes= (int)(0.1* searchingTimes);
	public double deltaAmplification= 1.0;
	
	/**
	 * The energy rise is divided by this value: a rise of 0.5 at 1.0 is accepted with probability
	 * exp(-0.5), about 0.61.
	 */
	public double temperatureForEnergyDiff= 1.0;
	public double[] acceptanceRange= { 0.1, 0.9 };
	
	// '0'以下の時: shuffleしない
	// '+X'の時: XYZ個に1回ランダム変更 (ratio XYZ: xline.size())
	public int shuffleTimesRatio= -10000;
	
	private Random randomXData= null;
	private Random randomProb= null;
	private Random randomShuffle= null;
	
	///////////////////////////////////////////////////////////////////////////////
	// Constractors
	
	public HMarkovChainMonteCarloMethod()
	{
		super();
		initRandoms( null);
	}

	///////////////////////////////////////////////////////////////////////////////
	// Methods
	public void reset()
	{
		reset( null);
	}
	
	public void reset(long[] randomSeeds)
	{
		super.reset();
		initRandoms( randomSeeds);
	}
	
	public void initRandoms(long[] randomSeeds)
	{
		if ( randomSeeds != null) {
			randomXData= new Random( randomSeeds[0]);
			randomProb= new Random( randomSeeds[1]);
			randomShuffle= new Random( randomSeeds[2]);
		} else {
			randomXData= new Random();
			randomProb= new Random();
			randomShuffle= new Random();
		}
	}
	
	public int searchingTimes()
	{
		return searchingTimes;
	}

	public double start(HEnergyFunction<T> ef, HObjLine<T> xline)
	    throws HXDataDomainException, HOptSearcherException
	{
		// Seed STK_OPT with the current values so the final pop restores them if no sample is ever
		// recorded, as when searchingTimes does not exceed ignoringTimes.
		pushValuesToStacks( STK_OPT, xline);
		for ( int i= 0; i< xline.size(); i++) {
			HXData x= xline.get( i);
			if ( x != null && x.isValiable()) {
				x.setStack( STK_NUM, 0.0); x.setStack( STK_SUM, 0.0); x.setStack( STK_SSUM, 0.0);
			}
		}
		
		double efPrev= chkEnergy( ef, xline);
		
		double accept= 0.0; double reject= 0.0;
		int index= 0;
		for ( int count= 0; count < searchingTimes; ) {
			// index advances for every position but count only for valid variables, so
			// searchingTimes counts proposals on valid variables.
			HXData x= xline.get( (index++)% xline.size());
			shuffle( xline, index);
			if ( x == null || ! x.isValiable())
				continue;
			count ++;
			double xval= x.getValue();
			double gaussian= randomXData.nextGaussian();
			double xdata= x.getValue()+ x.getDelta()* deltaAmplification* gaussian;
			// A proposal that checkValue rejects is skipped without changing the value, yet it
			// still uses up one count.
			if ( x.checkValue( xdata)) {
				x.setValue( xdata);
				double efCurr= chkEnergy( ef, xline);
				double fraction= Math.exp( -(efCurr - efPrev)/ temperatureForEnergyDiff);
				// A non-increasing energy is always kept and is not counted, so accept and reject
				// tally only uphill proposals.
				if ( fraction >= 1.0)
					efPrev= efCurr;
				else if ( fraction > randomProb.nextDouble()) {
					efPrev= efCurr;
					accept ++;
				} else {
					x.setValue( xval);
					reject ++;
				}
			}
			if ( count > ignoringTimes) {
				setStacks( xline);
				chkAcceptanceRatio( accept, reject);
			}
		}
		
		popValuesFromStacks( STK_OPT, xline);
		// Evaluated directly rather than through checkMinEnergy, so the energy at the means does
		// not update the recorded minimum.
		return ef.efunc( xline, null);
	}
	
	private void shuffle(HObjLine<T> xline, int index)
	{
		// With 5 positions and a ratio of 2, xline.shuffle is called whenever index is a multiple
		// of 10.
		if ( shuffleTimesRatio > 0 && index % (xline.size()* shuffleTimesRatio) == 0)
			xline.shuffle( randomShuffle);
	}
	
	private void setStacks(HObjLine<T> xline)
	{
		for ( int i= 0; i< xline.size(); i++) {
			HXData x= xline.get( i);
			if ( x == null || ! x.isValiable())
				continue;
			
			double val= x.getValue();
			
			x.setStack( STK_NUM, x.getStack( STK_NUM)+ 1.0);
			x.setStack( STK_SUM, x.getStack( STK_SUM)+ val);
			x.setStack( STK_SSUM, x.getStack( STK_SSUM)+ val* val);
			
			x.setStack( STK_OPT, x.getStack( STK_SUM)/ x.getStack( STK_NUM));
		}
	}
	
	private double chkEnergy(HEnergyFunction<T> ef, HObjLine<T> xline)
	    throws HMCMCException, HXDataDomainException
	{
		// Going through checkMinEnergy also updates the base class's minimum and its STK_MIN
		// snapshot.
		double energy= super.checkMinEnergy( ef, xline, null);
		if ( energy < 0.0) {
			String errMsg= "エネルギー値「"+ energy+ "」"+
				"が負値になっています";
			throw new HMCMCException( errMsg); 
		}
		return energy;
	}
	
	private void chkAcceptanceRatio(double acc, double rej)
	    throws HMCMCException
	{
		if ( monitoringLevel() > 0) {
			// With no uphill proposals yet, acc+rej is 0 and the ratio is NaN, which fails both
			// comparisons, so nothing is printed.
			double ratio= acc/ (acc+ rej);
			if ( ratio < acceptanceRange[0])
				println( "アクセプト率("+ ratio+ ")が小さ過ぎます．"+
						"temperatureForEnergyDiff↑, deltaAmplification↓, HXData._xDelta↓"+ 
						"と調整して下さい．");
			else if ( acceptanceRange[1] < ratio)
				println( "アクセプト率("+ ratio+ ")が大き過ぎます．"+
						"temperatureForEnergyDiff↓, deltaAmplification↑, HXData._xDelta↑"+ 
						"と調整して下さい．");
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	// Common Methods

	public String toString()
	{
		String lsep= HIOMacro.LSEP;
		StringBuffer strb= new StringBuffer( super.toString());
		strb.append( lsep+ "\t"+ "searchingTimes = "+ searchingTimes);
		strb.append( lsep+ "\t"+ "ignoringTimes = "+ ignoringTimes);
		strb.append( lsep+ "\t"+ "deltaAmplification = "+ deltaAmplification);
		strb.append( lsep+ "\t"+ "temperatureForEnergyDiff = "+ temperatureForEnergyDiff);
		strb.append( lsep+ "\t"+ "acceptanceRange = "+ HLib.toDoubleString( acceptanceRange));
		strb.append( lsep+ "\t"+ "shuffleTimesRatio = "+ shuffleTimesRatio);
		return strb.toString();
	}
	
	public Object clone()
	    throws CloneNotSupportedException
	{
		return (HMarkovChainMonteCarloMethod<T>) super.clone();
	}
}
