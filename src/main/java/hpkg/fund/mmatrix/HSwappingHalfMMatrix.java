package hpkg.fund.mmatrix;

import hpkg.fund.debug.HDebug;
import hpkg.fund.half.HHalf;
import hpkg.fund.io.HIOMacro;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 実体はディスクに置かれるMMatrix
 * 
 * 各要素は半精度 (short) として一時ファイルに格納される
 *
 */
public class HSwappingHalfMMatrix extends HAbstMMatrix {

	/**
	 * 実体部分である
	 */
	private RandomAccessFile _value = null;

	/**
	 * 
	 */
	public HSwappingHalfMMatrix() {
		super();
	}

	/**
	 * @param row 行数
	 * @param column 列数
	 */
	public HSwappingHalfMMatrix(int row, int column) {
		super();
		this.makeMMatrix(row, column);
	}

	/**
	 * @param row 行数
	 * @param column 列数
	 * @param arg000 (行列の)元となる実数値データ row×column個分を持つ1次元配列
	 */
	public HSwappingHalfMMatrix(int row, int column, double... arg000) {
		super();
		this.makeMMatrix(row, column, arg000);
	}

	/**
	 * @param mm 元となる行列
	 */
	public HSwappingHalfMMatrix(HConstMMatrix mm) {
		super();
		this.makeMMatrix(mm);
	}

	/**
	 * @param arg000
	 *            (行列の)元となる実数値データを格納する2次元配列
	 */
	public HSwappingHalfMMatrix(double[][] arg000) {
		super();
		this.makeMMatrix(arg000);
	}

	@Override
	public void makeMMatrix(int row, int column) {
		super.makeMMatrix(row, column);

		try {
			// The file is sized by writing its last element.
			_value = HIOMacro.makeTempRandomAccessFile();

			this.setValue(row - 1, column - 1, 0.);

		} catch (Exception e) {
			HDebug.treatException(e);
		}


	}

	/**
	 * ディスク上の該当ファイルの当該場所を読む
	 * 
	 */
	@Override
	public double getValue(int i, int j) {

		double result = 0.;

		try {

			this.seek(i, j);
			// Each element is read as a 2-byte half-precision value and widened through float.
			short test = _value.readShort();
			result = HHalf.half2float(test);

		} catch (Exception e) {
			HDebug.treatException(e);

		}
		return result;

	}

	/**
	 * ディスク上の該当ファイルの当該場所に半精度で書き込む
	 * 
	 */
	@Override
	public void setValue(int i, int j, double value) {

		try {
			this.seek(i, j);
			_value.writeShort(HHalf.float2half((float) value));
		} catch (Exception e) {
			HDebug.treatException(e);
		}

	}

	/**
	 * do seek
	 * 
	 * @param i
	 * @param j
	 * @throws IOException
	 */
	private void seek(int i, int j) throws IOException {
		// Byte offset is (i*jsize + j)*2; for example with jsize 3, element (1,2) sits at byte 10.
		long pointer = (long) i * (long) this.jsize() + j;
		pointer *= 2; // short のバイト数
		_value.seek(pointer);
	}

	@Override
	public void clear() {
		super.clear();
		try {
			_value.close();
		} catch (Exception e) {
			HDebug.treatException(e);
		}
		_value = null;
	}

	@Override
	public void finalize()throws Throwable{
		this.clear();

	}

}
