/*
 * Declares a serializable token source that is also an Enumeration, with typed readers for words,
 * ints, longs, doubles and lines, indexed delimiter strings and pushBack.
 */
package hpkg.fund.io;

import java.io.Serializable;
import java.util.Enumeration;

public interface HStringTokenizer extends Serializable, Enumeration {
  public String nextToken(String h,String t);
  public boolean hasMoreTokens();
  public String getDelimits(int i);
  public char delimitChar();
  public String setDelimits(int i,String h);
  public void pushBack();
	public String nextWord();
  public String nextSpecifiedWord(String word) throws HInvalidTokenException;
	
	/**
	 * HIOMacro.parseInts and parseDoubles call nextInt for the count, then nextInt or nextDouble
	 * once per value.
	 */
	public int nextInt();
	public long nextLong();
	public int[] nextInts(int offset);

	public double nextDouble();
	public double[] nextDoubles(int offset);

  public String nextLine();
  public boolean isLineSeparator(String ts);
  
}
