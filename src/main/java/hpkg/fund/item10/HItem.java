/*
 * Common contract of items stored in an HItemGroup: the constants form the text notation, ikey
 * keys the group's map, getInnerItems adds referenced items to the given list, and
 * overwriteStubItemsWith swaps ikey-only placeholders for real items after parsing.
 */
package hpkg.fund.item10;

import hpkg.fund.io.HIOMacro;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public abstract interface HItem extends Serializable, Cloneable {
  public static final String LSEP = HIOMacro.LSEP;
  public static final String TAB = "\t";
  public static final String SPC = " ";
  public static final String ISEP = ";";
  public static final String NULL_IKEY = "$0";
  public static final String PAGE_SEP = "_";

  public String ikey();

  public void parseItem(HItemTokenizer s) throws
      HInvalidItemFormatException,
      ClassNotFoundException, InstantiationException,
      IllegalAccessException;

  public List<HItem> getInnerItems(List<HItem> a);

  public void overwriteStubItemsWith(HashMap<String, HItem> hash);
}
