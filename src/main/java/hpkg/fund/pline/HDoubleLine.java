/*
 * Stores a line of numbers in a double array starting at 10 slots; the double-based base class
 * handles removal and text output.
 */
package hpkg.fund.pline;

public class HDoubleLine extends HAbstDFLine {
	//-------------------------------------------------------------------------
	// Fields
	//-------------------------------------------------------------------------
	private double[] values = new double[10];
	//-------------------------------------------------------------------------
	@Override public int capacity() { return values.length; }
	//-------------------------------------------------------------------------
	@Override protected Object getPrimitiveBuffer() { return values; }
	/**
	 * Receives the larger array built by expand after the old contents were copied into it.
	 */
	@Override protected void setPrimitiveBuffer(Object v) { values = (double[]) v; }
	@Override protected Object newPrimitiveBuffer(int num) { return new double[num]; }
	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
	public HDoubleLine() {
	}
	//-------------------------------------------------------------------------
	public HDoubleLine(final int initialCapacity) {
		// Sizes the array up front; with 0, the first write allocates 10 slots.
		values = new double[initialCapacity];
	}
	//-------------------------------------------------------------------------
	// Getter
	//-------------------------------------------------------------------------
	@Override public long getPrimitiveLong(final int index) { return (long) values[index]; }
	/**
	 * Integer getters go through getPrimitiveLong above, which truncates toward zero, so 2.7 reads
	 * as 2 and -2.7 as -2; this accessor returns the value unchanged.
	 */
	@Override public double getPrimitiveDouble(final int index) { return values[index]; }
	//-------------------------------------------------------------------------
	// Setter
	//-------------------------------------------------------------------------
	@Override public void setPrimitiveLong(final int index, final long v) { values[index] = v; }
	/**
	 * Both channels store into double; longs beyond 2^53 can round, so setLong of 2^53 + 1 stores
	 * 2^53.
	 */
	@Override public void setPrimitiveDouble(final int index, final double v) { values[index] = v; }
}
