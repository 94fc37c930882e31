/*
 * Item holding free text after the common header, as in "class ikey; text;". HItemImpl handles the
 * header and ikey; here a null buffer means no text, which toString writes as just the closing
 * ';'.
 */
package hpkg.fund.item10;

import java.util.HashMap;
import java.util.List;

/**
 * コメント文字列を持つ Item.
 * 表記は "class ikey; comment;" となる.
 */
public class HComment extends HItemImpl {
  public StringBuffer cmt = null;

  public void prepareCmt() {
    if (cmt == null) cmt = new StringBuffer();
  }

  public void setCmt(String s) {
    cmt = new StringBuffer(s);
  }

  public void addCmt(String s) {
    prepareCmt();
    cmt.append(s);
  }

  public HComment() {
  }

  public HComment(String comment) {
    setCmt(comment);
  }

  public void parseItem(HItemTokenizer s) throws
      HInvalidItemFormatException,
      ClassNotFoundException, InstantiationException,
      IllegalAccessException {
    super.parseItem(s);
    cmt = null;
    // Reads up to the next ';'; a token equal to ';' means the text was empty, otherwise nextWord
    // consumes the closing ';'.
    String str = s.nextToken(HItem.ISEP, HItem.ISEP);
    if (str.intern() == HItem.ISEP.intern()) return;
    s.nextWord(); // for ';'
    cmt = new StringBuffer(str);
  }

  public String toString() {
    if (cmt != null) {
      return new String(super.toString() + cmt.toString() + HItem.ISEP);
    }
    return new String(super.toString() + HItem.ISEP);
  }

  public void clean() {
    cmt = null;
  }

  public Object clone() throws CloneNotSupportedException {
    HComment c = (HComment)super.clone();
    // Copies the buffer so later appends don't reach the original; super.clone has already given
    // the copy a new ikey.
    if (cmt != null)
      c.cmt = new StringBuffer(cmt.toString());
    return c;
  }

  public List<HItem> getInnerItems(List<HItem> v) {
    return super.getInnerItems(v);
  }

  public void overwriteStubItemsWith(HashMap<String, HItem> v) {
    super.overwriteStubItemsWith(v);
  }
}
