/*
 * Stores each row's defined entries as parallel arrays: int column indexes in _jインデクlist and float
 * values in _v定義要素list. _jnum counts the used slots per row. makeMMatrix must run first to size
 * these tables. Each row starts null and is allocated on its first inseartDF.
 */
package hpkg.fund.mmatrix;

import java.util.Arrays;

/**
 * 巨大疎行列実装/IF
 *<PRE>
 *<B>目的</B>
 *	存在する要素として int と float を用いる．
 * </PRE>
 */
public class HLargeSparseMMatrixIF extends HAbstLargeSparseMMatrix {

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
		// The value is narrowed to float, so a double reads back rounded.
		_v定義要素list[i][k] = (float) value;
	}

	/**
	 * jDF(i, pos) = j
	 *
	 */
	public /*suppress*/ void inseartDF(int i, int pos, int j, double value) {
		if (_jインデクlist[i] == null) {
			_jインデクlist[i] = new int[10];
			_v定義要素list[i] = new float[10];
		}
		int max = _jインデクlist[i].length;
		if (pos >= max || jnumDF(i) >= max) {
			// Grows to the larger of pos and the used count, plus 10. For example, a full row of
			// 10 becomes 20 slots.
			int newjsize = Math.max(pos, jnumDF(i)) + 10;
			_jインデクlist[i] = Arrays.copyOf(_jインデクlist[i], newjsize);
			_v定義要素list[i] = Arrays.copyOf(_v定義要素list[i], newjsize);
		}

		// Walks from the end so that each entry from pos onward moves one slot right before it is
		// overwritten.
		for (int k=jnumDF(i)-1; k >= pos; k--) {
			_jインデクlist[i][k+1] = _jインデクlist[i][k];
			_v定義要素list[i][k+1] = _v定義要素list[i][k];
		}
		_jインデクlist[i][pos] = j;
		_v定義要素list[i][pos] = (float) value;
		_jnum[i]++;
	}

	/**
	 * 0.0 を返す．
	 *
	 */
	public /*suppress*/ double undefinedValueDF() {
		return 0.;
	}

	public HLargeSparseMMatrixIF() {
		;
	}

	/**
	 * コンストラクタ．要素数ではなく，行列列(rows, clms)を渡す．
	 */
	public HLargeSparseMMatrixIF(int rows, int clms) {
		makeMMatrix(rows, clms);
	}

	public HLargeSparseMMatrixIF(HConstMMatrix p) {
		makeMMatrix(p);
	}

	public /*suppress*/ void makeMMatrix(int rows, int clms) {
		super.makeMMatrix(rows, clms);
		_jnum = new int[rows];
		_jインデクlist = new int[rows][];
		_v定義要素list = new float[rows][];
	}

	public /*suppress*/ void clear() {
		super.clear();
		_jnum = null;
		_jインデクlist = null;
		_v定義要素list = null;
	}

	public /*suppress*/ HMMatrix createMMatrix(int rows, int clms)
		{ return new HLargeSparseMMatrixIF(rows, clms); }

	private int[] _jnum = null;
	private int[][] _jインデクlist = null;
	private float[][] _v定義要素list = null;
}
