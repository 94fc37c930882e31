/*
 * Tokenizer for item notation: tab, comma, '=', space and the line separator only split words,
 * while ';' is also returned as a token so item parsers can check separators.
 */
package hpkg.fund.item10;

import hpkg.fund.io.HIOMacro;
import hpkg.fund.io.HStringTokenizerImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Item の表記を読むための tokenizer.
 */
public class HItemTokenizer
    extends HStringTokenizerImpl
    implements Serializable {
  public static final String DFLT_DELIMITS = "\t,= " + HItem.LSEP + HItem.ISEP;
  public static final String DFLT_DELIMITS_TO_BE_RETURNED = HItem.ISEP;

  public HItemTokenizer(String s) {
    super(s, DFLT_DELIMITS, DFLT_DELIMITS_TO_BE_RETURNED);
  }

  public HItemTokenizer(InputStream s) throws IOException {
    super(s, DFLT_DELIMITS, DFLT_DELIMITS_TO_BE_RETURNED);
  }
  public HItemTokenizer(Readable s, int bufferSize)
      throws IOException {
    super(s, bufferSize, DFLT_DELIMITS, DFLT_DELIMITS_TO_BE_RETURNED);
  }

  public String nextLine() {
    // Passes ';' and the line separator as delimiters with only the separator returned, the form
    // HItemGroup uses for the rest of a comment line.
    return nextToken(HItem.LSEP + HItem.ISEP, HItem.LSEP);
  }

  public String nextSpecifiedWord(String word)
      throws HInvalidItemFormatException {
    // Any failure from reading or checking the word is rethrown as HInvalidItemFormatException
    // with the original as cause.
    try {
      return HIOMacro.checkSpecifiedToken(nextWord(), word);
    }
    catch (Exception e) {
      HInvalidItemFormatException e1
          = new HInvalidItemFormatException();
      e1.initCause(e);
      throw e1;
    }
  }
}
