/*
 * Implements a growable list of numbers over one primitive array whose element type a subclass
 * chooses, keeping the logical length here and the array in the subclass. Every typed getter and
 * setter goes through just two channels, long and double, so the subclass only converts between
 * those and its own array type. Setters and adders first call expand, which raises the length and
 * grows the array as needed, then store; getters answer 0 for any index at or past the length
 * without touching the array.
 */
package hpkg.fund.pline;

public abstract class HAbstPrimitiveLine implements HPrimitiveLine {
	//-------------------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------------------
	public static final int EXPAND_INC = 10;
	/**
	 * Growth sizing: writing index i beyond capacity allocates i * EXPAND_RATIO + EXPAND_INC
	 * slots, truncated to int.
	 */
	public static final double EXPAND_RATIO = 1.2;
	//-------------------------------------------------------------------------
	// Fields
	//-------------------------------------------------------------------------
	private int num = 0; // Size
	//-------------------------------------------------------------------------
	// Size
	//-------------------------------------------------------------------------
	@Override public int size() { return num; }
	/**
	 * Only subclasses move the length directly; remove uses it to shrink by one after shifting.
	 */
	protected void setSize(final int num) { this.num = num; }
	//-------------------------------------------------------------------------
	// Buffer
	//-------------------------------------------------------------------------
	protected abstract int capacity();
	/**
	 * The buffer accessors pass the subclass array as Object so expand can copy it with
	 * System.arraycopy without knowing its element type.
	 */
	protected abstract Object getPrimitiveBuffer();
	protected abstract void setPrimitiveBuffer(Object buf);
	protected abstract Object newPrimitiveBuffer(int num);
	//-------------------------------------------------------------------------
	private void expand(final int index) {
		// Any index at or past the length becomes the new last element; slots skipped over read as
		// whatever the array holds there, 0 for a freshly grown array or a slot cleared by remove.
		if (index >= num)
			num = index + 1;
		if (index >= capacity()) {
			Object old = getPrimitiveBuffer();
			// For example, with capacity 10, writing index 10 allocates (int)(10 * 1.2 + 10) = 22
			// slots; writing index 50 allocates 70.
			Object buf = newPrimitiveBuffer((int)(index * EXPAND_RATIO + EXPAND_INC));
			// capacity() still reports the old array here because setPrimitiveBuffer runs
			// afterward, so exactly the old contents are copied.
			System.arraycopy(old, 0, buf, 0, capacity());
			setPrimitiveBuffer(buf);
		}
	}
	//-------------------------------------------------------------------------
	protected abstract long getPrimitiveLong(final int index);
	protected abstract double getPrimitiveDouble(final int index);
	//-------------------------------------------------------------------------
	// Getters
	//-------------------------------------------------------------------------
	@Override
	public byte getByte(final int index) {
	    // Integer getters read through the long channel and narrow with a cast: in an int line a
	    // stored 300 comes back from getByte as 44 and from getShort as 300.
	    return index < size() ? (byte) getPrimitiveLong(index) : 0; }
	//-------------------------------------------------------------------------
	@Override
	public char getChar(final int index) {
		return index < size() ? (char) getPrimitiveLong(index) : 0; }
	//-------------------------------------------------------------------------
	@Override
	public short getShort(final int index) {
		return index < size() ? (short) getPrimitiveLong(index) : 0; }
	//-------------------------------------------------------------------------
	@Override
	public int getInt(final int index) {
		return index < size() ? (int) getPrimitiveLong(index) : 0; }
	//-------------------------------------------------------------------------
	@Override
	public long getLong(final int index) {
		return index < size() ? (long) getPrimitiveLong(index) : 0; }
	//-------------------------------------------------------------------------
	@Override
	public float getFloat(final int index) {
		// Floating getters use the double channel instead, so a double line keeps fractions that
		// getInt would drop.
		return index < size() ? (float) getPrimitiveDouble(index) : 0; }
	//-------------------------------------------------------------------------
	@Override
	public double getDouble(final int index) {
		return index < size() ? (double) getPrimitiveDouble(index) : 0; }
	//-------------------------------------------------------------------------
	protected abstract void setPrimitiveLong(final int index, long v);
	protected abstract void setPrimitiveDouble(final int index, double v);
	//-------------------------------------------------------------------------
	// Setters
	//-------------------------------------------------------------------------
	@Override
	public void setByte(final int index, final byte v) {
		expand(index);
		// A byte is sign-extended into the long, so -1 stays -1 rather than becoming 255.
		setPrimitiveLong(index, v);
	}
	//-------------------------------------------------------------------------
	@Override
	public void setChar(final int index, final char v) {
		expand(index);
		// A char is unsigned, so the largest char is stored as 65535.
		setPrimitiveLong(index, (long) v);
	}
	//-------------------------------------------------------------------------
	@Override
	public void setShort(final int index, final short v) {
		expand(index);
		setPrimitiveLong(index, (long) v);
	}
	//-------------------------------------------------------------------------
	@Override
	public void setInt(final int index, final int v) {
		expand(index);
		setPrimitiveLong(index, (long) v);
	}
	//-------------------------------------------------------------------------
	@Override
	public void setLong(final int index, final long v) {
		expand(index);
		setPrimitiveLong(index, v);
	}
	//-------------------------------------------------------------------------
	@Override
	public void setFloat(final int index, final float v) {
		expand(index);
		setPrimitiveDouble(index, v);
	}
	//-------------------------------------------------------------------------
	@Override
	public void setDouble(final int index, final double v) {
		expand(index);
		setPrimitiveDouble(index, v);
	}
	//-------------------------------------------------------------------------
	// Add
	//-------------------------------------------------------------------------
	@Override
	public void addByte(final byte v) {
	    // Adding writes at index size(), which expand turns into a length increase of one, growing
	    // the array when it is full.
	    setByte(size(), v); }
	//-------------------------------------------------------------------------
	@Override
	public void addChar(final char v) {
		setChar(size(), v);
	}
	//-------------------------------------------------------------------------
	@Override
	public void addShort(final short v) {
		setShort(size(), v);
	}
	//-------------------------------------------------------------------------
	@Override
	public void addInt(final int v) {
		setInt(size(), v);
	}
	//-------------------------------------------------------------------------
	@Override
	public void addLong(final long v) {
		setLong(size(), v);
	}
	//-------------------------------------------------------------------------
	@Override
	public void addFloat(final float v) {
		setFloat(size(), v);
	}
	//-------------------------------------------------------------------------
	@Override
	public void addDouble(final double v) {
		setDouble(size(), v);
	}
	//-------------------------------------------------------------------------
	// Contains
	//-------------------------------------------------------------------------
	@Override
	public boolean contains(final int v) {
		for (int i = 0; i < size(); i++)
			if (v == getInt(i))
				return true;
		return false;
	}
}
