/*
 * Exhaustive grid search: every valid variable starts at its minimum, and the variables are
 * stepped like an odometer by their deltas until all have wrapped, with the energy evaluated at
 * each grid point. checkMinEnergy snapshots the best point into STK_MIN, and the final pop
 * restores it into xline.
 */
package hpkg.tk.searcher;

import hpkg.fund.oline3.HObjLine;

@SuppressWarnings("serial")
public class HAllSearchMethod<T extends HXData>
  extends HMinSearcher<T>
{
	///////////////////////////////////////////////////////////////////////////////
	// Constractors
	
	public HAllSearchMethod()
	{
		super();
	}

	///////////////////////////////////////////////////////////////////////////////
	// Methods
	public void reset()
	{
		super.reset();
	}

	public int searchingTimes()
	{
		return -1;
	}
	
	public double start(HEnergyFunction<T> ef, HObjLine<T> xline)
	    throws HXDataDomainException, HOptSearcherException
	{
		printHeader();
		// Snapshot the starting values so STK_MIN holds something for the final pop even if no
		// evaluation beats the remembered minimum.
		pushValuesToStacks(STK_MIN, xline);
		
		for ( int i= 0; i < xline.size(); i++) {
			HXData x= xline.get( i);
			if ( x.isValiable())
				x.setValue( x.getMin());
		}
		
		int xindex= 0;
		while ( true) {
			checkMinEnergy( ef, xline, null);
			// Example with x0 in [0,1] step 0.5 and x1 in [0,1] step 1: (0,0), (0.5,0), (1,0),
			// (0,1), (0.5,1) and (1,1) are evaluated, then both wrap to 0 and updateXs returns -1,
			// so there are six evaluations.
			if ( (xindex= updateXs( xline, 0)) < 0)
				break;
		}
		
		popValuesFromStacks( STK_MIN, xline);
		printFooter();
		// Re-evaluates the restored best point so the returned energy matches the values left in
		// xline.
		return checkMinEnergy( ef, xline, null);
	}
	
	/**
	 * Adds delta to the first valid variable at or after index; past its max it resets to min and
	 * carries into the next one, returning -1 once the carry runs off the end.
	 */
	private final int updateXs(HObjLine<T> xline, int index)
	    throws HXDataDomainException
	{
		if ( index >=xline.size())
			return -1;
		HXData x= xline.get( index);
		if ( ! x.isValiable())
			return updateXs( xline, index+1);
		
		double val= x.getValue()+ x.getDelta();
		if ( val <= x.getMax()) {
			x.setValue( val);
			return index;
		} else {
			x.setValue( x.getMin());
			return updateXs( xline, index+1);
		}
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
	
	///////////////////////////////////////////////////////////////////////////////
	// Common Methods
	
	public String toString()
	{
		StringBuffer strb= new StringBuffer( super.toString());
		return strb.toString();
	}
	public Object clone()
	    throws CloneNotSupportedException
	{
		return super.clone();
	}
}
