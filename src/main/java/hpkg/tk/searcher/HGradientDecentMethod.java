/*
 * Gradient descent over bounded variables using forward-difference gradients. Each iteration of
 * start evaluates the energy, stops after enough consecutive small relative decreases, probes
 * every variable in calGradF, and then moves the variables through oneStepToMostGradientDirection
 * according to decentMethod. The gradient arrays and steepest-component fields are shared state
 * written by calGradF and read by the step methods, so calGradF must run before each step. Every
 * evaluation, probes included, goes through checkMinEnergy, so the best point seen ends up in
 * STK_MIN and is restored at the end.
 */
package hpkg.tk.searcher;

import hpkg.fund.io.HIOMacro;
import hpkg.fund.oline3.HObjLine;
import hpkg.tk.Stdlib.HMath;

@SuppressWarnings("serial")
public class HGradientDecentMethod<T extends HXData>
  extends HMinSearcher<T>
{
	///////////////////////////////////////////////////////////////////////////////
	// Fields
	
	public int searchingTimes= 10000;
	/**
	 * Relative decrease (prev-curr)/|curr| below which an iteration counts toward convergence; an
	 * energy increase gives a negative quotient and also counts.
	 */
	public double convergentEnergyRatio= 1.0e-5;
	public int enoughConvergentTimes= 10;
	
	/**
	 * Multiplies each variable's delta for both the probe offset and the step size; a delta of 0.5
	 * gives 0.05.
	 */
	public double deltaAmplification= 0.1;
	
	/**
	 * GRADF_PARALLEL_TO_AXIS moves only the component with the largest absolute gradient by one
	 * scaled delta; UNIT_GRADF and AVERAGE_GRADF move every component by its normalized gradient
	 * times its scaled delta.
	 */
	public static enum DECENT_TYPE { GRADF_PARALLEL_TO_AXIS, UNIT_GRADF, AVERAGE_GRADF };
	public DECENT_TYPE decentMethod= DECENT_TYPE.UNIT_GRADF;
	
	private double[] gradF単位= null;
	private double[] gradF平均= null;
	private double 最急降下gradF= 0.0;
	private int 最急降下gradFのXDataIndex= -1;
	
	private int convergentTimes= 0;
	private int currSearchingTime= 0;
	
	///////////////////////////////////////////////////////////////////////////////
	// Constractors
	
	public HGradientDecentMethod()
	{
		super();
	}

	///////////////////////////////////////////////////////////////////////////////
	// Methods
	public void reset()
	{
		super.reset();
		gradF単位= null;
		gradF平均= null;
		最急降下gradFのXDataIndex= -1;
		最急降下gradF= 0.0;
		convergentTimes= 0;
		currSearchingTime= 0;
	}

	public int searchingTimes()
	{
		return searchingTimes;
	}
	
	public double start(HEnergyFunction<T> ef, HObjLine<T> xline)
	    throws HXDataDomainException, HOptSearcherException
	{
		printHeader();
		
		gradF単位= new double[xline.size()];
		gradF平均= new double[xline.size()];
		
		pushValuesToStacks( STK_OPT, xline);
		
		double currEnergy, prevEnergy= ENERGY_INFINITY;
		convergentTimes= 0;
		// One-element array that passes the iteration index to the energy function as its
		// argument; probe evaluations pass null instead.
		int i[]= new int[1];
		for ( int itr= 0; itr< searchingTimes; itr++) {
			i[0]= itr;
			currEnergy= checkMinEnergy( ef, xline, i);
			if ( convergent( prevEnergy, currEnergy))
				break;
			currSearchingTime= itr;
			
			calGradF( currEnergy, ef, xline);
			oneStepToMostGradientDirection( xline);
			
			printState( itr, prevEnergy, currEnergy);
			printXData( xline);
			
			prevEnergy= currEnergy;
		}
		
		// Restore the best point seen and copy it into STK_OPT, so both the variables and STK_OPT
		// end at the minimum.
		popValuesFromStacks( STK_MIN, xline);
		pushValuesToStacks( STK_OPT, xline);
		
		printFooter();
		// May come from a probe point in calGradF rather than from an iterate, since probes also
		// go through checkMinEnergy.
		return getMinEnergy();
	}
	
	/**
	 * prevEnergy receives the energy at the current point. Each valid variable is nudged up by its
	 * scaled delta, evaluated and restored, giving ratio (E'-E)/cdelta; for E=10, E'=10.2 and
	 * cdelta=0.05 the ratio is 4. Variables that are null, not variable or would pass their max
	 * get a zero gradient and are left out of validCount.
	 */
	private void calGradF(double prevEnergy, HEnergyFunction ef, HObjLine<T> xline)
	    throws HXDataDomainException
	{
		int index;
		HXData x;
		double val;
		double max, cdelta, ratio;
		double energy, savedVal, grad;
		
		int validCount= 0;
		double totalGrad単位= 0.0;
		double totalGrad平均= 0.0;
		
		最急降下gradF= 0.0;
		最急降下gradFのXDataIndex= -1;
		
		for ( index= 0; index< xline.size(); index++) {
			x= xline.get( index);
			if ( x == null || ! x.isValiable()) {
				gradF平均[index]= gradF単位[index]= 0.0;
				continue;
			}
			
			val= x.getValue();
			max= x.getMax();
			cdelta= convertDelta( x.getDelta());
			if ( val+ cdelta > max) {
				gradF平均[index]= gradF単位[index]= 0.0;
				continue;
			}
			savedVal= x.getValue();
			x.setValue( val+ cdelta);
			energy= checkMinEnergy( ef, xline, null);
			printNextEnergy( energy);
			x.setValue( savedVal);
			
			ratio= (energy- prevEnergy)/ cdelta;
			gradF平均[index]= gradF単位[index]= ratio;
			
			validCount ++;
			totalGrad単位+= HMath.mul( gradF単位[index]);
			totalGrad平均+= Math.abs( gradF平均[index]);
			
			// Strict comparison keeps the earlier index on ties; if every gradient is zero the
			// index stays -1 and the axis step does nothing.
			if ( Math.abs( ratio) > Math.abs( 最急降下gradF)) {
				最急降下gradF= ratio;
				最急降下gradFのXDataIndex= index; 
			}
		}
		
		// 単位ベクトル化と平均絶対勾配による正規化
		for ( index= 0; index< gradF単位.length; index++) {
			if ( totalGrad単位 > 0.0)
				gradF単位[index]/= Math.sqrt( totalGrad単位);
			// Divides by the mean absolute gradient over the probed variables: gradients 4 and -2
			// have mean 3 and become 1.33 and -0.67. validCount is nonzero whenever this sum is
			// positive.
			if ( totalGrad平均 > 0.0)
				gradF平均[index]/= totalGrad平均/ validCount;
		}
	}
	
	private void oneStepToMostGradientDirection(HObjLine<T> xline)
	    throws HXDataDomainException
	{
		if ( decentMethod == DECENT_TYPE.GRADF_PARALLEL_TO_AXIS)
			oneStepToMostGradientDirection軸並行( xline);
		else if ( decentMethod == DECENT_TYPE.UNIT_GRADF || decentMethod == DECENT_TYPE.AVERAGE_GRADF)
			oneStepToMostGradientDirection３６０度( xline);
	}
	
	private void oneStepToMostGradientDirection軸並行(HObjLine<T> xline)
	    throws HXDataDomainException
	{
		if ( 最急降下gradFのXDataIndex >=0) {
			HXData x= xline.get( 最急降下gradFのXDataIndex);
			double val= x.getValue();
			double cdelta= convertDelta( x.getDelta());
			// Steps against the sign of the steepest gradient by one scaled delta, clamped to the
			// variable's bounds by setNextValue.
			setNextValue( val- Math.signum( 最急降下gradF)* cdelta, x);
		}
	}
	
	private void oneStepToMostGradientDirection３６０度(HObjLine<T> xline)
	    throws HXDataDomainException
	{
		for ( int index= 0; index < xline.size(); index++) {
			HXData x= xline.get( index);
			if ( x == null || ! x.isValiable())
				continue;
			double val= x.getValue();
			double cdelta= convertDelta( x.getDelta());
			double targetGradF単位= gradF単位[index]* cdelta;
			double targetGradF平均= gradF平均[index]* cdelta;
			
			double nextVal= 0.0;
			if ( decentMethod == DECENT_TYPE.UNIT_GRADF)
				nextVal= val- targetGradF単位;
			else if ( decentMethod == DECENT_TYPE.GRADF_PARALLEL_TO_AXIS || decentMethod == DECENT_TYPE.AVERAGE_GRADF)
				nextVal= val- targetGradF平均;
			
			setNextValue( nextVal, x);
		}
	}
	
	private void setNextValue(double nextVal, HXData x)
	    throws HXDataDomainException
	{
		double min= x.getMin();
		double max= x.getMax();
		if ( min <= nextVal && nextVal <=max)
			x.setValue( nextVal);
		else if ( nextVal < min)
			x.setValue( min);
		else
			x.setValue( max);
	}
	
	private double convertDelta(double delta)
	{
		return delta* deltaAmplification;
	}
	
	/**
	 * The post-increment means the counter must already exceed enoughConvergentTimes, so with 10
	 * the search stops on the twelfth consecutive small change. A zero current energy makes the
	 * quotient infinite or NaN, which is not below the ratio and resets the counter.
	 */
	private boolean convergent(double prevEnergy, double currEnergy)
	{
		if ( (prevEnergy- currEnergy)/ Math.abs( currEnergy) < convergentEnergyRatio) {
			if ( convergentTimes++ > enoughConvergentTimes)
				return true;
		} else {
			convergentTimes= 0;
		}
		return false;
	}
	
	private void printHeader()
	{
		if ( monitoringLevel() >=1)
			println( ">>> Searching Started <<<");
	}
	
	private void printFooter()
	{
		if ( monitoringLevel() >=1)
			println( ">>> Searching Ended <<<");
	}
	
	private void printState(int itr, double prevE, double currE)
	{
		if ( monitoringLevel() >=2)
			println( itr+" th (prev, curr)=("+ prevE+", "+ currE+")");
	}
	
	/**
	 * Monitoring levels: 1 prints the header and footer, 2 the iteration energies, 3 the variable
	 * values, and 4 each probe energy.
	 */
	protected final void printXData(HObjLine<T> xline)
	{
		if ( monitoringLevel() >=3) {
			print( "x=");
			for ( int i= 0; i< xline.size(); i++) {
				HXData x= xline.get( i);
				if ( x == null || ! x.isValiable())
					continue;
				double val= x.getValue();
				print( " "+ val);
			}
			println( "");
		}
	}
	
	private void printNextEnergy(double energy)
	{
		if ( monitoringLevel() >=4)
			println( "next energy in calGradF() = "+ energy);
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Common Methods
	
	public String toString()
	{
		String lsep= HIOMacro.LSEP;
		StringBuffer strb= new StringBuffer( super.toString());
		strb.append( lsep+ "\t"+ "searchingTimes = "+ searchingTimes);
		strb.append( lsep+ "\t"+ "convergentEnergyRatio = "+ convergentEnergyRatio);
		strb.append( lsep+ "\t"+ "enoughConvergentTimes = "+ enoughConvergentTimes);
		strb.append( lsep+ "\t"+ "deltaAmplification = "+ deltaAmplification);
		strb.append( lsep+ "\t"+ "decentMethod = "+ decentMethod);
		return strb.toString();
	}
	
	public Object clone()
	    throws CloneNotSupportedException
	{
		return (HGradientDecentMethod<T>) super.clone();
	}
}
