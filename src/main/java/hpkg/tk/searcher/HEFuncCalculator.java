/*
 * Evaluates the energy once at the current values without moving them, so it fills the searcher
 * role while only measuring. The values are pushed to STK_MIN first, so that slot holds the
 * current point even when checkMinEnergy finds no new minimum.
 */
package hpkg.tk.searcher;

import hpkg.fund.oline3.HObjLine;

@SuppressWarnings("serial")
public class HEFuncCalculator<T extends HXData>
  extends HMinSearcher<T>
{
	///////////////////////////////////////////////////////////////////////////////
	// Constractors
	
	public HEFuncCalculator()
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
		return 0;
	}
	
	public double start(HEnergyFunction<T> ef, HObjLine<T> xline)
	    throws HXDataDomainException, HOptSearcherException
	{
		pushValuesToStacks( STK_MIN, xline);
		return checkMinEnergy( ef, xline, null);
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Common Methods
	
	public String toString()
	{
		StringBuffer strb= new StringBuffer( super.toString());
		return strb.toString();
	}
}
