/*
 * Orders ValueIndex pairs by ascending value and ignores index. A NaN difference gives signum NaN,
 * which casts to 0.
 */
package hpkg.fund.mmatrix;

import java.util.Comparator;

//ValueIndexのコンパレータ
class ValueIndexComparator implements Comparator<ValueIndex> {

	@Override
	public int compare(ValueIndex vi1, ValueIndex vi2) {
		return (int) Math.signum(vi1.value - vi2.value);
	}

	@Override
	public boolean equals(Object obj) {
		return true;
	}
}
