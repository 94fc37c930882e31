package hpkg.fund.pline;

/**
 * Stores a line of numbers in a long array starting at 10 slots, so every integer setter keeps its
 * value exactly.
 */
public class HLongLine extends HAbstLISCBLine {
	//-------------------------------------------------------------------------
	// Fields
	//-------------------------------------------------------------------------
	private long[] values = new long[10];
	//-------------------------------------------------------------------------
	@Override public int capacity() { return values.length; }
	//-------------------------------------------------------------------------
	@Override protected Object getPrimitiveBuffer() { return values; }
	/**
	 * Takes over the grown array that expand has already filled with the old contents.
	 */
	@Override protected void setPrimitiveBuffer(Object v) { values = (long[]) v; }
	@Override protected Object newPrimitiveBuffer(int num) { return new long[num]; }
	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
	public HLongLine() {
	}
	//-------------------------------------------------------------------------
	public HLongLine(final int initialCapacity) {
		// Sizes the array up front; with 0, the first write allocates 10 slots.
		values = new long[initialCapacity];
	}
	//-------------------------------------------------------------------------
	// Getter
	//-------------------------------------------------------------------------
	@Override public long getPrimitiveLong(final int index) { return values[index]; }
	/**
	 * Converting to double rounds values beyond 2^53, so getDouble of 2^53 + 1 yields 2^53.
	 */
	@Override public double getPrimitiveDouble(final int index) { return values[index]; }
	//-------------------------------------------------------------------------
	// Setter
	//-------------------------------------------------------------------------
	@Override public void setPrimitiveLong(final int index, final long v) { values[index] = v; }
	/**
	 * Doubles are truncated toward zero and clamped to the long range: 3.9 stores 3, -3.9 stores
	 * -3, NaN stores 0.
	 */
	@Override public void setPrimitiveDouble(final int index, final double v) { values[index] = (long) v; }
}
