/*
 * Describes one bounded search variable: a value with min, max and step delta, and a valiable flag
 * telling searchers whether they may change it. It also holds an indexed stack of saved doubles
 * that searchers use as numbered slots.
 */
package hpkg.tk.optSearcher2;

import java.io.Serializable;

//	**********  HXData  **********

public interface HXData extends Serializable {
	public final static double  INFINITY = 10000000000.0, DEFAULT_MIN_VALUE = -INFINITY, DEFAULT_MAX_VALUE = INFINITY, DEFAULT_DELTA = 0.1;
	public final static double EPS = 0.0000000001;
	public double getValue();
	public void setValue(double x) throws HXDataDomainException;
	public double adjustValue(double x);
	public boolean checkValue(double x);
	public boolean checkValue();
	public double getMin();
	public double getMax();
	public double getDelta();
	public void setMinMaxDelta(double min, double max, double delta) throws HInvalidDeltaException;
	public void setDelta(double x) throws HInvalidDeltaException;
	public boolean isValiable();
	public void setValiable(boolean b);
	public double getStack(int i);
	public int stackSize();
	public void setStack(int i, double x);
	public void cleanStack();
	public Object clone() throws java.lang.CloneNotSupportedException;
}
