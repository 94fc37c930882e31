/*
 * Packs a 0/1 matrix into HMMatrixBImpl byte storage, eight columns per byte, where bit j%8 of
 * byte j/8 holds column j. makeMMatrix sizes the byte rows and keeps the real column count for
 * jsize(). Reads return 1 or 0. Writes set the bit when the absolute value exceeds a threshold,
 * which is 1e-5 by default. Constructors that take initial values throw
 * UnsupportedOperationException.
 */
package hpkg.fund.mmatrix;

/**
 * 一ビット行列/実装.
 * <PRE>
 * <B>目的</B>
 *		バイト上にビットが並ぶ．明示的ではないが，バイトに行の大きさのマージンをとる．
 *		また符号無で語弊あり．
 * </PRE>
 *
 */
public class HMMatrix1Impl extends HMMatrixBImpl implements HMMatrix1 {

	/**
	 * Single-bit masks for positions 0 to 7 within a byte, indexed by j % 8.
	 */
	static public final int[] MASK = {1, 2, 4, 8, 16, 32, 64, 128};

	public HMMatrix1Impl() {
		;
	}

	public HMMatrix1Impl(int isize, int jsize) {
		makeMMatrix(isize, jsize);
	}

	public HMMatrix1Impl(int isize, int jsize, double... values) {
		throw new UnsupportedOperationException();
	}

	public HMMatrix1Impl(HConstMMatrix matrix) {
		throw new UnsupportedOperationException();
	}

	public HMMatrix1Impl(double[][] values) {
		throw new UnsupportedOperationException();
	}

	@Override
	@Deprecated
	public void mkMMatrix(int isize, int jsize) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void makeMMatrix(int isize, int jsize) {
		// This stores eight columns per byte. For example, jsize 10 gives (10-1)/8+1 = 2 bytes per
		// row, while jsize() reports 10.
		super.makeMMatrix(isize, (jsize - 1) / 8 + 1);
		_bitJsize = jsize;
	}

	@Override
	public int jsize() {
		return _bitJsize;
	}

	@Override
	public double getValue(int i, int j) {
		int b = j / 8;
		int bb = j % 8;
		// For example, column 10 reads bit 2 of byte 1 through mask 4.
		return (super.getByteValue(i, b) & MASK[bb]) != 0 ? 1 : 0;
	}

	public void setValue(int i, int j, double value, double thre) {
		int b = j / 8;
		int bb = j % 8;
		byte t = super.getByteValue(i, b);
		if (Math.abs(value) > thre) {
			t = (byte) (t | MASK[bb]);
		} else {
			// A magnitude at or below thre clears the bit, so 1e-6 is stored as 0.
			t = (byte) (t & ~MASK[bb]);
		}
		super.setByteValue(i, b, (byte) (0xff & t));
	}

	@Override // with threshold
	/*suppress*/ public void setValue(int i, int j, double value) {
		setValue(i, j, value, 1e-5);
	}

	@Override
	/*suppress*/ public void clear() {
		super.clear();
		_bitJsize = 0;
	}

	private int _bitJsize;
}
