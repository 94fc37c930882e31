package hpkg.fund.mmatrix;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.io.HIOMacro;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 行列インターフェイス/抽象実装.
 */
public abstract class HAbstMMatrix implements HOperativeMMatrix {

	/**
	 * 行列の行サイズを返す．
	 */
	public /*suppress*/ int isize() {
		return _isize;
	}

	/**
	 * 行列の列サイズを返す．
	 */
	public /*suppress*/ int jsize() {
		return _jsize;
	}

	/**
	 * 行列のサイズを設定する．
	 * A = new double[isize][jsize] と同じ．初期化もする．
	 * @deprecated use makeMMatrix()
	 */
	@Deprecated
	public /*suppress*/ void mkMMatrix(int isize, int jsize) {
		_isize = isize;
		_jsize = jsize;
	}

	/**
	 * 行列を初期化する．
	 * A = new double[A.length][A[0].length] と同じ．
	 * @deprecated use makeMMatrix()
	 */
	@Deprecated
	public /*suppress*/ void mkMMatrix(double[][] A) {
		// A[0] is read for the column count, so an array with no rows throws here.
		makeMMatrix(A.length, A[0].length);
		setValues(A);
	}

	/**
	 * 行列を初期化する．A(i,j)=value初期化もする．
	 * @deprecated use makeMMatrix()
	 */
	@Deprecated
	public /* suppress */ void mkMMatrix(int isize, int jsize, double... value) {
		makeMMatrix(isize, jsize);
		setValues(value);
	}

	/**
	 * 行列を初期化する.
	 * @deprecated use makeMMatrix()
	 */
	@Deprecated
	public /*suppress*/ void mkMMatrix(HConstMMatrix matrix) {
		makeMMatrix(matrix.isize(), matrix.jsize());
		setValues(matrix);
	}

	/**
	 * 行列のサイズを設定する．
	 * A = new double[isize][jsize] と同じ．初期化もする．
	 */
	public /*suppress*/ void makeMMatrix(int isize, int jsize) {
		// Only the sizes are recorded here. Subclasses that hold storage override this to allocate
		// it.
		_isize = isize;
		_jsize = jsize;
	}

	/**
	 * 行列を初期化する．
	 * A = new double[A.length][A[0].length] と同じ．
	 */
	public /*suppress*/ void makeMMatrix(double[][] A) {
		makeMMatrix(A.length, A[0].length);
		setValues(A);
	}

	/**
	 * 行列を初期化する．A(i,j)=value初期化もする．
	 */
	public /*suppress*/ void makeMMatrix(int isize, int jsize, double... value) {
		makeMMatrix(isize, jsize);
		setValues(value);
	}

	/**
	 * 行列を初期化する.
	 */
	public /*suppress*/ void makeMMatrix(HConstMMatrix matrix) {
		makeMMatrix(matrix.isize(), matrix.jsize());
		setValues(matrix);
	}

	/**
	 * 二次元double配列を返す．
	 */
	public /*suppress*/ double[][] getValues2d() {
		double[][] result = new double[isize()][jsize()];
		for (int i=0; i < isize(); i++) {
			for (int j=0; j < jsize(); j++) {
				result[i][j] = getValue(i, j);
			}
		}
		return result;
	}

	/**
	 * 二次元float配列を返す．
	 */
	public /*suppress*/ float[][] getValues2f() {
		float[][] result = new float[isize()][jsize()];
		for (int i=0; i < isize(); i++) {
			for (int j=0; j < jsize(); j++) {
				result[i][j] = (float) getValue(i, j);
			}
		}
		return result;
	}

	/**
	 * 行列の内容をコピーする．
	 */
	public /*suppress*/ void setValues(HConstMMatrix p) {
		for (int i=0; i < isize(); i++) {
			for (int j=0; j < jsize(); j++) {
				setValue(i, j, p.getValue(i, j));
			}
		}
	}

	/**
	 * 値を設定する．
	 * A = {3., 4., 5., ...};
	 */
	public /*suppress*/ void setValues(double... values) {
		for (int i=0; i < isize(); i++) {
			for (int j=0; j < jsize(); j++) {
				// values is read row-major. For jsize 3, element (1,2) comes from values[5].
				setValue(i, j, values[i * jsize() + j]);
			}
		}
	}

	/**
	 * 値を設定する．
	 * A = {{3., 4.}, {5., 9. }, ...};
	 */
	public /*suppress*/ void setValues(double[][] values) {
		for (int i=0; i < isize(); i++) {
			for (int j=0; j < jsize(); j++) {
				setValue(i, j, values[i][j]);
			}
		}
	}

	@Override
	public Appendable toAppendable(Appendable buffer, String ifs, String delimit, String LSEP) throws IOException {
		buffer.append(isize() + delimit + jsize());
		for (int i=0; i < isize(); i++) {
			buffer.append(LSEP);
			for (int j=0; j < jsize(); j++) {
				double value = getValue(i, j);
				buffer.append(String.format(ifs, value));
				if (j < jsize() - 1) {
					buffer.append(delimit);
				}
			}
		}
		return buffer;
	}

	/**
	 * 与えられた文字列を行区切り文字列とするテキスト文字列を返す．
	 */
	private String toString(String LSEP) {
		try {
			// The buffer passed in is a StringBuffer, so the cast back is always valid. The
			// formatted text is "%1.5g" per element with a " " delimiter.
			Appendable result = toAppendable(new StringBuffer(), DEFAULT_FORMAT_DOUBLE, DEFAULT_DELIMIT, LSEP);
			return ((StringBuffer)result).toString();
		} catch (Exception e) {
			// Checked exceptions are rethrown wrapped, because toString cannot declare them.
			throw new HExceptionWrapper(e);
		}
	}

	/**
	 * テキスト文字列を返す．行区切り文字列(HIOMacro.LSEP)
	 */
	public /*suppress*/ String toString() { return toString(HIOMacro.LSEP); }

	/**
	 * テキスト文字列を返す．区切り文字列(" ")
	 */
	public /*suppress*/ String toLineString() { return toString(" "); }

	/**
	 * 入力ストリームから読み取る．
	 * 最初の二つの整数は行サイズと列サイズであることに注意。
	 *
	 */
	public /*suppress*/ void read(InputStream stream) throws IOException {
		// The stream must really be a DataInputStream, or the cast throws ClassCastException.
		DataInputStream p = (DataInputStream) stream;
		int isize = p.readInt();
		int jsize = p.readInt();
		// The sizes from the stream replace the current shape before any element is read. The
		// elements follow as isize*jsize doubles in row-major order.
		makeMMatrix(isize, jsize);
		for (int i=0; i < isize; i++) {
			for (int j=0; j < jsize; j++) {
				setValue(i, j, p.readDouble());
			}
		}
	}

	/**
	 * 出力ストリームに書き込む．
	 * 最初に二つの整数をかく．行数と列数．
	 *
	 */
	public /*suppress*/ void write(OutputStream stream) throws IOException {
		// The stream must really be a DataOutputStream. The layout written here is the one read()
		// expects: two ints, then row-major doubles.
		DataOutputStream p = (DataOutputStream) stream;
		p.writeInt(isize());
		p.writeInt(jsize());
		for (int i=0; i < isize(); i++) {
			for (int j=0; j < jsize(); j++) {
				p.writeDouble(getValue(i, j));
			}
		}
		stream.flush();
	}

	/**
	 * ファイルに書き込む．
	 */
	public /*suppress*/ void write(String fname)
		throws IOException, FileNotFoundException {
		DataOutputStream p = HIOMacro.newDOStreamForPath(fname);
		write(p);
		p.flush();
		p.close();
	}

	/**
	 * 行列の足し算 this = this + p をする．
	 */
	public /*suppress*/ HMMatrix add(HConstMMatrix p) throws HMMatrixException {
		// Both dimensions must match, or an HMMatrixException is thrown before anything is
		// changed.
		if (isize() != p.isize() || jsize() != p.jsize()) {
			throw new HMMatrixException("行列のサイズが不正です．");
		}
		for (int i=0; i < isize(); i++) {
			for (int j=0; j < jsize(); j++) {
				setValue(i, j, getValue(i, j) + p.getValue(i, j));
			}
		}
		return this;
	}

	/**
	 * 行列の引き算 this = this - p をする．
	 */
	public /*suppress*/ HMMatrix sub(HConstMMatrix p) throws HMMatrixException {
		if (isize() != p.isize() || jsize() != p.jsize()) {
			throw new HMMatrixException("行列のサイズが不正です．");
		}
		for (int i=0; i < isize(); i++) {
			for (int j=0; j < jsize(); j++) {
				setValue(i, j, getValue(i, j) - p.getValue(i, j));
			}
		}
		return this;
	}

	/**
	 * 行列の足し算 this = this + value をする．
	 * @deprecated use addValue()
	 */
	@Deprecated
	public /*suppress*/ HMMatrix add(double value) throws HMMatrixException {
		for (int i=0; i < isize(); i++) {
			for (int j=0; j < jsize(); j++) {
				setValue(i, j, getValue(i, j) + value);
			}
		}
		return this;
	}

	/**
	 * 行列の引き算 this = this - value をする．
	 * @deprecated use subValue()
	 */
	@Deprecated
	public /*suppress*/ HMMatrix sub(double value) throws HMMatrixException {
		return HMMatrixMacro.add(this, -value);
	}

	/**
	 * this = this * value をする
	 * @deprecated use mulValue()
	 */
	@Deprecated
	public /*suppress*/ HMMatrix mul(double value) throws HMMatrixException {
		for (int i=0; i < isize(); i++) {
			for (int j=0; j < jsize(); j++) {
				setValue(i, j, getValue(i, j) * value);
			}
		}
		return this;
	}

	/**
	 * 行列の割り算 this = this / value をする．
	 * @deprecated use divValue()
	 */
	@Deprecated
	public /*suppress*/ HMMatrix div(double value) throws HMMatrixException {
		return mul(1. / value);
	}

	/**
	 * 行列の足し算 this = this + value をする．
	 */
	public /*suppress*/ HMMatrix addValue(double value) throws HMMatrixException {
		for (int i=0; i < isize(); i++) {
			for (int j=0; j < jsize(); j++) {
				setValue(i, j, getValue(i, j) + value);
			}
		}
		return this;
	}

	/**
	 * 行列の引き算 this = this - value をする．
	 */
	public /*suppress*/ HMMatrix subValue(double value) throws HMMatrixException {
		return HMMatrixMacro.add(this, -value);
	}

	/**
	 * this = this * value をする
	 */
	public /*suppress*/ HMMatrix mulValue(double value) throws HMMatrixException {
		for (int i=0; i < isize(); i++) {
			for (int j=0; j < jsize(); j++) {
				setValue(i, j, getValue(i, j) * value);
			}
		}
		return this;
	}

	/**
	 * 行列の割り算 this = this / value をする．
	 */
	public /*suppress*/ HMMatrix divValue(double value) throws HMMatrixException {
		// This goes through the deprecated mul(double) by multiplying by the reciprocal. A value
		// of 0 gives infinities or NaN, not an exception.
		return mul(1. / value);
	}

	/**
	 * 行列に定数を詰め込む．
	 */
	public /*suppress*/ void fillValue(double value) {
		for (int i=0; i < isize(); i++) {
			for (int j=0; j < jsize(); j++) {
				setValue(i, j, value);
			}
		}
	}

	/**
	 * 行列を複製する．
	 */
	public /*suppress*/ Object clone() throws CloneNotSupportedException {
		// The shallow copy from super.clone is resized again through makeMMatrix. That way
		// subclasses that allocate storage there give the copy its own storage before the values
		// are copied in.
		HAbstMMatrix p = (HAbstMMatrix) super.clone();
		int isize = isize();
		int jsize = jsize();
		p.makeMMatrix(isize, jsize);
		for (int i=0; i < isize; i++) {
			for (int j=0; j < jsize; j++) {
				p.setValue(i, j, getValue(i, j));
			}
		}
		return p;
	}

	/**
	 * リセットする．
	 */
	public /*suppress*/ void clear() {
		_jsize = 0;
		_isize = 0;
	}

	//   拡張機能
	/**
	 * 一般クラスによる行列の作成
	 *
	 */
	public /*suppress*/ HMMatrix createMMatrix(int isize, int jsize) {
		return new HMMatrixImpl(isize, jsize);
	}

	/**
	 * 行列の乗算 this = this * q をする．
	 *
	 */
	public /*suppress*/ HOperativeMMatrix mul(HConstMMatrix q) throws HMMatrixException {
		// The product is computed into a fresh isize() x q.jsize() matrix and then copied back.
		// makeMMatrix resizes this matrix to the product's shape before the values are copied.
		makeMMatrix(HMMatrixMacro.mul(this, q, new HMMatrixImpl(isize(), q.jsize())));
		return this;
	}

	/**
	 * 行列の乗算 result = this * q をする．
	 *
	 */
	public /*suppress*/ HOperativeMMatrix mulConst(HConstMMatrix q, HOperativeMMatrix result) throws HMMatrixException {
		return (HOperativeMMatrix) HMMatrixMacro.mul(this, q, result);
	}

	private int _isize;

	private int _jsize;
}
