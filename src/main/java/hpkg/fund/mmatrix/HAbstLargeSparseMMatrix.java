/*
 * Gives sparse matrices element access through each row's list of defined columns, which is kept
 * in ascending order. searchK binary-searches that list; getValue returns the stored value or
 * undefinedValueDF(); setValue overwrites an entry it finds or inserts at the position searchK
 * encodes. Subclasses supply the storage through jDF, jnumDF, getValueDF, setValueDF and
 * inseartDF.
 */
package hpkg.fund.mmatrix;

import java.io.IOException;

abstract class HAbstLargeSparseMMatrix extends HAbstMMatrix
	implements HLargeSparseMMatrix {

	/**
	 * 行 i の定義要素から列 j を二分探索する．
	 * 見つかればその位置 k を，無ければ -(挿入位置 + 1) を返す．
	 */
	private int searchK(int i, int j) {
		int left = 0;
		int right = jnumDF(i) - 1;
		int mid = 0;
		while (left <= right) {
			mid = (left + right) / 2;
			int 研究中j = jDF(i, mid);
			if (研究中j == j) {
				return mid;
			}
			if (研究中j < j) {
				left = mid + 1;
			} else {
				right = mid - 1;
			}
		}
		// A miss is encoded as a negative number so it cannot be mistaken for a found index. For
		// example, searching column 5 in row [2,7] ends with left 1 and returns -2.
		return -(left + 1);
	}

	/**
	 * 要素取得.
	 */
	public /*suppress*/ double getValue(int i, int j) {
		int k = searchK(i, j);
		if (k >= 0) {
			return getValueDF(i, k);
		} else {
			return undefinedValueDF();
		}
	}

	public /*suppress*/ void setValue(int i, int j, double value) {
		int max_k = jnumDF(i);
		// A column past the row's last one is appended without a search. An empty row falls
		// through to searchK, which returns -1, so the value is inserted at 0.
		if (max_k > 0 && j > jDF(i, max_k - 1)) {
			inseartDF(i, max_k, j, value);
		} else {
			int k = searchK(i, j);
			if (k >= 0) {
				setValueDF(i, k, value);
			} else {
				int pos = -(k + 1);
				inseartDF(i, pos, j, value);
			}
		}
	}

	@Override
	public Appendable toAppendable(Appendable buffer, String ifs, String delimit, String LSEP) throws IOException {
		buffer.append(isize() + delimit + jsize());
		for (int i=0; i < isize(); i++) {
			buffer.append(LSEP);
			for (int j=0; j < jsize(); j++) {
				int k = searchK(i, j);
				if (k >= 0) {
					double value = getValueDF(i, k);
					buffer.append(String.format(ifs, value));
				} else {
					// Undefined entries print as U, not as undefinedValueDF().
					buffer.append("U");
				}
				if (j < jsize() - 1) {
					buffer.append(delimit);
				}
			}
		}
		return buffer;
	}
}
