/*
 * Declares the read-only side of a matrix: sizes, element reads and text output.
 * HAbstMMatrix.toString passes the default delimiter and number format declared here to
 * toAppendable.
 */
package hpkg.fund.mmatrix;

import java.io.IOException;
import java.io.Serializable;

/**
 * 行列インターフェイス/定数定義と読み出し専用メソッドのみ.
 * 主にデータ格納やファイル入出力のために使われる．
 */
public interface HConstMMatrix extends Cloneable, Serializable {

	static public final String DEFAULT_DELIMIT = " ";
	/**
	 * A Formatter pattern that prints each element with five significant digits.
	 */
	static public final String DEFAULT_FORMAT_DOUBLE = "%1.5g";

	/**
	 * 行サイズを返す．
	 */
	public /*suppress*/ abstract int isize();

	/**
	 * 列サイズを返す．
	 *
	 */
	public /*suppress*/ abstract int jsize();

	/**
	 * 要素取得.
	 *
	 */
	public /*suppress*/ abstract double getValue(int i, int j);

	/**
	 * テキストに出力．
	 */
	public /*suppress*/ abstract Appendable toAppendable(Appendable buffer, String ifs, String delimit, String LSEP) throws IOException;

	/**
	 * テキスト文字列を返す．区切り文字列(" ")
	 */
	public /*suppress*/ abstract String toLineString();
}
