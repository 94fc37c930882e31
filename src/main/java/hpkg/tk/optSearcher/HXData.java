package hpkg.tk.optSearcher;

import hpkg.fund.item10.HItem;

/** デフォルトのxDataをスペックするinterface. <br>
 * 計算された座標を保持する．<br>
 * 最小値，最大値，動かす範囲（delta）の指定ができる．<br>
 * この値を保存するためのstackが設けられている．stackのindexを用いて，配列のように値を取り出すことができる．
 * <p>
 * 座標が値を取るのは，min以上からmax以下まで．
 * </p>
 * @see HXDataDomainException
 * @see HInvalidDeltaException
 */
public abstract interface HXData extends HItem {
  /**
   * Limits used as defaults for every coordinate; EPS is the margin adjustValue keeps inside min
   * and max.
   */
  public static final double INFINITY = 1.0E10,
      DEFAULT_MIN_VALUE = -1.0E10,
      DEFAULT_MAX_VALUE = 1.0E10,
      DEFAULT_DELTA = 0.1,
      EPS = 1.0E-10;
      /** このxDataの座標を返す．
	   */
  public abstract double getValue();

  /** 座標を設定する．
	 * @param value xDataにセットされる座標
	 * @exception HXDataDomainException : 指定された座標がminより小さいか，
	 *                   maxより大きいなど，代入できない座標を渡された場合．
	 * @see #setMinMaxDelta(double, double, double)
	 */
  public abstract void setValue(double value) throws HXDataDomainException;

  /**
   * Returns value pulled back inside the range, EPS inside the bound when it lies outside.
   */
  public abstract double adjustValue(double value);

  /** 座標がこのxDataに代入できるかどうかをテストする．
	 * @param value それが代入できるかどうか調べるための座標
	 * @return 代入可能な範囲の値ならtrue, そうでなければfalse.
	 * @see #getMin
	 * @see #getMax
	 */
  public abstract boolean checkValue(double value);

  /** このxDataのもつ座標値が，このxDataの中に入っているかどうかをテストする.
	 * @return このxDataの中に入っていたらtrue, そうでなければfalse.
	 * @see #checkValue(double)
	 * @see #getMin
	 * @see #getMax
	 */
  public abstract boolean checkValue();

  /** このxDataのもつ最小値xMinを返す．
	 */
  public abstract double getMin();

  /** このxDataのもつ最大値xMaxを返す．
	 * @see #getValue
	 * @see #setMinMaxDelta(double, double, double)
	 */
  public abstract double getMax();

  /** このxDataのもつxDeltaを返す.
	 */
  public abstract double getDelta();

  /** このxDataの最小値をmin,最大値をmax,動かす範囲をdeltaに設定する.
	 * @param min このxDataの最小値
	 * @param max このxDataの最大値
	 * @param delta このxDataの動かす範囲
	 * @exception HInvalidDeltaException : 指定されたデルタの値が0以下の場合．
	 */
  public abstract void setMinMaxDelta(double min, double max, double delta) throws HInvalidDeltaException;

  /** このxDataの動かす範囲を変更する．
	 * @param delta 変更する新しい動かす範囲
	 * @see #setMinMaxDelta(double, double, double)
	 * @exception HInvalidDeltaException : 指定されたデルタの値が0以下の場合．
	 */
  public abstract void setDelta(double delta) throws HInvalidDeltaException;

  /** このxDataの座標が，評価可能かどうかを返す．
	 * @see #setValiable
	 */
  public abstract boolean isValiable();

  /** このxDataの座標が，評価可能かどうかを設定する．
	 * @see #isValiable
	 */
  public abstract void setValiable(boolean isValiable);

  /** このxDataのもつstackのうちstackPosにある値を返す．
	 * @see #setStack(int, double)
	 */
  public abstract double getStack(int stackPos);

  /** このxDataのもつstackの大きさを返す．
	 * setStack(int, double)でstack上に値を設定できる．
	 * @return stackの大きさとして，現在確保されている最大のindex+1
	 * @see #setStack(int, double)
	 */
  public abstract int stackSize();

  /** このxDataのもつstackのstackPos番目に，値stackDataを書き込む．
	 * @param stackPos 書き込むstackの入っているindex.
	 * @param stackData 書き込むstackのデータ．
	 * @see #stackSize()
	 */
  public abstract void setStack(int stackPos, double stackData);

  /** stackを削除する．
	 */
  public abstract void cleanStack();

  /**
   * Copies must be deep enough that stacks of the copy are independent.
   */
  public abstract Object clone() throws CloneNotSupportedException;

}
