package hpkg.fund.csd;

import hpkg.fund.oline3.HSimpleObjLine;

import java.util.NoSuchElementException;

// ======================================================================
/**
 * A row of a CSD document (HCSData): cell 0 holds the row's key (keyPrefix() plus a number),
 * the other cells hold strings, numbers or other rows.
 * <p>
 * A subclass keeps its data in fields: pushAll writes them to the cells with push, popAll reads
 * them back with pop in the same order; both call super first, which writes or skips the key.
 */
public class HSimpleCSDRow {
	final HSimpleObjLine<Object> cells = new HSimpleObjLine<Object>();
	private int cursor = 0;
	public HSimpleCSDRow(){
		cells.add(null); // cell 0: the key, given by HCSData.set
	}
	/**
	 * The key prefix of the row class; HCSData.register maps rows to classes by it.
	 */
	public String keyPrefix(){ return "row"; }
	String key(){ return (String)cells.get(0); }
	public void pushAll(){
		Object key = cells.get(0);
		// Everything but the key is dropped, so calling pushAll again does not add the fields
		// twice.
		cells.clear();
		cells.add(key);
	}
	public void popAll(){
		// Cursor back to 0 so that popAll can run again on the same cells.
		cursor = 0;
		pop(); // the key
	}
	public void push( Object v ){ cells.add(v); }
	/**
	 * The next cell (a row for a reference), null past the end.
	 */
	public Object pop(){ return cells.get(cursor++); }
	/**
	 * A non-number cell throws ClassCastException.
	 */
	public int popInt(){ return ((Number)pop()).intValue(); }
	public double popDouble(){ return ((Number)pop()).doubleValue(); }
	/**
	 * Skips the cells up to and including the one equal to label.
	 */
	public void popFor( String label ){
		// When label is not found, the cursor is left at the end of the row.
		while( cursor < cells.size() )
			if( label.equals(pop()) ) return;
		throw new NoSuchElementException(label + " not found in row " + key());
	}
	public Object get( int i ){ return cells.get(i); }
	public int getInt( int i ){ return ((Number)get(i)).intValue(); }
	public double getDouble( int i ){ return ((Number)get(i)).doubleValue(); }
	public void add( Object v ){ cells.add(v); }
	/**
	 * Through HSimpleObjLine.set, an index past the end grows the row and fills the gap with null.
	 */
	public void set( int i, Object v ){ cells.set(i, v); }
}
// ======================================================================
