package hpkg.fund.csv2;

import hpkg.fund.io.HIOMacro;
import hpkg.fund.io.HInvalidTokenException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * A 2D table with various cell type and access method.
 */
public interface HCsv extends Serializable
  {
  public static final String LSEP= HIOMacro.LSEP;
  public static final String COMMENT_PREFIX= "#";
  public static final String DEFAULT_DELIMITER= ",";
  public static final String _DD= DEFAULT_DELIMITER;
  public static final String DEFAULT_FORMAT_DOUBLE= "%1.5g";
  /**
   * Tokenizer patterns shared with HIOMacro so reading and parsing agree on separators.
   */
  public static final Pattern PATTERN_COMMA_SEPARATED= 
    HIOMacro.PARSING_PATTERN_COMMA_SEPARATED;
  public static final Pattern PATTERN_SPACE_SEPARATED= 
    HIOMacro.PARSING_PATTERN_SPACE_SEPARATED;

  /**
   * Number of cells held by line y_, which can differ from line to line.
   */
  public int xsize(int y_);
  /**
   * Widest line seen so far, kept across edits; it is not lowered when cells or lines are removed.
   */
  public int xsize();
  public int ysize();
  public Object get(int x, int y);
  public int getInt(int x_, int y_);
  public double getDouble(int x_, int y_);
  public String getString(int x_, int y_);
  public boolean getBoolean(int x_, int y_);
  /**
   * Reads the cell as a string and checks it against c_, throwing when the token does not match.
   */
  public String getSpecifiedString(int x_, int y_, String c_) 
    throws HInvalidTokenException;
  /**
   * Returns the cell value that was replaced, or null when the line had to be created.
   */
  public Object set(int x, int y, Object obj);
  public Object setInt(int x_, int y_, int i_);
  public Object setDouble(int x_, int y_, double f_);
  public Object setFloat(int x_, int y_, float f_);
  public Object setString(int x_, int y_, String s_);
  public Object setBoolean(int x_, int y_, boolean b_);

  /**
   * add an object line at y_.
   */
  public void addYLine(int y_);
  /**
   * add a object in between the horizontal line.
   */
  public void addXLine(int x_);
  
  /**
   * delete an object line
   */
  public void delYLine(int y_);
  /**
   * leave object line only if it's touched.
   */
  public void packYLines();

  /**
   * read ahead to parse a file line by line
   * and build the HCsv.
   */
  public void parse(Scanner in_, Pattern separator_, PrintStream out_);
  /**
   * classical csv
   */
  public void readCommaSeparatedCsv(String fname_, PrintStream out_) 
    throws FileNotFoundException;
  public void readCommaSeparatedCsv(String fname_) 
    throws FileNotFoundException;
  public void readSpaceSeparatedCsv(String fname_, PrintStream out_) 
    throws FileNotFoundException;
  public void readSpaceSeparatedCsv(String fname_) 
    throws FileNotFoundException;
  public void print(String fname_) throws IOException;
  public Appendable toAppendable(Appendable out_, String delim_, 
    String fmt_) throws IOException;
  public void writeObject(String fname_) 
    throws FileNotFoundException, IOException;
  }
