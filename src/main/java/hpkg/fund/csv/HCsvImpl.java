/*
 * Stores a CSV table as a line of rows, each row a list of cell objects, and tracks the widest row
 * in xsize. parseCsv rebuilds the table from a tokenizer, turning each token into an Integer, a
 * Double or a String. It can then check that every row matches the width of row 0. The file
 * readers load a whole file and call parseCsv, and toString and printCsv write the table back out
 * with padding to xsize.
 */
package hpkg.fund.csv;

import hpkg.fund.debug.HDebug;
import hpkg.fund.debug.HProgressBar;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.io.HInvalidTokenException;
import hpkg.fund.io.HStringTokenizer;
import hpkg.fund.io.HStringTokenizerImpl;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class HCsvImpl implements HCsv {
	private HObjLine cellLines = null; // List< List<Object> >
	/**
	 * Starts at -1 and becomes 0 when parsing begins. Each setCell or addXLine can only raise it.
	 */
	private int xsize = -1;
	/**
	 * Null by default, so comment lines are dropped. If a StringBuffer is set here, parseCsv
	 * collects comment lines into it and toString writes them before the rows.
	 */
	public StringBuffer cmt;
	private void mkLocal(){ cellLines = newList(); }
	public HCsvImpl(){
		super();
		cmt = null;
		mkLocal();
	}
	public int xsize(){ return xsize; }
	public int ysize(){ return cellLines.size(); }
	/**
	 * A row that was never set comes back as null, and so does any cell in it.
	 */
	public Object getCell( int x, int y ){
		List anslist = (List)cellLines.get(y);
		if ( anslist == null )
			return null;
		else
			return anslist.get(x);
	}
	/**
	 * The cell must hold an Integer. A token such as "3.0" is stored as a Double, and the cast
	 * then fails with ClassCastException.
	 */
	public int getInt( int x, int y ){
		return ((Integer)getCell( x, y )).intValue();
	}
	public double getDouble( int x, int y ){
		return ((Double)getCell( x, y )).doubleValue();
	}
	public String getWord( int x, int y ){
		return (String)getCell( x, y );
	}
	public String getSpecifiedWord( int x, int y, String pattern )
		throws HInvalidTokenException{
		String word = (String)getCell( x, y );
		return HIOMacro.checkSpecifiedToken( word, pattern );
	}
	public String getYLine( int j ){
		return null; // TODO: get back Y line
	}
	public int parseInt( int x, int y ){
		String word = getWord( x, y );
		return Integer.parseInt( word );
	}
	public double parseDouble( int x, int y ){
		String word = getWord( x, y );
		return Double.parseDouble( word );
	}
	/**
	 * Creates the row on first use. Setting x = 4 in a table 3 wide raises xsize to 5.
	 */
	public void setCell( int x, int y, Object obj ){
		List anslist = (List)cellLines.get(y);
		if ( anslist == null ){
			anslist = newList();
			anslist.set(x, obj);
			if ( x >= xsize )
				xsize = x + 1;
			cellLines.set(y, anslist);
		}
		else {
			anslist.set(x, obj);
			if ( x >= xsize )
				xsize = x + 1;
		}
	}
	public void setInt( int x, int y, int val ){
		setCell( x, y, new Integer(val) );
	}
	public void setDouble( int x, int y, double val ){
		setCell( x, y, new Double(val) );
	}
	/**
	 * Converts the specified string to an Integer or a Double if possible.
	 * @param vs the string.
	 * @return an Integer, a Double, or the string itself
	 */
	public static Object convertString( String vs ){
		// Integer is tried first, so "42" becomes Integer 42, "4.2" and "1e3" become Doubles, and
		// "abc" stays a String. "2147483648" overflows int and becomes a Double.
		try {
			return Integer.valueOf(vs);
		}
		catch( Exception ex ){
			try {
				return Double.valueOf(vs);
			}
			catch( Exception ex2 ){
				return vs;
			}
		}
	}
	/**
	 * Deletes a specified Y line.
	 *
	 *  @param y position to be deleted
	 */
	public void delYLine( int y ){
		cellLines.remove(y);
	}
	public void packYLines(){
		cellLines.pack().trim();
	}
	public void addYLine( int y ){
		// Inserts an empty row at y, so the rows below it move down by one.
		cellLines.add(y, newList());
	}
	public void addXLine( int x ){
		// Inserts a null cell at x in each row, moving later cells one place right. Missing or
		// empty rows are left alone.
		for( int y = 0; y < cellLines.size(); y++ ){
			List anslist = (List)cellLines.get(y);
			if ( anslist == null || anslist.size() == 0 )
				continue;
			anslist.add(x, null);
			xsize = Math.max(xsize, anslist.size());
		}
	}
	protected HObjLine newList(){ return (HObjLine) new HSimpleObjLine(); }
	public void parseCsv( HStringTokenizer hst, String delim, String term, String cmtbeg, boolean checkFormat )
		throws HInvalidCsvFormatException
	{
		// Each call discards the previous table, and xsize restarts at 0 below.
		cellLines = newList();
		String token, unknown = "";
		String cterm;
		int x = 0, y = 0;
		xsize = 0;
		while ( true ){
			token = hst.nextLine();
			if ( token == null )
				break;
			if ( cmtbeg != null && token.startsWith(cmtbeg) ){
				if ( cmt != null )
					cmt.append(token);
				continue;
			}
			// Pushes the line back so the inner loop can read it again token by token.
			hst.pushBack();
			cterm = ( term == null ) ? unknown : unknown.concat( term );
			x = 0;
			while ( true ){
				// The terminator and line-separator characters go in as the second set, and the
				// loop below treats tokens starting with them as cell ends or line ends.
				token = hst.nextToken( delim + cterm + LSEP, cterm + LSEP );
				if ( token == null )
					break;
				if ( hst.isLineSeparator(token) ){
					// A line with no cell does not advance y, so blank lines are skipped;
					// with terminators the cell at x is rewritten so the row stretches to x + 1.
					if ( x > 0 || getCell( 0, y ) != null ){
						Object obj = getCell( x, y );
						if ( term != null ) // without them x is already one past the last cell
							setCell( x, y, obj );
						y += 1;
					}
					break;
				}
				else if ( includes( term, token.charAt(0) ) ){
					x += 1;
					continue;
				}
				// With a terminator, x moves only on the next comma. Tokens split by spaces before
				// that comma all land in the same cell, and the last one is kept: "a b,c" stores b
				// at x 0 and c at x 1.
				setCell( x, y, convertString(token) );
				if ( term == null ) // without terminators each token is one cell
					x += 1;
			}
		}
		// Runs the row-0 width check, which throws HInvalidCsvFormatException on the first
		// mismatch.
		if ( checkFormat )
			checkCsvFormat2();
	}
	/**
	 * Compares each non-null row with every later row, so n rows take about n²/2 comparisons. It
	 * advances a progress bar per row and prints the final size.
	 */
	private void checkCsvFormat()
		throws HInvalidCsvFormatException
	{
		HProgressBar pb = new HProgressBar( ysize(), "Csv: format checking" );
		for( int y = 0; y < ysize(); y++ ){
			pb.inc();
			List anslist = (List)cellLines.get(y);
			if ( anslist == null )
				continue;
			for( int y2 = y + 1; y2 < ysize(); y2++ ){
				List anslist2 = (List)cellLines.get(y2);
				if ( anslist2 == null )
					continue;
				if ( anslist.size() != anslist2.size() ){
					String message = "「"+y
						+"」行目のセルの数「"+anslist.size()
						+"」と「"+y2
						+"」行目のセルの数「"+anslist2.size()
						+"」が一致していません．"+LSEP;
					throw new HInvalidCsvFormatException(message);
				}
			}
		}
		HDebug.print(" done"
			+ ", size = " + xsize + "x" + ysize() );
	}
	/**
	 * Skips null rows and throws on the first row whose list size differs from row 0.
	 */
	private void checkCsvFormat2()
		throws HInvalidCsvFormatException
	{
		// Row 0 sets the expected width; a table with no row 0 has nothing to check.
		List anslist = (List)cellLines.get(0);
		if ( anslist == null )
			return;
		// This local shadows the field, so the width tracked while parsing is neither read nor
		// changed here.
		int xsize = anslist.size();
		for( int y2 = 1; y2 < cellLines.size(); y2++ ){
			anslist = (List)cellLines.get(y2);
			if ( anslist == null )
				continue;
			if ( xsize != anslist.size() ){
				String message = "0行目のカラム数と"+y2+"行目のカラム数が一致しません";
				throw new HInvalidCsvFormatException(message);
			}
		}
	}
	public void readCommaSeparatedCsv( String filename )
		throws FileNotFoundException, IOException, HInvalidCsvFormatException
	{
		readCommaSeparatedCsv( filename, true );
	}
	/**
	 * Reads the whole file into memory first, then parses with comma terminators and # comments.
	 */
	public void readCommaSeparatedCsv( String filename, boolean checkFormat )
		throws FileNotFoundException, IOException, HInvalidCsvFormatException
	{
		String str = HIOMacro.readFileIntoString( filename );
		HStringTokenizer hst = new HStringTokenizerImpl(str);
		parseCsv( hst, DFLT_CELL_DELIMITING_CHARS, DFLT_CELL_TERMINATING_CHARS,
			DFLT_CMT_BEGINNING_CHARS, checkFormat );
	}
	public void readSpaceSeparatedCsv( String filename )
		throws FileNotFoundException, IOException, HInvalidCsvFormatException
	{
		readSpaceSeparatedCsv( filename, true );
	}
	/**
	 * Passes a null terminator, so each token split by a space, tab or comma becomes its own cell.
	 */
	public void readSpaceSeparatedCsv( String filename, boolean checkFormat )
		throws FileNotFoundException, IOException, HInvalidCsvFormatException
	{
		String str = HIOMacro.readFileIntoString( filename );
		HStringTokenizer hst = new HStringTokenizerImpl(str);
		parseCsv( hst, DFLT_CELL_DELIMITING_CHARS, null,
			DFLT_CMT_BEGINNING_CHARS, checkFormat );
	}
	/**
	 * A missing row prints xsize - 1 separators. A null cell prints as empty text, so with xsize 3
	 * the row [1, null, "a"] prints as 1,,a.
	 */
	public String toString( char sep ){
		StringBuffer sb = new StringBuffer();
		if ( cmt != null )
			sb.append( cmt.toString() );
		for( int j = 0; j < cellLines.size(); j++ ){
			List anslist = (List)cellLines.get(j);
			if ( anslist == null ){
				for( int i = 0; i < xsize - 1; i++ )
					sb.append(sep);
			}
			else
				for( int i = 0; i < xsize; i++ ){
					Object obj = anslist.get(i);
					if ( obj != null )
						sb.append( obj.toString() );
					if ( i < xsize - 1 )
						sb.append(sep);
				}
			sb.append(LSEP);
		}
		return sb.toString();
	}
	public void printCsv( String filename )
		throws FileNotFoundException, IOException
	{
		// Uses the first terminator character, a comma, as the separator.
		HIOMacro.printStringToFile( this.toString(DFLT_CELL_TERMINATING_CHARS.charAt(0)), filename );
	}
	public static boolean includes( String term, char ch ){
		return HStringTokenizerImpl.includes( term, ch );
	}
}
