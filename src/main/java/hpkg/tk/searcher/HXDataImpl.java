package hpkg.tk.searcher;

import hpkg.fund.io.HIOMacro;

import java.text.DecimalFormat;

/** 
 * One variable x of a search: value, range, delta and stacks of saved values.
 */
public class HXDataImpl implements HXData, Cloneable {

    public static final int STACK_SIZE_INC = 1;
    
    public HXDataImpl() {
    }

    public HXDataImpl(double val) {
	_xValue = val;
    }
	
    /**
       Constructor. <br/>
    */
    public HXDataImpl(double val, double min, double max, double delta, boolean valiable, int stackSize) {
	_xValue = val;
	_xMin = min;
	_xMax = max;
	_xDelta = delta;
	_isValiable = valiable;
	_stackSize = stackSize;
	// Later reads or writes at indexes beyond stackSize extend the stack on demand.
	_stacks = new double[stackSize];
    }

    /**
       Constructor. <br/>
    */
    public HXDataImpl(double val, double min, double max, double delta, boolean valiable) {
	this(val, min, max, delta, valiable, 1);
    }


    /**
       Constructor. <br/>
       x is variable. <br/>
       @param val : X. <br/> 
       @param min : minimum limit of x. <br/> 
       @param max : maximum limit of x. <br/> 
       @param delta : delta of x. <br/> 
    */
    public HXDataImpl(double val, double min, double max, double delta) {
	this(val, min, max, delta, true);
    }

    /** 
	Constructor. <br/> 
	delta は (max-min)/1000 とする。 <br/>
    */
    public HXDataImpl(double val, double min, double max) {
	// For example, min 0 and max 10 give delta 0.01. If min equals max, delta is 0, which setDelta
	// would reject but this constructor does not check.
	this(val, min, max, (max-min)/1000.0, true);
    }
	

    ///////////////////////////////////
    //        system
	

    /**
       Return formated information of this. <br/>
       @return : the information. <br/>
    */
    public String toString() {

	String lnSep = HIOMacro.LSEP;

	StringBuffer buf = new StringBuffer( super.toString());
			
	DecimalFormat fmt = new DecimalFormat( "#####.##");

	buf.append(lnSep + '\t' + "x= "+_xValue + " in " + _xMin + " " + _xMax);

	buf.append(lnSep + '\t' + "delta= "+_xDelta);
		
	if(_isValiable) {
	    buf.append(lnSep + '\t' + "isValiable");
	} else {
	    buf.append(lnSep + '\t' +"isFixed");
	}
		
	if(_stacks != null) {
	    buf.append(lnSep + '\t' + "stacks= "+_stackSize);
	    for(int i=0; i<_stackSize; i++) {
		buf.append(" "+_stacks[i]);
	    }
	}

	return buf.toString();

    }

    /**
       Return value of this data x. <br/>
       @return value of x. <br/>
    */
    public double getValue() {
	return _xValue;
    }

    /**
       Return true if set-able value. <br/>
    */
    public boolean checkValue(double valtoSet) {
	// Both ends of the range are inclusive, and a NaN value passes this check.
	if((valtoSet < _xMin) || (_xMax < valtoSet)) {
	    return false;
	} else {
	    return true;
	}
    }

    /** 
	Check the current value against the [min,max] range of this data x. <br/>
	@return true if x is valid. <br/> 
    */
    public boolean checkValue() {
	return checkValue(_xValue);
    }
    
    /**
       Set value of this data x. <br/>
       @param valtoSet : new value of x. <br/>
    */
    public void setValue(double valtoSet) throws HXDataDomainException {
	if( !_isValiable) {
	    throw new HXDataDomainException( "not valiable : " + this);
	}
	if( ! checkValue( valtoSet)) {
	    throw new HXDataDomainException( ( valtoSet + " is not in " + _xMin + ", " + _xMax));
	}
	_xValue = valtoSet;
    }

    /**
     * This setter skips the range check, so a value outside [min,max] can be stored here.
     */
    public void setUncheckedValue(double valtoSet) throws HXDataDomainException {
	if( !_isValiable) {
	    throw new HXDataDomainException( "not valiable : " + this);
	}
	_xValue = valtoSet;
    }
    
    /**
       Set minimum and maximum value. <br/>
       @param min : new minimun value. <br/>
       @param max : new maximun value. <br/>
    */
    public void setMinMaxDelta( double min, double max, double deltaX) throws HInvalidDeltaException {
	_xMin = min;
	_xMax = max;
	setDelta( deltaX);
    }
	
    /**
       Set delta value. <br/>
       @exception HInvalidDeltaException : if delta value is not positive. <br/>
    */
    public void setDelta( double deltaX) throws HInvalidDeltaException {
	if( deltaX > 0.0) {
	    _xDelta = deltaX;
	} else {
	    throw new HInvalidDeltaException( "delta = " + deltaX);
	}
    }
	
    public double getMax() {
	return _xMax;
    }

    public double getMin() {
	return _xMin;
    }

    public double getDelta() {
	return _xDelta;
    }

    public boolean isValiable() {
	return _isValiable;
    }

    public void setValiable( boolean validiable) {
	_isValiable = validiable;
    }

    /** 
	Adjust X value a little in order to insert in the region. <br/>
	@return adjusted value. <br/>
    */
    public double adjustValue(double x) {
	// The result is moved EPS inside the range rather than onto the bound.
	if( x < getMin()) {
	    return  (getMin() + ( EPS));
	} else if( x > getMax()) {
	    return (getMax() - ( EPS));
	}
	return x;
    }

    /**
       Clamp the value to the [min,max] range. <br/>
    */
    public double accommodateValue(double x) {
	if( x < getMin()) {
	    return  (getMin());
	} else if( getMax() < x) {
	    return (getMax());
	}
	return x;
    }



    /**
     * returns cloned object of this. <br/>
     * @return : cloned object. <br/>
     */
    public Object clone() throws CloneNotSupportedException {
	HXDataImpl newObj = (HXDataImpl)super.clone();
	newObj._xValue = _xValue;
	newObj._xMin = _xMin;
	newObj._xMax = _xMax;
	newObj._xDelta = _xDelta;
	newObj._isValiable = _isValiable;
	newObj._stackSize = _stackSize;
	// The copy gets its own array so that its stacks are independent of this object's.
	newObj._stacks = new double[_stackSize];
	if(_stackSize > 0) {
	    System.arraycopy(_stacks, 0, newObj._stacks, 0, _stackSize);
	}
	return newObj;
    }

    public int stackSize() {
	return _stackSize;
    }
    
    public double getStack(int i) { 
	// Reading an index that was never written grows the stack and returns 0.0.
	extendStack(i);
	return _stacks[i];
    }

    public void setStack(int i, double value) {
	extendStack(i);
	_stacks[i] = value;
    }
    
    private void extendStack(int i) {
	if((_stacks == null) || (_stacks.length <= i)) {
	    // The array grows to exactly i+1 slots, and values already stored are copied over.
	    double _cp[] = new double[i+STACK_SIZE_INC];
	    // 必ずコピーとする
	    if(_stackSize > 0) {
		System.arraycopy(_stacks, 0, _cp, 0, _stackSize);
	    }
	    _stacks = _cp;
	    _stackSize = i + STACK_SIZE_INC;
	}
    }

    /**
     * After this, any getStack or setStack call recreates the array.
     */
    public void cleanStack() {
	_stacks = null;
	_stackSize = 0;
    }

    ///////////////////////////////////
    //             data


    /**
     * saved values, indexed by stack number <br/>
     */
    private double _stacks[] = null;
    private int _stackSize = 0;

    /** data x value */
    private double _xValue = 0.0;
    /**  最小点 */
    private double _xMin = DEFAULT_MIN_VALUE;
    /**  最大点 */
    private double _xMax = DEFAULT_MAX_VALUE;
    /**  step width of x. */
    private double _xDelta = DEFAULT_DELTA;
    /** is x valid, mutable .. */
    private boolean _isValiable = true;
    
}// end of class
