/*
 * Stores one search variable: its value, its bounds, a positive delta, a valiable flag, and a
 * growable stack array whose used size is tracked separately. setValue enforces both the flag and
 * the inclusive bounds. setStack grows the array so that any slot index can be written.
 */
package hpkg.tk.optSearcher2;

import hpkg.fund.io.HIOMacro;

import java.text.DecimalFormat;
import java.util.List;

//	**********  HXDataImpl  **********

public class HXDataImpl implements HXData, Cloneable {
	/**
	 * Spare slots added on growth: writing index i yields an array of length i+2.
	 */
	public final static int STACK_SIZE_INC = 1;
	private double _xValue = 0.0;
	private double _xMin = HXData.DEFAULT_MIN_VALUE, _xMax = HXData.DEFAULT_MAX_VALUE, _xDelta = HXData.DEFAULT_DELTA;
	private boolean _isValiable = true;
	private double[] _stacks = null;
	/**
	 * Used slot count, which can be less than _stacks.length.
	 */
	private int _stackSize = 0;
	/**
	 * Has no stack array yet, so getStack throws NullPointerException until setStack or
	 * setStackArray supplies one.
	 */
	public HXDataImpl() {super();}
	public HXDataImpl(double xValue) { super(); this._xValue = xValue;}
	/**
	 * Allocates stackSize zeroed slots, all counted as used.
	 */
	public HXDataImpl(double xValue, double xMin, double xMax, double xDelta, boolean isValiable, int stackSize) {
		super(); 
		this._xValue = xValue;
		this._xMin = xMin; this._xMax = xMax; this._xDelta = xDelta;
		this._isValiable = isValiable;
		this._stackSize = stackSize;
		this._stacks = new double[stackSize];
	}
	public HXDataImpl(double xValue, double xMin, double xMax, double xDelta, boolean isValiable) {
		this(xValue, xMin, xMax, xDelta, isValiable, 0);
	}
	public HXDataImpl(double xValue, double xMin, double xMax, double xDelta) {
		this(xValue, xMin, xMax, xDelta, true);
	}
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		DecimalFormat df = new DecimalFormat("#####.##");
		sb.append(HIOMacro.LSEP + "\tx= " + _xValue + " in " + _xMin  + " " + _xMax);
		sb.append(HIOMacro.LSEP + "\tdelta= " + _xDelta);
		if (_isValiable) sb.append(HIOMacro.LSEP + "\tisValiable");
		else sb.append(HIOMacro.LSEP + "\tisFixed");
		if (_stacks != null) {
			sb.append(HIOMacro.LSEP + "\tstacks= " + _stackSize);
			for (int i = 0; i < _stackSize; i++) sb.append(" " + _stacks[i]);
		}
		return sb.toString();
	}
	public double getValue() { return _xValue; }
	/**
	 * Bounds are inclusive, so min and max themselves pass.
	 */
	public boolean checkValue(double x) {
		if (x < _xMin || _xMax < x) return false;
		return true;
	}
	public boolean checkValue() {
		return checkValue(_xValue);
	}
	public void setValue(double x) throws HXDataDomainException {
		if (!_isValiable) throw new HXDataDomainException("not valiable : " + this);
		if (!checkValue(x)) throw new HXDataDomainException("" + x + " is not in " + _xMin + ", " + _xMax);
		this._xValue = x; 
	}
	/**
	 * Skips the bound check but still refuses fixed data.
	 */
	public void setUncheckedValue(double x) throws HXDataDomainException {
		if (!_isValiable) throw new HXDataDomainException("not valiable : " + this);
		this._xValue = x; 
	}
	/**
	 * Bounds are assigned before delta is validated, so a rejected delta still leaves the new
	 * bounds.
	 */
	public void setMinMaxDelta(double min, double max, double delta) throws HInvalidDeltaException {
		_xMin = min; _xMax = max; setDelta(delta);
	}
	/**
	 * Zero, negative and NaN deltas are rejected.
	 */
	public void setDelta(double delta) throws HInvalidDeltaException { 
		if (delta > 0) _xDelta = delta;
		else throw new HInvalidDeltaException("delta = " + delta);
	}
	public double getMax() { return _xMax; }
	public double getMin() { return _xMin; }
	public double getDelta() { return _xDelta; }
	public boolean isValiable() { return _isValiable; }
	public void setValiable(boolean isValiable) { this._isValiable = isValiable; }
	/**
	 * Moves an out-of-range value EPS inside the bound, e.g. min 0 and x -3 give 1e-10;
	 * accommodateValue clamps exactly onto the bound.
	 */
	public double adjustValue(double x) {
		if (x < getMin()) return getMin() + EPS;
		else if (x > getMax()) return getMax() - EPS;
		return x;
	}
	/**
	 * The copy gets its own array, of length _stackSize, holding only the used slots; a datum
	 * without an array is copied with a zero-length one, not null.
	 */
	public Object clone() throws java.lang.CloneNotSupportedException {
		HXDataImpl data = (HXDataImpl)super.clone();
		data._xValue = this._xValue;
		data._xMin = this._xMin; data._xMax = this._xMax; data._xDelta = this._xDelta;
		data._isValiable = this._isValiable;
		data._stackSize = this._stackSize;
		data._stacks = new double[this._stackSize];
		if (this._stacks != null) System.arraycopy(this._stacks, 0, data._stacks, 0, this._stackSize);
		return data;
	}

	/**
	 * Not limited by _stackSize: any index inside the array is returned.
	 */
	public double getStack(int i) { return this._stacks[i]; }
	public int stackSize() { return this._stackSize;}
	/**
	 * On a datum without an array, setStack(3, x) allocates length 5 and sets the size to 4.
	 */
	public void setStack(int i, double x) {
		expandStackArray(i);
		// Writing slot i grows the size to i+1 at least; higher slots stay, e.g. writing 2 after 5
		// keeps size 6.
		this._stacks[i] = x; this._stackSize = Math.max(this._stackSize, i + 1);
	}
	/**
	 * Returns the internal array itself, so writes through it change this datum.
	 */
	public double[] getStackArray() {return this._stacks;}
	/**
	 * Adopts the given array and counts every entry as used.
	 */
	public void setStackArray(double[] array) {
		if (array != null) {this._stackSize = array.length; this._stacks = array;}
		else {this._stackSize = 0; this._stacks = null;}
	}
	/**
	 * Grows only when index i is beyond the array, copying the used slots.
	 */
	private final void expandStackArray(int i) {	// i は要素数ではなくインデックス
		if (_stacks == null || _stacks.length <= i) {			
			double[] temp = new double[i + 1 + STACK_SIZE_INC];
			if (this._stackSize > 0) System.arraycopy(_stacks, 0, temp, 0, this._stackSize);
			this._stacks = temp;
		}
	} 
	/**
	 * Drops the array; the next setStack allocates a new one.
	 */
	public void cleanStack() { _stacks = null; _stackSize = 0;}
//	utils
	public double accommodateValue(double x) {
		if (x < this.getMin()) return getMin();
		else if (this.getMax() < x) return getMax();
		else return x;
	}
	/**
	 * Each element must be an HXData, or the cast throws ClassCastException.
	 */
	public static double[] toArray(List dataList) { 
		int size = dataList.size();
		double[] array = new double[size];
		for (int i = 0; i < size; i++) array[i] = ((HXData)dataList.get(i)).getValue();
		return array;
	}
}
