package hpkg.tk.searcher;

/** 
 * One variable x of a search: value, range, delta and stacks of saved values.
 */
public interface HXData {

    /**
     * This default range bound is used in place of infinity, so unbounded variables are limited to
     * ±1e10.
     */
    public static double INFINITY = 1.0E+10;
    public static double DEFAULT_MIN_VALUE = -1.0*INFINITY;
    public static double DEFAULT_MAX_VALUE = INFINITY;
    public static double DEFAULT_DELTA = 0.001;

    /**
     * This margin is used by adjustValue so that a value pushed back into range lies strictly
     * inside min and max.
     */
    public static double EPS = 1.0E-10;
    
    
    /**
       Return value of this data x. <br/>
    */
    public double getValue();

    /**
       Set value of this data x. <br/>
    */
    public void setValue(double value) throws HXDataDomainException;

    /**
       Adjust value of this data x. <br/>
    */
    public double adjustValue(double value);

    /**
       Return true if set-able value. <br/>
    */
    public boolean checkValue(double value);

    /**
       Return true if set-able value. <br/>
    */
    public boolean checkValue();

    /** 
	最小点 
    */
    public double getMin();

    /**
       Return maximum value of this data x. <br/>
       @return : maximun value. <br/>
    */
    public double getMax();


    /**
     * This returns the step width of x. The Powell search scales its line vectors by it.
     */
    public double getDelta();

    /**
       Set minimum and maximum value. <br/>
       @param min : new minimun value. <br/>
       @param max: new maximun value. <br/>
       @param delta: new delta. <br/>
    */
    public void setMinMaxDelta(double min, double max, double delta) throws HInvalidDeltaException;

    /**
       Set delta value. <br/>
       @exception  HInvalidDeltaException : if delta value is not positive. <br/>
    */
    public void setDelta(double delta) throws HInvalidDeltaException;
	
    /**
       Confirm whether the data x is variable. <br/>
       @return : true if you can and have to set value. <br/>
    */
    public boolean isValiable();


    /**
       Set flag to state that the data x is variable or not. <br/>
       @param b_fix : new value of flag to set. <br/>
    */
    public void setValiable(boolean b_fix);


    /**
     * returns n-th substitute value. <br/> 
     * @return : return n-th substitute value. <br/>
     */
    public double getStack(int i);

    /**
     * returns stack size. <br/>
     * @return : size of stack. <br/>
     */
    public int stackSize();

    /**
     * set a substitute value on the n-th stack. <br/> 
     * @param value : new value to set. <br/>
     */
    public void setStack(int i, double value);

    /**
       clean stack value. <br/>
     */
    public void cleanStack();

    /**
     * Implementations are expected to give the copy its own stack values, so that searching on a
     * clone does not disturb the original's saved values.
     */
    public Object clone() throws CloneNotSupportedException;

}// end of class
