/*
 * Stores a matrix on disk: each element is a 4-byte float in a temporary random-access file, laid
 * out row by row, and every read or write first seeks to that element's offset. makeMMatrix
 * creates and sizes the file, getValue and setValue convert between double and float, and clear
 * closes the file. I/O failures are passed to HDebug.treatException rather than thrown.
 */
package hpkg.fund.mmatrix;

import hpkg.fund.debug.HDebug;
import hpkg.fund.io.HIOMacro;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 実体はディスクに置かれるMMatrix
 * 
 * 各要素は float として一時ファイルに格納される
 *
 */
public class HSwappingFloatMMatrix extends HAbstMMatrix {

	/**
	 * 実体部分である
	 */
	private RandomAccessFile _value = null;

	/**
	 * 
	 */
	public HSwappingFloatMMatrix() {
		super();
	}

	/**
	 * @param row 行数
	 * @param column 列数
	 */
	public HSwappingFloatMMatrix(int row, int column) {
		super();
		this.makeMMatrix(row, column);
	}

	/**
	 * @param row 行数
	 * @param column 列数
	 * @param arg000 (行列の)元となる実数値データ row×column個分を持つ1次元配列
	 */
	public HSwappingFloatMMatrix(int row, int column, double... arg000) {
		super();
		this.makeMMatrix(row, column, arg000);
	}

	/**
	 * @param mm 元となる行列
	 */
	public HSwappingFloatMMatrix(HConstMMatrix mm) {
		super();
		this.makeMMatrix(mm);
	}

	/**
	 * @param arg000
	 *            (行列の)元となる実数値データを格納する2次元配列
	 */
	public HSwappingFloatMMatrix(double[][] arg000) {
		super();
		this.makeMMatrix(arg000);
	}

	@Override
	public void makeMMatrix(int row, int column) {
		// The superclass call must come first, because seek uses jsize() as the row stride.
		super.makeMMatrix(row, column);

		try {
			_value = HIOMacro.makeTempRandomAccessFile();

			// 最後の要素を書き込んでファイルを行列全体の大きさにする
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
			float test = _value.readFloat();
			result = test;

		} catch (Exception e) {
			HDebug.treatException(e);

		}
		// Stays 0 when the read fails, for example past the end of the file.
		return result;

	}

	/**
	 * ディスク上の該当ファイルの当該場所に書き込む
	 * 
	 */
	@Override
	public void setValue(int i, int j, double value) {

		try {

			this.seek(i, j);
			_value.writeFloat((float) value);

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
		// Row-major offset: with jsize 3, element (2,1) sits at (2·3+1)·4 = 28 bytes. The long
		// casts keep large matrices from overflowing int.
		long pointer = (long) i * (long) this.jsize() + j;
		pointer *= 4; // float のバイト数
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
