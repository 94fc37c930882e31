/*
 * Abstract base for searchers whose start runs over a line of HXData values against an energy
 * function. Each HXData carries numbered stack slots; the static helpers copy every valid entry's
 * value into a slot, copy a slot back into the value, or clear the slots, and they skip null and
 * non-variable entries. Subclasses use these slots to save and restore candidate points. Output
 * goes through print and println, which stay silent at monitoring level 0.
 */
package hpkg.tk.searcher;

import hpkg.fund.debug.HDebug;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.oline3.HObjLine;

@SuppressWarnings("serial")
public abstract class HOptSearcher<T extends HXData>
{
	///////////////////////////////////////////////////////////////////////////////
	// Constants
	
	public static final int STK_OPT= 0;
	
	///////////////////////////////////////////////////////////////////////////////
	// Fields
	
	private int _monitoringLevel= 0;
	
	///////////////////////////////////////////////////////////////////////////////
	// Constractors
	
	public HOptSearcher()
	{
		super();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Methods
	
	public abstract double start(HEnergyFunction<T> ef, HObjLine<T> xline)
	    throws HXDataDomainException, HOptSearcherException;
	
	public abstract void reset();
	
	public abstract int searchingTimes();
	
	public static final <T extends HXData> void pushValuesToStacks(int stack, HObjLine<T> xline)
	    throws HXDataDomainException
	{
		for ( int i= 0; i< xline.size(); i++) {
			HXData x= xline.get( i);
			if ( x == null || ! x.isValiable())
				continue;
			x.setStack( stack, x.getValue());
		}
	}
	
	public static final <T extends HXData> void popValuesFromStacks(int stack, HObjLine<T> xline)
	    throws HXDataDomainException
	{
		for ( int i= 0; i< xline.size(); i++) {
			HXData x= xline.get( i);
			if ( x == null || ! x.isValiable())
				continue;
			x.setValue( x.getStack( stack));
		}
	}
	
	public static final <T extends HXData> void cleanStacks(HObjLine<T> xline)
	{
		for ( int i= 0; i < xline.size(); i++) {
			HXData x= xline.get( i);
			if ( x == null || ! x.isValiable())
				continue;
			x.cleanStack();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////
	
	public void setMonitoringLevel(int l)
	{
		_monitoringLevel= l;
	}
	
	protected final int monitoringLevel()
	{
		return _monitoringLevel;
	}
	
	protected final void print(String msg)
	{
		if ( monitoringLevel() > 0)
			HDebug.print( msg);
	}
	
	/**
	 * Appends HIOMacro.LSEP and then goes through print, so it follows the same monitoring-level
	 * check.
	 */
	protected final void println(String msg)
	{
		print( msg+ HIOMacro.LSEP);
	}

	///////////////////////////////////////////////////////////////////////////////
	// Common Methods
	
	public String toString()
	{
		StringBuffer strb= new StringBuffer( super.toString());
		strb.append( HIOMacro.LSEP+ "\t"+ "monitor-level = "+ _monitoringLevel);
		return strb.toString();
	}
	
	public Object clone()
	    throws CloneNotSupportedException
	{
		return super.clone();
	}
}
