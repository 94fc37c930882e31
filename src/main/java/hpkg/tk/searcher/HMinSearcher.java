/*
 * Adds minimum tracking to the searcher base: checkMinEnergy evaluates the energy and, when it is
 * strictly below the best so far, records it and snapshots the variables into STK_MIN. reset sets
 * the best back to ENERGY_INFINITY without touching the stacks; subclass resets call it.
 */
package hpkg.tk.searcher;

import hpkg.fund.io.HIOMacro;
import hpkg.fund.oline3.HObjLine;

@SuppressWarnings("serial")
public abstract class HMinSearcher<T extends HXData>
  extends HOptSearcher<T>
{
	///////////////////////////////////////////////////////////////////////////////
	// Constants
	
	public static final double ENERGY_INFINITY= 1.0e+100;
	public static final int STK_MIN= 1;
	
	///////////////////////////////////////////////////////////////////////////////
	// Fields
	
	private double _minEnergy= ENERGY_INFINITY;
	
	///////////////////////////////////////////////////////////////////////////////
	// Methods
	
	public void reset()
	{
		_minEnergy= ENERGY_INFINITY;
	}
	
	public double getMinEnergy()
	{
		return _minEnergy;
	}
	
	protected double checkMinEnergy(HEnergyFunction ef, HObjLine<T> xline, Object arg) 
	    throws HXDataDomainException
	{
		double energy= ef.efunc( xline, arg);
		// Strict less-than keeps the first point found on ties.
		if ( energy < _minEnergy) {
			_minEnergy= energy;
			pushValuesToStacks( STK_MIN, xline);
		}
		return energy;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Common Methods

	public String toString()
	{
		StringBuffer strb= new StringBuffer( super.toString());
		strb.append( HIOMacro.LSEP+ "\t"+ "min-energy = "+ _minEnergy); 
		return strb.toString();
	}
	
	public Object clone()
	    throws CloneNotSupportedException
	{
		return (HMinSearcher<T>) super.clone();
	}
}
