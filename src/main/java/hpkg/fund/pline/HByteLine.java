/*
 * Stores a line of numbers in a byte array that starts with 10 slots, so every value is cut to 8
 * signed bits on the way in.
 */
package hpkg.fund.pline;

public class HByteLine extends HAbstLISCBLine {
	//-------------------------------------------------------------------------
	// Fields
	//-------------------------------------------------------------------------
	private byte[] values = new byte[10];
	//-------------------------------------------------------------------------
	@Override public int capacity() { return values.length; }
	//-------------------------------------------------------------------------
	@Override protected Object getPrimitiveBuffer() { return values; }
	/**
	 * expand hands back the array it got from newPrimitiveBuffer, so this cast sees a byte array.
	 */
	@Override protected void setPrimitiveBuffer(Object v) { values = (byte[]) v; }
	@Override protected Object newPrimitiveBuffer(int num) { return new byte[num]; }
	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
	public HByteLine() {
	}
	//-------------------------------------------------------------------------
	public HByteLine(final int initialCapacity) {
		// A capacity of 0 is allowed: the first write at index 0 then grows the array to (int)(0 *
		// 1.2 + 10) = 10 slots.
		values = new byte[initialCapacity];
	}
	//-------------------------------------------------------------------------
	// Getter
	//-------------------------------------------------------------------------
	@Override public long getPrimitiveLong(final int index) { return values[index]; }
	@Override public double getPrimitiveDouble(final int index) { return values[index]; }
	//-------------------------------------------------------------------------
	// Setter
	//-------------------------------------------------------------------------
	@Override public void setPrimitiveLong(final int index, final long v) { values[index] = (byte) v; }
	/**
	 * Narrowing keeps the low 8 bits, so setInt(0, 200) stores -56, and a double such as 3.9 is
	 * first truncated to 3.
	 */
	@Override public void setPrimitiveDouble(final int index, final double v) { values[index] = (byte) v; }
}
