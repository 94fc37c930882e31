package hpkg.fund.mmatrix;

/**
 * 書き込み・読み出し可能メソッドのみインターフェイス.
 * <PRE>
 * <B>目的</B>
 * 	主に数値計算に使える．
 * 	HMMartixでないものは，簡単的にファイル読み書き，また，データ分離のために使う．
 * </PRE>
 *
 */
public interface HMMatrix extends HConstMMatrix {

	/**
	 * 要素設定.
	 *
	 */
	public /*suppress*/ abstract void setValue(int i, int j, double value);

	/**
	 * 値を設定する．
	 *
	 */
	public /*suppress*/ abstract void setValues(double... values);

	/**
	 * 行列のサイズを設定し，その後，初期化する．
	 */
	public /*suppress*/ abstract void makeMMatrix(int isize, int jsize);

	/**
	 * 行列を設定し，初期化する．A(i,j)=value
	 */
	public /*suppress*/ abstract void makeMMatrix(int isize, int jsize, double... values);

	/**
	 * 行列のクリア
	 */
	public /*suppress*/ abstract void clear();
}
