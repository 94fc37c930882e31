/*
 * Stores one coordinate: its value, an inclusive [min, max] range, a step size delta, a flag
 * telling whether it may be changed, and a growable array of saved values addressed by slot.
 * setValue refuses fixed coordinates and out-of-range values, while checkValue only tests the
 * range. setStack grows the array through the static setStackPrivate, which passes the new size
 * back in the static field _stackSizeNew, and setStack reads that field right after the call.
 */
package hpkg.tk.optSearcher;

import hpkg.fund.item10.HComment;
import hpkg.fund.item10.HInvalidItemFormatException;
import hpkg.fund.item10.HItemTokenizer;

import java.text.DecimalFormat;

/** デフォルトのxDataの実装クラス.
 * @see HXData
 */
public class HXDataImpl extends HComment implements HXData {

  /**
   * Stack length used by the constructors that take no stack size, so such objects start with one
   * slot.
   */
  public static final int STACK_SIZE_INC = 1;

  /** このxDataに設定されているX座標値.
	 */
  private double _xValue = 0.0;
  
  /** このxDataに設定されているX座標値の最小値.
	 * X座標の有効領域の下限.
	 * @see #_xValue
	 */
  private double _xMin = DEFAULT_MIN_VALUE;
  
  /** このxDataに設定されているX座標値の最大値.
	 * @see #_xMin
	 */
  private double _xMax = DEFAULT_MAX_VALUE;
  
  /** このxDataに設定されているX座標値の移動範囲値.
	 * @see #_xMin
	 * @see #_xMax
	 */
  private double _xDelta = DEFAULT_DELTA;
  
  /** このxDataのX座標値が評価可能かどうかのBoolean値.
	 */
  private boolean _isValiable = true;

  /** このxDataの値を保存しておくstack.
	 */
  private double [] _stacks = null;
  
  /* このxDataに関するstackの大きさを記憶しておく. */
  private int _stackSize = 0;

  /**
   * Leaves the stack unallocated; the first setStack creates it.
   */
  public HXDataImpl() {
    super();
  }

  public HXDataImpl(double x) {
    super();
    _xValue = x;
  }

  /**
   * The stack starts as stackSize zeros; delta is stored as given, without the positivity check of
   * setDelta.
   */
  public HXDataImpl(double x, double min, double max, double delta, boolean isValiable, int stackSize) {
    super();
    _xValue = x;
    _xMin = min;
    _xMax = max;
    _xDelta = delta;
    _isValiable = isValiable;
    _stackSize = stackSize;
    _stacks = new double[_stackSize];
  }

  public HXDataImpl(double x, double min, double max, double delta, boolean isValiable) {
    this(x, min, max, delta, isValiable, STACK_SIZE_INC);
  }

  public HXDataImpl(double x, double min, double max, double delta) {
     this(x, min, max, delta, true);
  }

  /**
   * Every field returns to its default before reading, so keys missing from the item take defaults
   * rather than earlier values. Reading stops at ';'. 'stacks' takes a count and then that many
   * doubles, 'in' takes min and then max, and 'isValiable' and 'isFixed' take no value.
   */
  public void parseItem(HItemTokenizer _t) throws HInvalidItemFormatException, ClassNotFoundException, InstantiationException, IllegalAccessException {
    super.parseItem(_t); 
    _xValue = 0.0; _xMin = DEFAULT_MIN_VALUE; _xMax = DEFAULT_MAX_VALUE; _xDelta = DEFAULT_DELTA;
    _isValiable = true;
    _stacks = null;
    _stackSize = 0;

    String _s = _t.nextWord().intern();
    while (true) {
      if (_s == ("x").intern()) {
	     _xValue = _t.nextDouble();
      }
      if (_s == ("stacks").intern()) {
      	_stackSize = _t.nextInt();
      	_stacks = _t.nextDoubles(_stackSize);
      }
      else if (_s == ("in").intern()) {
      	_xMin = _t.nextDouble();
      	_xMax = _t.nextDouble();
      }
      else if (_s == ("delta").intern()) {
      	_xDelta = _t.nextDouble();
      }
      else if (_s == ("isValiable").intern()) {
      	_isValiable = true;
      }
      else if (_s == ("isFixed").intern()) {
      	_isValiable = false;
      }
      else if (_s == ";".intern()) {
      	return;
      } // end of this item
      _s = _t.nextWord().intern();
    }
  }

  public String toString() {
    StringBuffer _sB = new StringBuffer(super.toString());
    DecimalFormat _dF = new DecimalFormat("#####.##");
    _sB.append(LSEP+"\t"+"x= "+_xValue+" in "+_xMin+" "+_xMax);
    _sB.append(LSEP+"\t"+"delta= "+_xDelta);
    if (_isValiable) {
      _sB.append(LSEP+"\t"+"isValiable");
    }
    else {
      _sB.append(LSEP+"\t"+"isFixed");
    }
    // The stack is written, with its logical size and values, only when the array exists.
    if(_stacks != null) { 
      _sB.append(LSEP+"\t"+"stacks= "+_stackSize);
      for(int _i = 0; _i < _stackSize; ++_i) {
	     _sB.append(" "+_stacks[_i]);
      }
    } 
    _sB.append(";");
    return _sB.toString();
  }

  // implements HXData //
  public double getValue() {
    return _xValue;
  }
  public boolean checkValue(double x) {
    if (_xMin > x || _xMax < x) {
      return false;
    }
    return true;
  }
  // 現在のxValueの値が代入可能かをテストする．
  public boolean checkValue() {
    return checkValue(_xValue);
  }
  /**
   * The fixed check comes first, so a fixed coordinate throws even for an in-range value.
   */
  public void setValue(double x) throws HXDataDomainException {
    if(_isValiable == false) {
      throw new HXDataDomainException("not valiable : "+this);
    }
    if(checkValue(x) == true) {
      _xValue = x;
    }
    else {
      throw new HXDataDomainException(x+" is not in "+_xMin+", "+_xMax);
    }
  }
  /**
   * Skips only the range check; fixed coordinates are still refused.
   */
  public void setUncheckedValue(double x)throws HXDataDomainException  {
    if(_isValiable == false) {
      throw new HXDataDomainException("not valiable : "+this);
    }
    else {
      _xValue = x;
    }
  }  
  /**
   * min and max are stored before delta is checked, so a bad delta throws after the range has
   * already changed.
   */
  public void setMinMaxDelta(double min, double max, double delta) throws HInvalidDeltaException {
    _xMin = min; _xMax = max;
    setDelta(delta);
  }
  public void setDelta(double delta) throws HInvalidDeltaException {
    if(delta > 0.0) {
      _xDelta = delta;
    }
    else {
      throw new HInvalidDeltaException("delta = "+delta);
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

  public void setValiable(boolean isValiable) {
    _isValiable = isValiable;
  }
  
  /**
   * Pulls an out-of-range value just inside by EPS; e.g. with min 0, -3 becomes 1E-10.
   * accommodateValue clamps onto the bound itself.
   */
  public double adjustValue(double xData) {
    if(xData < getMin()) {
      return getMin() + EPS;
    }
    else if(xData > getMax()) {
      return getMax() - EPS;
    }
    else {
      return xData;
    }
  }
   /**
    * The stack array is copied, so the clone and this object never share saved values.
    */
   public Object clone() throws CloneNotSupportedException {
    HXDataImpl _xDT = (HXDataImpl)super.clone();
    _xDT._xValue = this._xValue;
    _xDT._xMin = this._xMin;
    _xDT._xMax = this._xMax;
    _xDT._xDelta = this._xDelta;
    _xDT._isValiable = this._isValiable;
    _xDT._stackSize = this._stackSize;
    if (_stacks != null) {
      _xDT._stacks = new double[_stackSize];
      System.arraycopy(_stacks, 0, _xDT._stacks, 0, _stackSize);
    }
    return _xDT;
  }

  public double getStack(int stackPos) {
    return _stacks[stackPos]; // for exception !! null pointer, index range
  }
  public int stackSize() {
    return _stackSize;
  }

  /** stack上にstackData値を書き込む．場所はstackPosを使う．
	 * 足りなければ配列を作りなおす．
	 * @param stackPos 指定されたstackに書き込むstackのindex．
	 * @param stackData 指定された場所に書き込むstackデータ．
	 * @see #_stackSizeNew
	 * @see #stackSize()
	 */
  public void setStack(int stackPos, double stackData) {
    // Writes slot stackPos, growing the array if needed, then adopts the size that setStackPrivate
    // left in _stackSizeNew.
    _stacks = setStackPrivate(stackPos,
			      stackData,
			      _stackSize,
			      _stacks);
    _stackSize = _stackSizeNew;
  }

  /** stcAryのstackPos番目にstackDataを書き込み，必要なら配列を大きくする．
	 * 新しいstackの大きさは_stackSizeNewに保持しておく．
	 * @see #stackSize()
	 */
  private final static double [] setStackPrivate(int stackPos , double stackData , int stackSize , double [] stcAry) {
    // if length of stcAry is enough then do ... 
    if(stcAry != null && stcAry.length > stackPos) {
      // The array is already long enough, so the logical size can only grow. E.g. size 3 and
      // stackPos 5 in an 11-long array gives size 6, and slots 3 and 4 keep whatever the array
      // held.
      _stackSizeNew = Math.max(stackSize, stackPos+1);
      stcAry[stackPos] = stackData;
      return stcAry;
    }
    else { // resize stcAry and copy them
      // Otherwise a new array exactly stackPos + 1 long is made and the first stackSize values are
      // copied. E.g. size 3 and stackPos 5 gives length 6, with slots 3 and 4 zero; writing ever
      // higher slots reallocates each time.
      double[] _sP = new double[stackPos+1];
      if(stackSize > 0) {
	     System.arraycopy(stcAry, 0, _sP, 0, stackSize);
      }
      _sP[stackPos] = stackData;
      _stackSizeNew = stackPos+1;
      return _sP;
    }
  }

  /** setStackPrivateで新しくされるstackの大きさを渡す.
	 */
  public static int _stackSizeNew = 0;


  /**
   * The next setStack allocates a fresh array.
   */
  public void cleanStack() {
    _stacks = null;
    _stackSize = 0;
  }

  /**
   * Clamps onto the nearest bound; e.g. with max 5, a value of 7 becomes 5.
   */
  public double accommodateValue (double value) {
    if (value < getMin()) {
      return getMin();
    } else if (getMax() < value) {
      return getMax();
    } else {
      return value;
    }
  }
}
