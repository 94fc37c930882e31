package hpkg.fund.pline;

/**
 * Stores a line of numbers in an int array starting at 10 slots, so each stored value is narrowed
 * to 32 bits.
 */
public class HIntLine extends HAbstLISCBLine {
	//-------------------------------------------------------------------------
	// Fields
	//-------------------------------------------------------------------------
	private int[] values = new int[10];
	//-------------------------------------------------------------------------
	@Override public int capacity() { return values.length; }
	//-------------------------------------------------------------------------
	@Override protected Object getPrimitiveBuffer() { return values; }
	@Override protected void setPrimitiveBuffer(Object v) { values = (int[]) v; }
	/**
	 * Called by expand for growth; the new slots start at 0.
	 */
	@Override protected Object newPrimitiveBuffer(int num) { return new int[num]; }
	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
	public HIntLine() {
	}
	//-------------------------------------------------------------------------
	public HIntLine(final int initialCapacity) {
		// Sizes the array up front; with 0, the first write allocates 10 slots.
		values = new int[initialCapacity];
	}
	//-------------------------------------------------------------------------
	// Getter
	//-------------------------------------------------------------------------
	@Override public long getPrimitiveLong(final int index) { return values[index]; }
	/**
	 * Widening int to long or double is exact, so reads return exactly what was stored.
	 */
	@Override public double getPrimitiveDouble(final int index) { return values[index]; }
	//-------------------------------------------------------------------------
	// Setter
	//-------------------------------------------------------------------------
	@Override public void setPrimitiveLong(final int index, final long v) { values[index] = (int) v; }
	/**
	 * A long keeps only its low 32 bits, so setLong(0, 4294967303L) stores 7; a double is
	 * truncated and clamped, so 1e10 stores 2147483647.
	 */
	@Override public void setPrimitiveDouble(final int index, final double v) { values[index] = (int) v; }
}
