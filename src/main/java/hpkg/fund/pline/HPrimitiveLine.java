/*
 * Declares a growable line of numbers that can be read and written as any primitive numeric type,
 * whatever type actually stores it. In HAbstPrimitiveLine, writing at an index extends the line to
 * it, reading past the end yields 0, and values are converted with Java casts.
 */
package hpkg.fund.pline;

import java.io.Serializable;

public interface HPrimitiveLine extends Cloneable, Serializable{
	//-------------------------------------------------------------------------
	/**
	 * Size
	 */
	int size();
	//-------------------------------------------------------------------------
	// Getters
	//-------------------------------------------------------------------------
	byte getByte(final int index);
	/**
	 * In HAbstPrimitiveLine these return 0 at or past size() instead of throwing.
	 */
	char getChar(final int index);
	short getShort(final int index);
	int getInt(final int index);
	long getLong(final int index);
	float getFloat(final int index);
	double getDouble(final int index);
	//-------------------------------------------------------------------------
	// Setters
	//-------------------------------------------------------------------------
	void setByte(final int index, final byte v);
	/**
	 * In HAbstPrimitiveLine an index past the end grows the line to index + 1 elements before
	 * storing.
	 */
	void setChar(final int index, final char v);
	void setShort(final int index, final short v);
	void setInt(final int index, final int v);
	void setLong(final int index, final long v);
	void setFloat(final int index, final float v);
	void setDouble(final int index, final double v);
	//-------------------------------------------------------------------------
	// Adders
	//-------------------------------------------------------------------------
	void addByte(final byte v);
	void addChar(final char v);
	void addShort(final short v);
	void addInt(final int v);
	void addLong(final long v);
	void addFloat(final float v);
	void addDouble(final double v);
	//-------------------------------------------------------------------------
	/**
	 * Remove
	 */
	void remove(final int index);
	//-------------------------------------------------------------------------
	/**
	 * Contains
	 */
	boolean contains(final int v);
}
