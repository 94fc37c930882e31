package hpkg.fund.csd;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvImpl;
import hpkg.fund.io.HIOException;
import hpkg.fund.io.HIOMacro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// ======================================================================
/**
 * A CSD document: comma-separated rows, each starting with its own key (a prefix and a number,
 * "point3"); the other cells are strings, numbers, or references to other rows written as "@"
 * and the key ("@point3"). Lines starting with # are comments. A file name "-" stands for
 * standard input or output.
 */
public class HCSData {
	public static final String REF = "@";
	/** rows by key, in document order */
	private final Map<String, HSimpleCSDRow> rows = new LinkedHashMap<String, HSimpleCSDRow>();
	/** row classes by key prefix */
	private final Map<String, HSimpleCSDRow> prototypes = new HashMap<String, HSimpleCSDRow>();
	private final StringBuffer comment = new StringBuffer();

	/**
	 * Rows whose key prefix is prototype.keyPrefix() are read as objects of its class, filled
	 * by popAll.
	 */
	public void register( HSimpleCSDRow prototype ){
		// One class per prefix: a later prototype with the same prefix replaces the earlier one.
		prototypes.put(prototype.keyPrefix(), prototype);
	}
	/**
	 * Adds the rows of a file; a reference to a row the document lacks throws.
	 */
	public void read( String file ) throws Exception {
		HCsvImpl csv = new HCsvImpl();
		csv.readCommaSeparatedCsv(file);
		if( csv.comment != null ) comment.append(csv.comment);
		List<HSimpleCSDRow> read = new ArrayList<HSimpleCSDRow>();
		for( int y = 0; y < csv.ysize(); y++ ){
			String key = csv.getString(0, y);
			HSimpleCSDRow proto = prototypes.get(prefixOf(key));
			// Each row gets a fresh object built through the no-argument constructor of the
			// prototype's class.
			HSimpleCSDRow row = proto == null ? new HSimpleCSDRow()
				: proto.getClass().getDeclaredConstructor().newInstance();
			row.set(0, key);
			for( int x = 1; x < csv.xsize(y); x++ ) row.add(csv.get(x, y));
			set(row);
			// read keeps every row of this file, even one whose key repeats and so replaces an
			// earlier row in rows.
			read.add(row);
		}
		// References are resolved only after all rows are stored, so a row may refer to a later
		// row or to a row from an earlier read.
		for( HSimpleCSDRow row : read ){
			for( int x = 1; x < row.cells.size(); x++ ){
				Object v = row.get(x);
				// Only string cells starting with "@" are references; numbers and other strings
				// stay as they are.
				if( !(v instanceof String) || !((String)v).startsWith(REF) ) continue;
				String key = ((String)v).substring(REF.length());
				HSimpleCSDRow to = rows.get(key);
				if( to == null ) throw new HIOException("row " + row.key() + " refers to the missing row " + key);
				row.set(x, to);
			}
		}
		// popAll runs after resolution, so subclass fields receive rows and not "@" strings.
		for( HSimpleCSDRow row : read ) row.popAll();
	}
	/**
	 * Rows whose key is key, or whose key prefix is key, in document order.
	 */
	public HSimpleCSDRow[] searchFor( String key ){
		List<HSimpleCSDRow> found = new ArrayList<HSimpleCSDRow>();
		for( HSimpleCSDRow row : rows.values() )
			if( key.equals(row.key()) || key.equals(prefixOf(row.key())) ) found.add(row);
		return found.toArray(new HSimpleCSDRow[0]);
	}
	public void clearRows(){ rows.clear(); }
	/**
	 * Adds row and every row reachable from it; the rows of subclasses are first rebuilt from
	 * their fields by pushAll.
	 */
	public void trace( HSimpleCSDRow row ){ trace(row, new HashSet<HSimpleCSDRow>()); }
	private void trace( HSimpleCSDRow row, Set<HSimpleCSDRow> done ){
		// The done set stops cycles and shared rows from being visited twice.
		if( !done.add(row) ) return;
		// a plain row has no fields: its cells are its data
		if( row.getClass() != HSimpleCSDRow.class ) row.pushAll();
		set(row);
		for( int i = 1; i < row.cells.size(); i++ )
			if( row.get(i) instanceof HSimpleCSDRow ) trace((HSimpleCSDRow)row.get(i), done);
	}
	/**
	 * Adds row, or replaces the row with its key; a row without a key gets keyPrefix() and the
	 * first unused number.
	 */
	public void set( HSimpleCSDRow row ){
		if( row.key() == null ){
			// Numbering starts at 1: with point1 and point2 present, the new row gets point3.
			int n = 1;
			while( rows.containsKey(row.keyPrefix() + n) ) n++;
			row.set(0, row.keyPrefix() + n);
		}
		rows.put(row.key(), row);
	}
	/**
	 * Records the command line as a comment.
	 */
	public void addArgs( String prog, String[] args ){
		comment.append(HCsv.COMMENT_PREFIX + " " + HIOMacro.toArgString(prog, args) + HIOMacro.LSEP);
	}
	public void print( String file ) throws Exception {
		HCsvImpl csv = new HCsvImpl();
		csv.addCmt(comment.toString());
		int y = 0;
		for( HSimpleCSDRow row : rows.values() ){
			for( int x = 0; x < row.cells.size(); x++ ){
				Object v = row.get(x);
				// Row cells are written back as "@" and the key, the form read resolves.
				csv.set(x, y, v instanceof HSimpleCSDRow ? REF + ((HSimpleCSDRow)v).key() : v);
			}
			y++;
		}
		// doubles in full, so that a document read back holds the same values
		HIOMacro.printStringToFile(csv.toAppendable(new StringBuilder(), HCsv.DEFAULT_DELIMITER, null).toString(), file);
	}
	/**
	 * Strips only trailing digits: "point3" gives "point", "12" gives "", "a1b" stays as it is.
	 */
	static String prefixOf( String key ){ return key.replaceFirst("[0-9]+$", ""); }
}
// ======================================================================
