/*
 * Contract for a two-dimensional table of cells addressed as column x and row y. It covers typed
 * getters and setters, inserting and deleting rows and columns, parsing from a tokenizer or a
 * file, and writing text with one separator character. The defaults below configure the
 * comma-separated readers: spaces, tabs and commas split tokens, a comma ends a cell, and a line
 * starting with # is a comment.
 */
package hpkg.fund.csv;

import hpkg.fund.io.HIOMacro;
import hpkg.fund.io.HInvalidTokenException;
import hpkg.fund.io.HStringTokenizer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;

public interface HCsv extends Serializable {
	String LSEP = HIOMacro.LSEP;
	/**
	 * Every character in this string splits tokens. Only characters in the terminator string also
	 * mark where one cell ends and the next begins.
	 */
	String DFLT_CELL_DELIMITING_CHARS = ", \t";
	String DFLT_CELL_TERMINATING_CHARS = ",";
	String DFLT_CMT_BEGINNING_CHARS = "#";
	int xsize();
	int ysize();
	Object getCell( int x, int y );
	int getInt( int x, int y );
	double getDouble( int x, int y );
	String getWord( int x, int y );
	String getYLine( int j );
	String getSpecifiedWord( int x, int y, String word )
		throws HInvalidTokenException;
	int parseInt( int x, int y );
	double parseDouble( int x, int y );
	void setCell( int x, int y, Object obj );
	void setInt( int x, int y, int val );
	void setDouble( int x, int y, double val );
	void addYLine( int j );
	void addXLine( int i );
	void delYLine( int x );
	void packYLines();
	/**
	 * A null terminator means each token is its own cell. A null comment prefix means no line is
	 * treated as a comment. checkFormat asks for rows of unequal width to be rejected.
	 */
	void parseCsv( HStringTokenizer hst,
		String delimiter, String terminator, String cmt, boolean checkFormat )
		throws HInvalidCsvFormatException;
	void readCommaSeparatedCsv( String filename )
		throws FileNotFoundException, IOException, HInvalidCsvFormatException;
	void readCommaSeparatedCsv( String filename, boolean checkFormat )
		throws FileNotFoundException, IOException, HInvalidCsvFormatException;
	void readSpaceSeparatedCsv( String filename )
		throws FileNotFoundException, IOException, HInvalidCsvFormatException;
	void readSpaceSeparatedCsv( String filename, boolean checkFormat )
		throws FileNotFoundException, IOException, HInvalidCsvFormatException;
	/**
	 * Joins the cells of each row with sep, one row per line.
	 */
	String toString( char sep );
	void printCsv( String filename )
		throws FileNotFoundException, IOException;
}
