/*
 * Adds single-index size and element reads to the read-only matrix interface.
 */
package hpkg.fund.mmatrix;

/**
 * ベクトルインターフェイス/読み出し可能メソッド.
 */
public interface HConstMVector
	extends HConstMMatrix {

	public /*suppress*/ abstract int size();

	public /*suppress*/ abstract double getValue(int i);
}
