/*
 * Stores a square diagonal matrix as one double array of length isize. Off-diagonal reads return
 * 0, and any off-diagonal write throws. Each constructor and makeMMatrix overload goes through
 * makeLocal, which allocates the array and then copies only the i == j entries from its source.
 * isize() and jsize() both report the row count.
 */
package hpkg.fund.mmatrix;

import hpkg.fund.debug.HExceptionWrapper;

import java.util.Arrays;

/**
 * 対角行列/実装.
 *
 */
public class HDiagonalMatrix extends HAbstMMatrix {

	// 渡された値から内部構築する．
	private final void makeLocal(int isize, int jsize) {
		// jsize is not stored, so a 3x5 request yields a 3x3 matrix.
		_size = isize;
		_value = new double[isize];
	}

	private final void makeLocal(double[][] A) {
		makeLocal(A.length, A[0].length);
		int isize = A.length;
		int jsize = A[0].length;
		for (int i=0; i < isize; i++) {
			for (int j=0; j < jsize; j++) {
				if (i == j) {
					// Only i == j cells are written, because setValue throws for any other pair.
					setValue(i, j, A[i][j]);
				}
			}
		}
	}

	private final void makeLocal(int isize, int jsize, double... value) {
		makeLocal(isize, jsize);
		for (int i=0; i < isize; i++) {
			for (int j=0; j < jsize; j++) {
				if (i == j) {
					// Reads the diagonal from a row-major flat array. For a 3x3 size, entry (1,1)
					// comes from value[4], since 1*3+1 = 4.
					setValue(i, j, value[i * jsize + j]);
				}
			}
		}
	}

	private final void makeLocal(HConstMMatrix p) {
		makeLocal(p.isize(), p.jsize());
		for (int i=0; i < p.isize(); i++) {
			for (int j=0; j < p.jsize(); j++) {
				if (i == j) {
					setValue(i, j, p.getValue(i, j));
				}
			}
		}
	}

	public HDiagonalMatrix() {
		;
	}

	/**
	 * A[isize][jsize];
	 */
	public HDiagonalMatrix(int isize, int jsize) {
		makeLocal(isize, jsize);
	}

	/**
	 * 行列を初期化する．
	 * A = new double[A.length][A[0].length] と同じ．
	 */
	public HDiagonalMatrix(double[][] A) {
		makeLocal(A);
	}

	/**
	 * 行列を初期化する．A(i,j)=value初期化もする．
	 */
	public HDiagonalMatrix(int isize, int jsize, double... value) {
		makeLocal(isize, jsize, value);
	}

	/**
	 * 行列を初期化する．
	 */
	public HDiagonalMatrix(HConstMMatrix p) {
		makeLocal(p);
	}

	/**
	 * 行列のサイズを設定する．
	 * A = new double[size][size] と同じ．
	 */
	@Deprecated
	public /*suppress*/ void mkMMatrix(int isize, int jsize) {
		makeLocal(isize, jsize);
	}

	/**
	 * 行列を初期化する．
	 * A = new double[A.length][A[0].length] と同じ．
	 */
	@Deprecated
	public /*suppress*/ void mkMMatrix(double[][] A) {
		makeLocal(A);
	}

	/**
	 * 行列を初期化する．
	 */
	@Deprecated
	public /*suppress*/ void mkMMatrix(HConstMMatrix p) {
		makeLocal(p);
	}

	/**
	 * 行列のサイズを設定する．
	 * A = new double[size][size] と同じ．
	 */
	public /*suppress*/ void makeMMatrix(int isize, int jsize) {
		makeLocal(isize, jsize);
	}

	/**
	 * 行列を初期化する．
	 * A = new double[A.length][A[0].length] と同じ．
	 */
	public /*suppress*/ void makeMMatrix(double[][] A) {
		makeLocal(A);
	}

	/**
	 * 行列を初期化する．
	 */
	public /*suppress*/ void makeMMatrix(HConstMMatrix p) {
		makeLocal(p);
	}

	/**
	 * 行列の列行サイズを返す．
	 */
	public /*suppress*/ int isize() {
		return _size;
	}

	public /*suppress*/ int jsize() {
		return _size;
	}

	/**
	 * 要素取得.
	 */
	public /*suppress*/ double getValue(int i, int j) {
		if (i != j) {
			// Off-diagonal cells have no storage and always read as 0.
			return 0.;
		}
		return _value[i];
	}

	public /*suppress*/ void setValue(int i, int j, double value) {
		if (i != j) {
			// Any write off the diagonal throws, even a zero, so a loop that writes every cell
			// must skip i != j as makeLocal does.
			throw new HExceptionWrapper(new HMMatrixException());
		}
		this._value[i] = value;
	}

	/**
	 * 行列のクリア
	 */
	public /*suppress*/ void clear() {
		_size = 0;
		// Drops the array, so makeMMatrix must run again before any element access.
		_value = null;
	}

	/**
	 * 行列に定数を詰め込む．
	 */
	public /*suppress*/ void fillValue(double value) {
		// Fills only the diagonal, and off-diagonal cells still read 0.
		Arrays.fill(_value, value);
	}

	//  拡張用
	/**
	 * 行列を複製する．
	 */
	public /*suppress*/ Object clone() throws CloneNotSupportedException {
		HDiagonalMatrix p = (HDiagonalMatrix) super.clone();
		// Gives the clone its own array; super.clone alone copies only the reference, so both
		// matrices would share _value.
		p._value = new double[_size];
		for (int i=0; i < _size; i++) {
			p._value[i] = _value[i];
		}
		return p;
	}

	/**
	 * 値を設定する．
	 * A = {3., 4., 5., ...};
	 */
	public /*suppress*/ void setValues(double... values) {
		for (int i=0; i < _size; i++) {
			for (int j=0; j < _size; j++) {
				if (i == j) {
					// _size is the row stride of the flat array, so values needs at least
					// _size*_size entries. For size 2 the diagonal comes from values[0] and
					// values[3].
					setValue(i, j, values[i * _size + j]);
				}
			}
		}
	}

	public /*suppress*/ int[] ascendingOrderIndexes() { 
		return HMMatrixMacro.ascendingOrderIndexes(_value); 
	}

	private int _size = 0;
	private double[] _value = null;
}
