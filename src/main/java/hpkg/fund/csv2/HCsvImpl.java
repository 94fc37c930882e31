/*
 * Keeps a table of mixed-type cells as a line of rows, each row itself an object line of cells,
 * plus a free-text comment buffer. Cells are written through set and its typed wrappers, which
 * create a row on first touch and widen the recorded maximum width; the typed getters cast
 * whatever get returns. parse fills the rows from a Scanner and sends lines that start with the
 * comment prefix to the comment buffer. The read and readXxxCsv methods pick the input source and
 * separator pattern before calling parse. Output goes through toAppendable, which toString and
 * print share.
 */
package hpkg.fund.csv2;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.io.HInvalidTokenException;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Simple Object Csv.
 */
public class HCsvImpl implements HCsv
  {
  /**
   * Rows indexed by y; a slot may hold null, and the readers treat such a slot as a row with no
   * cells.
   */
  private HObjLine cellLines= null;
  /**
   * Widest row width recorded so far. It is -1 after the default constructor until a cell is set
   * or a parse runs, and delYLine never lowers it.
   */
  private int xsize= -1;
  /**
   * Text gathered from comment lines and addCmt, written before the rows by toAppendable; parse
   * does not clear it, so repeated reads keep adding to it.
   */
  public StringBuffer comment= null;

  private void makeLocal()
    {
    this.cellLines= this.newList();
    }
  private void makeLocal(HCsvImpl csv_)
    {
    // These are reference assignments, so this object and csv_ then share the same row list and
    // comment buffer, and a later set on either is seen by both.
    this.cellLines= csv_.cellLines;
    this.xsize= csv_.xsize;
    this.comment= csv_.comment;
    }

  public HCsvImpl()
    {
    this.makeLocal();
    }
  public HCsvImpl(HCsv csv_)
    {
    this();
    // The cast throws ClassCastException when csv_ is another HCsv implementation; the empty list
    // made by this() is replaced here.
    this.makeLocal((HCsvImpl)csv_);
    }

  /**
   * occupied size of a given y_ line.
   */
  public int xsize(int y_)
    {
    HObjLine line= (HObjLine)this.cellLines.get(y_);
    // A row slot that was never set counts as having no cells.
    if(line == null)
      return 0;
    return line.size();
    }
  /**
   * maximun occupied size by time.
   */
  public int xsize()
    {
    return this.xsize;
    }
  public int ysize()
    {
    return this.cellLines.size();
    }
  public Object get(int x_, int y_)
    {
    List line= (List)this.cellLines.get(y_);
    if(line == null)
      return null;
    return line.get(x_);
    }
  public int getInt(int x_, int y_)
    {
    // A non-Number cell throws ClassCastException, and a null cell or missing row throws
    // NullPointerException at the intValue call.
    return ((Number)this.get(x_, y_)).intValue();
    }
  public double getDouble(int x_, int y_)
    {
    return ((Number)this.get(x_, y_)).doubleValue();
    }
  public String getString(int x_, int y_)
    {
    return (String)this.get(x_, y_);
    }
  public boolean getBoolean(int x_, int y_)
    {
    return ((Boolean)this.get(x_, y_)).booleanValue();
    }
  public String getSpecifiedString(int x_, int y_, String c_) 
    throws HInvalidTokenException
    {
    return HIOMacro.checkSpecifiedToken(this.getString(x_, y_), c_);
    }

  public String getYLine(int y_)
    {
    throw new UnsupportedOperationException();
    }
  public Object set(int x_, int y_, Object obj_)
    {
    List line= (List)this.cellLines.get(y_);
    // The first write into a missing row makes a fresh row, so the previous value is reported as
    // null.
    if(line == null)
      {
      line= this.newList();
      line.set(x_, obj_);
      this.cellLines.set(y_, line);
      if(x_ >= this.xsize)
        this.xsize= x_+1;
      return null;
      }
    // The width grows to x_+1 only when the write lands past it; for example, a write at x_=4 with
    // xsize 3 sets it to 5.
    if(x_ >= this.xsize)
      this.xsize= x_+1;
    // Returns the cell's previous content.
    return line.set(x_, obj_);
    }

  public Object setInt(int x_, int y_, int i_)
    {
    return this.set(x_, y_, new Integer(i_));
    }
  public Object setDouble(int x_, int y_, double d_)
    {
    return this.set(x_, y_, new Double(d_));
    }
  public Object setFloat(int x_, int y_, float f_)
    {
    return this.set(x_, y_, new Float(f_));
    }
  public Object setString(int x_, int y_, String s_)
    {
    return this.set(x_, y_, s_);
    }
  public Object setBoolean(int x_, int y_, boolean b_)
    {
    return this.set(x_, y_, b_);
    }
  /**
   * delete a specified y_-line.
   */
  public void delYLine(int y_)
    {
    this.cellLines.remove(y_);
    }
  public void packYLines()
    {
    this.cellLines.pack().trim();
    }
  /**
   * add a specified y_-line.
   */
  public void addYLine(int row_)
    {
    // Inserts an empty row before row_ and shifts later rows down; xsize is untouched because the
    // new row has no cells.
    this.cellLines.add(row_, this.newList());
    }
  /**
   * insert an empty cell at x_ in every non-empty line.
   */
  public void addXLine(int x_)
    {
    for(int y= 0; y < this.cellLines.size(); y++)
      {
      List line= (List)this.cellLines.get(y);
      // Null or empty rows are left alone, so they stay empty instead of gaining a single null
      // cell.
      if(line == null || line.size() == 0)
        continue;
      line.add(x_, null);
      // The width becomes the longest row after the insertion; for example, a 3-cell row grows to
      // 4 and xsize 3 becomes 4.
      this.xsize= Math.max(this.xsize, line.size());
      }
    }

  protected HObjLine newList()
    {
    return new HSimpleObjLine();
    }
  /**
   * read ahead to parse a file line by line
   * and build the HCsv.
   */
  public void parse(Scanner in_, Pattern p_, PrintStream out_)
    {
    // Existing rows are dropped and the width restarts at 0 on every parse.
    this.cellLines= this.newList();
    this.xsize= 0;
    String line= null;
    while(in_.hasNextLine())
      {
      line= in_.nextLine();
      // Only zero-length lines are skipped; a line of spaces still reaches the line parser.
      if(line == null || line.length() == 0)
        continue;
      // matches needs the whole line: optional leading whitespace, the comment prefix, then
      // anything. So "  # note" is a comment but "a,#b" is not.
      if(line.matches("(?m)\\s*"+COMMENT_PREFIX+".*"))
        {
        this.addCmt(line+LSEP);
        if(out_ != null)
          out_.println(line);
        continue ;
        }
      Scanner lScan= new Scanner(line);
      HObjLine hLine= this.newList();
      HIOMacro.parseSeparatedLine(lScan, p_, out_, hLine);
      // The widest parsed row sets the width.
      if(this.xsize <= hLine.size())
        this.xsize= hLine.size();
      this.cellLines.add(hLine);
      }
    }
  public void read(String fname_, Pattern p_, PrintStream out_) 
    throws FileNotFoundException
    {
    // Null or "-" reads standard input, which is not closed afterwards; only the file Scanner
    // below is closed.
    if(fname_ == null || fname_.equals("-"))
      {
      this.parse(new Scanner(System.in), p_, out_);
      return;
      }
    Scanner in= new Scanner(new File(fname_));
    this.parse(in, p_, out_);
    in.close();
    }
  /**
   * classical csv
   */
  public void readCommaSeparatedCsv(String fname_, PrintStream out_) 
    throws FileNotFoundException
    {
    this.read(fname_, PATTERN_COMMA_SEPARATED, out_);
    }
  public void readCommaSeparatedCsv(String fname_) 
    throws FileNotFoundException
    {
    this.readCommaSeparatedCsv(fname_, null);
    }
  public void readSpaceSeparatedCsv(String fname_, PrintStream out_) 
    throws FileNotFoundException
    {
    this.read(fname_, PATTERN_SPACE_SEPARATED, out_);
    }
  public void readSpaceSeparatedCsv(String fname_) 
    throws FileNotFoundException
    {
    this.readSpaceSeparatedCsv(fname_, null);
    }

  /**
   * write the comment and the cells to out_.
   */
  public Appendable toAppendable(Appendable out_, String delim_, 
    String fmt_) throws IOException
    {
    Object e= null;
    // Comment text goes first; lines added by parse already carry their line separators.
    if(this.comment != null)
      out_.append(this.comment.toString());
    /** (first) size on Y (rows)*/
    for(int y= 0; y < this.cellLines.size(); y++)
      {
      /** (follow) for each line */
      List line= (List)this.cellLines.get(y);
      // A null row writes nothing, not even a line separator, so the output can have fewer lines
      // than ysize.
      if(line == null)
        continue;
      for(int x= 0; x < line.size(); x++)
        {
        e= this.get(x, y);
        String s= null;
        // Null cells print HIOMacro.EMPTY_CHAR, and only Double cells use fmt_ (Float and Integer
        // use toString). With "%1.5g", the row [1, null, 2.5] comes out as 1, the empty mark and
        // 2.5000, joined by delim_.
        if(e == null)
          s= HIOMacro.EMPTY_CHAR;
        else
          if(fmt_ != null && e instanceof Double)
            s= String.format(fmt_, ((Number)e).doubleValue());
          else
            s= e.toString();
        out_.append(s);
        // The delimiter goes between cells, never after the last one.
        if(x < line.size()-1)
          out_.append(delim_);
        }
      out_.append(LSEP);
      }
    return out_;
    }
  /**
   * create a String out of it.
   */
  public String toString()
    {
    try
      {
      return (this.toAppendable(new StringBuffer(), _DD, DEFAULT_FORMAT_DOUBLE)).toString();
      }
    catch(Exception ex_)
      {
      // The checked IOException declared by toAppendable is rethrown unchecked, because toString
      // cannot declare it.
      throw new HExceptionWrapper(ex_);
      }
    }
  /**
   * write the csv to fname_, or to stdout for null or "-".
   */
  public void print(String fname_) throws IOException
    {
    FileWriter out_f= null;
    if(fname_ == null || fname_.equals("-"))
      {
      // Wraps the standard output descriptor; below, it is flushed but not closed, so later writes
      // to stdout still work.
      out_f= new FileWriter(FileDescriptor.out);
      }
    else
      out_f= new FileWriter(fname_);
    PrintWriter out= new PrintWriter(out_f);
    this.toAppendable(out, _DD, DEFAULT_FORMAT_DOUBLE);
    out.flush();
    out_f.flush();
    if(fname_ != null && !fname_.equals("-"))
      {
      out.close();
      out_f.close();
      }
    }
  public static HCsv readObject(String fname_) 
    throws FileNotFoundException, IOException, ClassNotFoundException
    {
    // The stored object must be an HCsv, otherwise the cast throws ClassCastException.
    return (HCsv)HIOMacro.readGZippedSerializedObject(fname_);
    }
  public void writeObject(String fname_) 
    throws FileNotFoundException, IOException
    {
    HIOMacro.writeGZippedSerializedObject(this, fname_);
    }
  /**
   * append to the comment of the data.
   */
  public void addCmt(String tobe_add_)
    {
    // The buffer is made on first use, so comment stays null for tables without comments and
    // toAppendable then writes none.
    if(this.comment == null)
      this.comment= new StringBuffer();
    this.comment.append(tobe_add_);
    }
  }
