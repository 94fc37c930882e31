package hpkg.fund.mmatrix;

/**
 * 巨大疎行列インターフェイス
 *<PRE>
 *<B>目的</B>
 * 	レコメンデーションエンジン，テキストマイニング，グラフ処理などの用途に用いる．
 *	数値計算はできない．
 * </PRE>
 */
public interface HLargeSparseMMatrix extends HMMatrix {

	/**
	 * 0 <= k < jnumDF(i)
	 * getValueDF(i, k) : 行列A(i, jDF(i, k))と同じ．
	 *
	 */
	public /*suppress*/ abstract int jDF(int i, int k);

	/**
	 * 各行は値が定義される要素数を持つ．
	 *
	 */
	public /*suppress*/ abstract int jnumDF(int i);

	/**
	 * 要素取得.
	 *
	 */
	public /*suppress*/ abstract double getValueDF(int i, int k);

	/**
	 * 要素設定．
	 *
	 */
	public /*suppress*/ abstract void setValueDF(int i, int k, double value);

	/**
	 * jDF(i, pos) = j
	 *
	 */
	public /*suppress*/ abstract void inseartDF(int i, int pos, int j, double value);

	/**
	 * 未定義(疎)要素の値
	 *
	 */
	public /*suppress*/ abstract double undefinedValueDF();
}
