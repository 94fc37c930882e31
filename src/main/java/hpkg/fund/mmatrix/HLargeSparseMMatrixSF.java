/*
 * Keeps the same sorted per-row layout as the int variant, but holds column indexes and per-row
 * counts as short. Each row starts as a single-slot array allocated on its first insert, after
 * makeMMatrix has sized the row tables.
 */
package hpkg.fund.mmatrix;

import java.util.Arrays;

/**
 * 巨大疎行列実装/SF (２バイト整数対応).
 *<PRE>
 *<B>目的</B>
 *	存在する要素として short と float を用いる．
 * </PRE>
 */
public class HLargeSparseMMatrixSF extends HAbstLargeSparseMMatrix {

	/**
	 * 0 <= k < jnum(i)
	 */
	public /*suppress*/ int jDF(int i, int p) {
		return _jインデクlist[i][p];
	}

	/**
	 * 各行は値が定義される要素数を持つ．
	 *
	 */
	public /*suppress*/ int jnumDF(int i) {
		return _jnum[i];
	}

	/**
	 * 要素取得.
	 *
	 */
	public /*suppress*/ double getValueDF(int i, int k) {
		return _v定義要素list[i][k];
	}

	/**
	 * 要素設定.
	 *
	 */
	public /*suppress*/ void setValueDF(int i, int k, double value) {
		_v定義要素list[i][k] = (float) value;
	}

	/**
	 * jDF(i, pos) = j
	 *
	 */
	public /*suppress*/ void inseartDF(int i, int pos, int j, double value) {
		if (_jインデクlist[i] == null) {
			_jインデクlist[i] = new short[1];
			_v定義要素list[i] = new float[1];
		}
		int max = _jインデクlist[i].length;
		if (pos >= max || jnumDF(i) >= max) {
			// Grows to exactly one slot past the larger of pos and the used count. For example, a
			// full row of 3 becomes 4, so every insert into a full row copies both arrays.
			int newjsize = Math.max(pos, jnumDF(i)) + 1;
			_jインデクlist[i] = Arrays.copyOf(_jインデクlist[i], newjsize);
			_v定義要素list[i] = Arrays.copyOf(_v定義要素list[i], newjsize);
		}

		for (int k=jnumDF(i)-1; k >= pos; k--) {
			_jインデクlist[i][k+1] = _jインデクlist[i][k];
			_v定義要素list[i][k+1] = _v定義要素list[i][k];
		}
		// The column is narrowed to short to fit the index array, and jDF widens it back to int on
		// read.
		_jインデクlist[i][pos] = (short) j;
		_v定義要素list[i][pos] = (float) value;
		// The count lives in a short array, and jnumDF widens it to int.
		_jnum[i]++;
	}

	/**
	 * 0.0 を返す．
	 *
	 */
	public /*suppress*/ double undefinedValueDF() {
		return 0.;
	}

	public HLargeSparseMMatrixSF() {
		;
	}

	/**
	 * コンストラクタ．要素数ではなく，行列列(rows, clms)を渡す．
	 */
	public HLargeSparseMMatrixSF(int rows, int clms) {
		makeMMatrix(rows, clms);
	}

	public HLargeSparseMMatrixSF(HConstMMatrix p) {
		makeMMatrix(p);
	}

	public /*suppress*/ void makeMMatrix(int rows, int clms) {
		super.makeMMatrix(rows, clms);
		// Rows stay null until inseartDF allocates them.
		_jnum = new short[rows];
		_jインデクlist = new short[rows][];
		_v定義要素list = new float[rows][];
	}

	public /*suppress*/ void clear() {
		super.clear();
		_jnum = null;
		_jインデクlist = null;
		_v定義要素list = null;
	}

	public /*suppress*/ HMMatrix createMMatrix(int rows, int clms)
		{ return new HLargeSparseMMatrixSF(rows, clms); }

	private short[] _jnum = null;
	private short[][] _jインデクlist = null;
	private float[][] _v定義要素list = null;
}
