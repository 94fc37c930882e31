/*
 * Base item that reads and writes the "class ikey;" header and hands out ikeys as page name, '_'
 * and a class-wide counter, the page name defaulting to the class initialization time in
 * milliseconds written in base 35. Its static helpers write references as ikeys and read them back
 * as stubs: a stub is a new instance of the same class carrying only the ikey, which
 * overwriteStubItemsWith later replaces with the real item from the group's map.
 */
package hpkg.fund.item10;

import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * (1) Assume that Item begins with "class ikey ;".
 * (2) This first part of Items is interpreted by this base class.
 * (3) In this class, parseItem reads the name of class,
 * the iKey and the item separator.
 */
public class HItemImpl implements HItem {
  private static String _pageName =
      Long.toString(
          Calendar.getInstance().getTime().getTime()
          , 35);

  /**
   * Shared by every page; setPage does not reset it.
   */
  private static int _indexInPage = 0;

  public static void setPage(String pageName) {
    if (pageName != null)
      _pageName = pageName;
  }

  public static String getPage() {
    return _pageName;
  }

  private String _ikey = null;

  public HItemImpl() {
    _ikey = newIKey();
  }

  private String newIKey() {
    String ikey = null;
    // Read and increment happen under one lock so concurrent constructors don't get the same
    // index; page "abc" with index 7 gives "abc_7" and leaves 8.
    synchronized(_pageName) {
      ikey = _pageName + PAGE_SEP + _indexInPage;
      _indexInPage++;
    }
    return ikey;
  }

  public final String ikey() {
    return _ikey;
  }

  public void parseItem(HItemTokenizer tokenizer)
      throws HInvalidItemFormatException,
      ClassNotFoundException, InstantiationException,
      IllegalAccessException {
    String className = tokenizer.nextWord();
    // The header must name this runtime class; the token is compared by reference after interning,
    // and a mismatch throws with the token in the message.
    if (className.intern() != this.getClass().getName()) {
      String msg
          = "\u4e0d\u6b63\u306a\u30af\u30e9\u30b9\u540d\u3067\u3059 : " + className;
      throw new HInvalidItemFormatException(msg);
    }

    _ikey = tokenizer.nextWord();

    // The third token must be the ';' that the tokenizer returns as a token of its own.
    if (tokenizer.nextWord().intern() != HItem.ISEP.intern()) {
      String msg = "\u4e0d\u6b63\u306a Item \u30bb\u30d1\u30ec\u30fc\u30bf\u3067\u3059 : "
          + ikey();
      throw new HInvalidItemFormatException(msg);
    }
  }

  public String toString() {
    return new String(getClass().getName() + " " + ikey() + ISEP);
  }

  public Object clone() throws CloneNotSupportedException {
    HItemImpl item = (HItemImpl)super.clone();
    // The copy gets a fresh ikey so it can sit in the same ikey map as the original.
    item._ikey = newIKey();
    return item;
  }

  public List<HItem> getInnerItems(List<HItem> v) {
    return v;
  }

  public void overwriteStubItemsWith(HashMap<String, HItem> v) {
    return;
  }

  protected static <T extends HItem> T newStubItem(T item,
    HItemTokenizer tokenizer)
    throws HInvalidItemFormatException,
      ClassNotFoundException, InstantiationException,
      IllegalAccessException {
    String ikey = tokenizer.nextWord();
    // NULL_IKEY, as written by toIKeyString(HItem) for null, reads back as a null reference.
    if (ikey.intern() == NULL_IKEY.intern()) return null;

    // Reflection on the runtime class of item builds the placeholder; the argument serves only as
    // a type sample and is not linked to it.
    T nextItem = (T)
        (Class.forName(item.getClass().getName())
         .newInstance());
    ((HItemImpl)nextItem)._ikey = ikey;
    return nextItem;
  }

  protected static <TI extends HItem, T extends TI>
    List<TI> newStubItems(T item,
      HItemTokenizer tokenizer, List<TI> v)
      throws HInvalidItemFormatException,
        ClassNotFoundException,
        InstantiationException,
        IllegalAccessException {

    // Reads the count-then-ikeys form that toIKeyString(List) writes, adding one entry per ikey,
    // nulls included, to v.
    int length = tokenizer.nextInt();
    for (int i = 0; i < length; i++) {
      v.add(newStubItem(item, tokenizer));
    }

    return v;
  }

  protected static <TI extends HItem, T extends TI>
    HObjLine<TI> newStubItems(
      T item, HItemTokenizer tokenizer, HObjLine<TI> v)
      throws HInvalidItemFormatException,
        ClassNotFoundException,
        InstantiationException,
        IllegalAccessException {

    return (HObjLine<TI>)newStubItems(item, tokenizer, (List<TI>)v);
  }

  protected static <T extends HItem> HObjLine<T> newStubItems(
    T item, HItemTokenizer tokenizer)
      throws HInvalidItemFormatException,
        ClassNotFoundException,
        InstantiationException,
        IllegalAccessException {

    return newStubItems(
        item, tokenizer, new HSimpleObjLine<T>());
  }

  protected static <T extends HItem> T
    extractRealItem(T item, HashMap<String, HItem> hash) {
    if (item == null) return null;

    // Returns null when the ikey is not in hash, so unmatched stubs become null.
    return (T)hash.get(item.ikey());
  }

  protected static <T extends HItem> List<T> extractRealItems(
    List<T> vector, HashMap<String, HItem> hash) {
    if (vector == null) return null;
    for (int i = 0; i < vector.size(); i++) {
      vector.set(i, extractRealItem(vector.get(i), hash));
    }
    return vector;
  }

  protected static <T extends HItem> HObjLine<T> extractRealItems(
    HObjLine<T> vector, HashMap<String, HItem> hash) {
    return (HObjLine<T>)extractRealItems((List<T>)vector, hash);
  }

  protected static String toIKeyString(HItem item) {
    if (item == null) return NULL_IKEY;
    return item.ikey();
  }

  protected static <T extends HItem> String toIKeyString(List<T> vector) {
    if (vector == null) return "0";
    // Count first, then each ikey or NULL_IKEY: a list of item a_1 and null gives "2 a_1 $0".
    StringBuffer buffer = new StringBuffer(vector.size() + "");
    for (int i = 0; i < vector.size(); i++) {
      T item = vector.get(i);
      buffer.append(" " + toIKeyString(item));
    }
    return buffer.toString();
  }

  protected static <T extends HItem> String toIKeyString(T[] vector) {
    if (vector == null) return "0";
    StringBuffer buffer = new StringBuffer(vector.length + "");
    for (int i = 0; i < vector.length; i++) {
      T item = vector[i];
      buffer.append(" " + toIKeyString(item));
    }
    return buffer.toString();
  }
}
