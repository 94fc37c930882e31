/*
 * Orders CharData objects by their char field alone; the two int fields play no part.
 */
package hpkg.tk.Stdlib;

import java.util.Comparator;

/**
 * CharDataをchar値で比較するためのクラス
 *
 */
class CharDataComparator implements Comparator<CharData>{
	
	/**
	 * 引数o1の持つchar値のほうが大きければ正の値、等しければ0、o2の持つchar値のほうが大きければ負の値を返す。
	 */
	public int compare(CharData o1, CharData o2) {
		// Both chars are widened to int first, so the difference always fits in an int (at most
		// 65535 either way) and its sign gives the order; for example, 'b' against 'a' gives 1.
		return (int)o1.cc - (int)o2.cc;
	}
}
