package hpkg.tk.searcher;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.mmatrix.HConstMVector;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HMVectorImpl;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.tk.Stdlib.HMath;

/**
   Powell's Method for minimization of the function <br/>
 * The following two iteration parameters have default values. <br/>
   iterationTimesPowell = 1000 <br/>
   convergentEnergyRatioPowell = 1.0e-10 <br/>
*/
public class HPowellMethod<T extends HXData> extends HMinSearcher<T> {

    // stack管理
    public static final int STK_P0 = 2;
    public static final int STK_PN = 3;
	
    public static final int STK_PLINMIN = 4;
    public static final int STK_PGOLDEN1 = 5;
    public static final int STK_PGOLDEN2 = 6;
    public static final int STK_PGOLDEN_A = 7;
    public static final int STK_PGOLDEN_B = 8;
    public static final int STK_PGOLDEN_C = 9;
    public static final int STK_PGOLDEN_D = 10;

    /**
       Iteration times for convergence. <br/>
       The default value is 1000. <br/>
    */
    public int iterationTimesPowell = 1000;

    public int iterationTimesGolden = 5;
	
    /**
       convergence ratio.
       The iteration stops if <br/>
       2 |E(k)-E(k+1)| < convRatio (|E(k)|+|E(k+1)|).. <br/>
       The default value is 1.0E-10. <br/>
    */
    public double convergentEnergyRatioPowell = 1.0e-10;
    public double convergentEnergyRatioGolden = 1.0e-10;
	
    public HPowellMethod() {
		
    }
	
    /**
       Reset the searcher to an initial state. <br/>
    */
    public void reset(){
	super.reset();
	u_cLV = null;
    }
	
    /**
       Return the number of searchingTimes maximum. <br/>
    */
    public int searchingTimes() {
	return iterationTimesPowell;
    }

    /**
       Starting point of the searching. <br/>
       Return the energy lowest of this searching. <br/>
       @param e_fnc : energy function, updating value x to minimize the energy function. <br/>
       @param line : optimizing mutil-dimentional functional line. <br/>
       @exception HXDataDomainException : for internal algolism problem. <br/>
       @exception HOptSearcherException : if illegal values happen in the process of searching, the illegal exception is thrown. <br/>
    */
    public double start(HEnergyFunction<T> e_fnc, HObjLine<T> line)
	throws HXDataDomainException, HOptSearcherException {

	try {
	    // Passing null leaves eveValType null for every energy evaluation in this search.
	    powell(line, e_fnc, null);
	} catch(CloneNotSupportedException e) {
	    throw new HExceptionWrapper(e);
	}
	
	// Stack 1 holds the values of the lowest point found so far; they are copied back into the
	// line and then saved again to stack 0.
	popValuesFromStacks(1, line); // restore the values of the minimum found
	pushValuesToStacks(0, line);
	return getMinEnergy();
    }

    
	
    ////////////////////////////////////////////////////////
    //                    private 
    ////////////////////////////////////////////////////////

  	
    private void powell(HObjLine<T> line, HEnergyFunction<T> enerFnc, Object eveValType) throws HXDataDomainException, CloneNotSupportedException {

	// one unit direction per variable
	HObjLine drctn = new HSimpleObjLine<T>();
	for(int i=0; i<line.size(); i++) {
	    HXData x = line.get(i);
	    if(x.isValiable()) {
		// Each direction is a full-length vector with a single 1.0 at the index of its variable,
		// so fixed variables get no direction.
		HMVectorImpl lineDir = new HMVectorImpl(line.size());
		lineDir.setValue(i, 1.0);
		drctn.set(i, lineDir);
	    }
	}

	double eExtra[] = { 0.0 }; // E(Pextra)
	
	double ercnrg[] = { 0.0 }; // energy after the latest line search
	HMVectorImpl dQ = new HMVectorImpl(line.size());

	double minEnerg1 = checkMinEnergy(enerFnc, line, eveValType);
	// Stack STK_P0 keeps the start point of the current Powell iteration, and each iteration
	// restores the line from it.
	HOptSearcher.pushValuesToStacks(STK_P0, line); // E(0)
	
	for(int step = 0; step < iterationTimesPowell; step++) {
	    HOptSearcher.popValuesFromStacks(STK_P0, line);
	    int t_max = 0; 
	    double MAX_ercnrg_dff = 0.0;
	    
	    // line search along each direction, remembering the one with the largest energy decrease
	    boolean firstDrct = true;
	    for(int k=0; k<drctn.size(); k++) {
		HMVector lineDir = (HMVector)drctn.get(k);
		if(lineDir != null) {
		   		   
		    // The first line search works out its starting energy itself, and later ones reuse the
		    // energy left by the previous search so the function is not evaluated again.
		    double ePrev = (firstDrct)? minEnerg1 : ercnrg[0];
		    ercnrg[0] = linmin(line, enerFnc, eveValType, lineDir, (firstDrct)? null : ercnrg);
		    firstDrct = false;
		    // get MAX_ercnrg_dff (the decrease along this direction alone)
		    if(ePrev - ercnrg[0] > MAX_ercnrg_dff) {
			MAX_ercnrg_dff = ePrev - ercnrg[0];
			t_max = k;
		    }
		}
	    }

	    // This is a relative test, e.g. with ratio 1e-10 the values 100.0 and 100.000000001 count
	    // as converged.
	    if(2.0 * Math.abs(minEnerg1 - ercnrg[0]) < convergentEnergyRatioPowell *
	       (Math.abs(minEnerg1) + Math.abs(ercnrg[0]))) {
		// The calculus satisfies the convergence demand 
		break;
	    }
	    
	    // extra step for e_pn ant dQ
	    HOptSearcher.pushValuesToStacks(STK_PN, line); // E(n)
	    // if the extrapolated point leaves the domain, skip the direction update
	    boolean bQokay = true;
	    for(int i = 0; i < line.size(); i++) {
		HXData x = line.get(i);
		if(x.isValiable()) {
		    // The extrapolated point is 2*Pn - P0, e.g. P0=1, Pn=3 gives 5.
		    double _x = 2.0 * x.getValue() - x.getStack(STK_P0);
		    // get transitive direction dQ
		    dQ.setValue(i, x.getValue() - x.getStack(STK_P0));
		    // STK_P0 now holds Pn, so a rejected extrapolation still restarts from the latest
		    // point.
		    x.setStack(STK_P0, x.getValue());
		    if(x.checkValue(_x)) {
			x.setValue(_x);
		    } else {
			bQokay = false;
		    }
		}
	    }
	    // If any variable would leave its range, the directions stay as they are and the next
	    // iteration starts from Pn.
	    if(!bQokay) {
		minEnerg1 = ercnrg[0];
		continue;
	    }
	    dQ.normalize();
			
	    eExtra[0] = checkMinEnergy(enerFnc, line, eveValType);
	    if(eExtra[0] < minEnerg1) {
		// Powell's test for replacing a direction: the new direction dQ is adopted only when t <
		// 0.
		double doubleDF = 2 * (minEnerg1 - 2.0 * ercnrg[0] + eExtra[0]);
		double t = doubleDF * HMath.mul(minEnerg1 - ercnrg[0] - MAX_ercnrg_dff)
		    - MAX_ercnrg_dff * HMath.mul(minEnerg1 - eExtra[0]);
		if(t < 0) {
		    HOptSearcher.popValuesFromStacks(STK_PN, line);
		    // The line search along dQ starts from Pn, which is restored from STK_PN.
		    minEnerg1 = linmin(line, enerFnc, eveValType, dQ, null);
		    // E(n+1)が新しくE(0)になる
		    pushValuesToStacks(STK_P0, line);
		    // replace the direction of largest decrease by the new one
		    drctn.set(t_max, drctn.get(drctn.size() - 1));
		    drctn.set(drctn.size() - 1, (HMVectorImpl)dQ.clone());
		} else {
		    minEnerg1 = ercnrg[0];
		}
	    } else {
		// E(Pextra) >= E(P0)
		minEnerg1 = ercnrg[0];
	    }
	}
    }
    
    //-------------------------------
    //     subroutine linmin
    //-------------------------------
    private final double linmin(HObjLine<T> line, HEnergyFunction<T> enerFnc, Object eveValType, HConstMVector u, double[] input_e_pn1_1) throws HXDataDomainException {

	// save current values
	pushValuesToStacks(STK_PLINMIN, line);

	// Calculate minEnerg1
	double minEnerg1 = 0;
	if(input_e_pn1_1 != null) {
	    minEnerg1 = input_e_pn1_1[0];
	} else {
	    minEnerg1 = checkMinEnergy(enerFnc, line, eveValType);
	}
	
	// lnvecterを算出する
	HMVector lnvtr = getLineVector(line, u);

	// try the positive direction first
	int dt = 1;
	// A step of +1 line vector is tried first. If it leaves the range, a step of -2 is tried from
	// that same unmoved point, which amounts to a single step backward.
	if(step(line, lnvtr, 1.0)) {
	    double hd1001 = checkMinEnergy(enerFnc, line, eveValType);
	    if(minEnerg1 > hd1001) {
		pushValuesToStacks(STK_PLINMIN, line);
		minEnerg1 = hd1001;
	    } else {
		popValuesFromStacks(STK_PLINMIN, line);
		// The line has been restored, so the following loop steps in the negative direction
		// starting from the original point.
		dt = -1;
	    }
	} else {
	    // aを負の増分方向に移動させる
	    if(step(line, lnvtr, -2.0)) {
		double hd0020 = checkMinEnergy(enerFnc, line, eveValType);
		if(minEnerg1 > hd0020) {
		    // 引き続き、同じ方向に試す
		    pushValuesToStacks(STK_PLINMIN, line);
		    minEnerg1 = hd0020;
		    dt = -1;
		} else {
		    popValuesFromStacks(STK_PLINMIN, line);
		    // golden
		    double gd_0020 = golden(line, minEnerg1, lnvtr, -1.0, enerFnc, eveValType, STK_PGOLDEN1);
		    popValuesFromStacks(STK_PGOLDEN1, line);
		    pushValuesToStacks(STK_PLINMIN, line);
		    return gd_0020;
		}
	    } else {
		// ln_vc方向ではstepできない
		return minEnerg1;
	    }
	}

	// keep stepping while the energy decreases
	while(step(line, lnvtr, dt)) {
	    double _evalArray = checkMinEnergy(enerFnc, line, eveValType);
	    if(minEnerg1 > _evalArray) {
		pushValuesToStacks(STK_PLINMIN, line);
		minEnerg1 = _evalArray;
	    } else {
		popValuesFromStacks(STK_PLINMIN, line);
		// refine the minimum by golden section on both sides
		double gd_01 = golden(line, minEnerg1, lnvtr, +1.0, enerFnc, eveValType, STK_PGOLDEN1);
		popValuesFromStacks(STK_PLINMIN, line);
		double gd_10 = golden(line, minEnerg1, lnvtr, -1.0, enerFnc, eveValType, STK_PGOLDEN2);
		// keep the lower of the two
		if(gd_01 < gd_10) {
		    popValuesFromStacks(STK_PGOLDEN1, line);
		    pushValuesToStacks(STK_PLINMIN, line);
		    minEnerg1 = gd_01;
		} else {
		    popValuesFromStacks(STK_PGOLDEN2, line);
		    pushValuesToStacks(STK_PLINMIN, line);			
		    minEnerg1 = gd_10;
		}
		break;
	    }
	}
	popValuesFromStacks(STK_PLINMIN, line);
	return minEnerg1;
    }// end of linmin
    

    // cached line vector reused by getLineVector()
    private HMVector u_cLV = null;
    /**
     * The returned vector is a shared cached instance, so the next call overwrites it and callers
     * must not keep it.
     */
    private HMVector getLineVector(HObjLine<T> line, HConstMVector u) {
	
	if(u_cLV == null) {
	    u_cLV = new HMVectorImpl(line.size());
	}
	// The scale is the dot product of u with the variables' deltas, e.g. a unit direction on a
	// variable with delta 0.001 gives a step of 0.001.
	double sum = 0.0; // line上のuの成分の大きさ
	for(int i=0; i<line.size(); i++) {
		HXData x = line.get(i);
		if(x.isValiable()) {
		    sum += u.getValue(i) * x.getDelta();
		}
	    }
	    
	// lnvecを算出する
	for(int i=0; i<line.size(); i++) {
	    HXData x = line.get(i);
	    if(x.isValiable()) {
		u_cLV.setValue(i, u.getValue(i) * sum);
	    }
	}
	return u_cLV;

    }

 
    // return false, without moving, if any x + ratio*lineVector is out of its minmax
    // otherwise move all variable x and return true
    private boolean step(HObjLine<T> line, HConstMVector lineVector, double ratio) throws HXDataDomainException {
	// The first pass checks all targets so that a failure leaves every value unchanged, and only
	// then does the second pass move them.
	for(int i = 0; i < line.size(); i++) {
	    HXData x = line.get(i);
	    if(x.isValiable()) {
		if(!x.checkValue(x.getValue() + ratio * lineVector.getValue(i))) {
		    // 範囲外にステップできない
		    return false;
		}
	    }
	} 
	// step  
	for(int i = 0; i < line.size(); i++) {
	    HXData x = line.get(i);
	    if(x.isValiable()) {
		x.setValue(x.getValue() + ratio * lineVector.getValue(i));
	    }
	}
	return true;
    }

 
    /**
       confirm minimum points so many times.
       
       @param aStop : energy at the current point. <br/>
       @param initialDirection : direction of this line searching. <br/>
       @param signe : signed step ratio along the direction. <br/>
       @param enerFnc : energy function, updating value x to minimize the energy function. <br/>
       @param eveValType : any type which enerFnc(_x,eveValType) need. <br/>
       @param fStack : freeStack number to copy result. <br/>
       @exception HXDataDomainException : thown via step(). <br/>
    */
    private final double golden(HObjLine<T> line, double aStop, HConstMVector initialDirection, double signe,
				HEnergyFunction<T> enerFnc, Object eveValType, int fStack)
	throws HXDataDomainException {

	// When golden iterations are disabled, the current point is stored in fStack as the result
	// without any search.
	if(iterationTimesGolden <= 0) {
	    pushValuesToStacks(fStack, line);
	    return aStop;
	}
		
	return goldenReal(line, aStop, initialDirection, signe, enerFnc, eveValType, fStack);
		
    }
	
    /** 黄金分割について */
    private final double goldenReal(HObjLine<T> line, double aStop, HConstMVector initialDirection, double signe,
				    HEnergyFunction<T> enerFnc, Object eveValType, int fStack)
	throws HXDataDomainException {
	// r is about 0.382, the golden-section fraction.
	final double r = (3.0 - Math.sqrt(5.0))/2.0;
	// starting point A
	pushValuesToStacks(STK_PGOLDEN_A, line);
		
	double gd_23_0 = aStop;
	if(step(line, initialDirection, signe)) {
	    // end point B
	    pushValuesToStacks(STK_PGOLDEN_B, line);
	    gd_23_0 = checkMinEnergy(enerFnc, line, eveValType);
	} else {
	    pushValuesToStacks(fStack, line);
	    return aStop;
	}
		
	// inner point C
	double signe1 = -signe * (1 - r);
	step(line, initialDirection, signe1);
	pushValuesToStacks(STK_PGOLDEN_C, line);

	double gd_01 = checkMinEnergy(enerFnc, line, eveValType);
	// inner point D
	double signe2 = signe * (1 - 2 * r);
	step(line, initialDirection, signe2);
	pushValuesToStacks(STK_PGOLDEN_D, line);
	
	double gd_23_1 = checkMinEnergy(enerFnc, line, eveValType);

	// minimum at an end point
	if((aStop < gd_01) && (aStop < gd_23_1)) {
	    if(gd_23_0 < aStop) {
		popValuesFromStacks(STK_PGOLDEN_B, line);
		pushValuesToStacks(fStack, line);
		return gd_23_0;			
	    } else {
		popValuesFromStacks(STK_PGOLDEN_A, line);
		pushValuesToStacks(fStack, line);
		return aStop;
	    }
	} else if((gd_23_0 < gd_01) && (gd_23_0 < gd_23_1)) {
		
	    if(aStop < gd_23_0) {
		popValuesFromStacks(STK_PGOLDEN_A, line);
		pushValuesToStacks(fStack, line);
		return aStop;
	    } else {
		popValuesFromStacks(STK_PGOLDEN_B, line);
		pushValuesToStacks(fStack, line);
		return gd_23_0;			
	    }
		
	}
		
	// minimum inside: narrow the interval around the inner points C and D
	for(int i = 0; i < iterationTimesGolden; i++) {
	    if(2 * Math.abs(gd_01 - gd_23_1) < convergentEnergyRatioGolden * (Math.abs(gd_01)  + Math.abs(gd_23_1))) {
		// 充分な値が出たのでこれまでの最小点の値とする
		break;
	    }
			
	    if(gd_01 > gd_23_1) {
		// C becomes the new start point, D the new C
		popValuesFromStacks(STK_PGOLDEN_C, line);
		pushValuesToStacks(STK_PGOLDEN_A, line);
				
		gd_01 = gd_23_1;
		popValuesFromStacks(STK_PGOLDEN_D, line);
		pushValuesToStacks(STK_PGOLDEN_C, line);
				
		// The interval shrinks by a factor of (1-r) each round. A moves to the old C, and the new
		// D is placed at (1-r) of the new span.
		signe = signe * (1 - r);
		popValuesFromStacks(STK_PGOLDEN_A, line);
		signe1 = signe * (1 - r);
		step(line, initialDirection, signe1);
		pushValuesToStacks(STK_PGOLDEN_D, line);
		gd_23_1 = checkMinEnergy(enerFnc, line, eveValType);
	    } else {
		// D becomes the new end point, C the new D
		popValuesFromStacks(STK_PGOLDEN_D, line);
		pushValuesToStacks(STK_PGOLDEN_B, line);
		popValuesFromStacks(STK_PGOLDEN_C, line);
		pushValuesToStacks(STK_PGOLDEN_D, line);
		gd_23_1 = gd_01;
				
		// B moves to the old D, and the new C is placed at r of the new span measured from A.
		signe = signe * (1 - r);
		popValuesFromStacks(STK_PGOLDEN_A, line);
		signe2 = signe * r;
		step(line, initialDirection, signe2);
				
		pushValuesToStacks(STK_PGOLDEN_C, line);
		gd_01 = checkMinEnergy(enerFnc, line, eveValType);
	    }
	} // for(untill maxIter)
		
	// The result is always point C, and its energy is gd_01.
	popValuesFromStacks(STK_PGOLDEN_C, line);
	pushValuesToStacks(fStack, line);
	return gd_01;
    }
	
    /**
       Return formated information of this. <br/>
       @return : the information. <br/>
    */
    public String toString() {

	String lnSparator = HIOMacro.LSEP;
	StringBuffer buf = new StringBuffer( super.toString());

	buf.append(lnSparator + '\t' + "iterationTimesPowell = " + iterationTimesPowell);
	buf.append(lnSparator + '\t' + "iterationTimesGolden = " + iterationTimesGolden);
		
	buf.append(lnSparator + '\t' + "convergentEnergyRatioPowell = " + convergentEnergyRatioPowell);
	buf.append(lnSparator + '\t' + "convergentEnergyRatioGolden = " + convergentEnergyRatioGolden);
		
	return buf.toString();
    }
	
    /** 
	Return new object cloned from this. <br/>
    */
    public Object clone() throws CloneNotSupportedException {
	// Only the superclass clone runs, so the cached line vector u_cLV is shared with the copy.
	HPowellMethod<T> obj = (HPowellMethod<T>)super.clone();
	return obj;
    }
	
}// end of class Powell
