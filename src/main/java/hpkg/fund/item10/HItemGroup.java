/*
 * Reads and writes a set of items as text, holding them in a map keyed by ikey with a list of root
 * ikeys and free comment text. parseItems walks the tokens once: a root-items tag fills the root
 * list, a token naming an instantiable class starts an item, and any other token plus the rest of
 * its line goes to cmt. Stub references are resolved only after every item is read. For output,
 * addItems fills the map by walking inner items, and outputAppendable writes comment, root line,
 * command string and sorted items.
 */
package hpkg.fund.item10;

import hpkg.fund.debug.HDebug;
import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.io.HIOMacro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Item の集まり. 表記は
 *   root-items = N ikey ...
 * に続いて各 Item を並べたもの.
 */
public class HItemGroup implements Serializable {
  public static final String LSEP = HItem.LSEP;

  public static final String TAG_ROOT_ITEMS = "root-items";

  private transient HashMap<String, HItem>
  _allRealItems = null ; // 登録されたすべての Item (ikey -> Item)
                        // HObjLine<HItem> ではなく HashMap なので,
                        // Item を登録する側で親子関係の連結に注意すること

  private ArrayList<String> _rootIKeys = null;

  private transient PrintStream _debugPrinter = null;

  /**
   * Collects unrecognised lines read by parseItems and lines from addArgs; written first on
   * output.
   */
  public StringBuffer cmt = new StringBuffer();

  public HItemGroup() {
  }

  public void parseItems(HItemTokenizer tokenizer) throws
      InstantiationException,
      IllegalAccessException,
      HInvalidItemFormatException,
      ClassNotFoundException {
    // Starts from an empty map and root list, so earlier items are dropped; cmt is not cleared and
    // keeps growing across calls.
    resetItems();

    HItem item = null;
    for ( ; ; ) {
      String token = tokenizer.nextWord();
      if (token == null) break;

      debugPrint1(token);

      // "root-items = 2 a b" yields the tokens root-items, 2, a, b, since '=' and spaces are
      // delimiters.
      if (token.equals(HItemGroup.TAG_ROOT_ITEMS)) {
        // for RootItems
        int nItem = tokenizer.nextInt();
        for (int i = 0; i < nItem; i++) {
          String ikey = tokenizer.nextWord();
          _rootIKeys.add(ikey);
        }
        continue;
      }

      // Any token naming a class that instantiates as HItem begins an item; pushBack lets the
      // item's parseItem re-read that class name as part of its header.
      item = instanceItem(token);
      if (item != null) {
        tokenizer.pushBack();
        item.parseItem(tokenizer);
        // Item は class, ikey は parseItem() で読込済み
        debugPrint2(item);

        // 一応, OK が確認できたので

        _allRealItems.put(item.ikey(), item);
      }
      else {
        // Tokens that are not item classes are kept as comment lines rather than rejected.
        dealWithCommandToken(token, tokenizer);
        debugPrint3(token);
      }
    }

    // Runs after all items are in the map so that references to items appearing later also
    // resolve.
    for (HItem i: _allRealItems.values()) {
      i.overwriteStubItemsWith(_allRealItems);
    }

    return;
  }

  private HItem instanceItem(String className) {
    HItem item = null;
    try {
      // Failures such as an unknown class, no public no-arg constructor or a class not
      // implementing HItem go to HDebug.handleException; if that returns, null results.
      Class<?> c = Class.forName(className);
      item = (HItem)(c.newInstance());
    }
    catch (Exception e) {
      HDebug.handleException(e);
    }
    return item;
  }

  public void readItems(String fname) throws
      InstantiationException,
      IllegalAccessException,
      HInvalidItemFormatException,
      FileNotFoundException, IllegalAccessException,
      HInvalidItemFormatException, IOException,
      InstantiationException, ClassNotFoundException {
    String str = HIOMacro.readFileIntoString(fname);
    HItemTokenizer tokenizer = new HItemTokenizer(str);
    parseItems(tokenizer);
  }

  public List<String> getRootIKeys() {
    return _rootIKeys;
  }

  public String getRootIKey(int i) {
    return getRootIKeys().get(i);
  }

  public HashMap<String, HItem> getItems() {
    return _allRealItems;
  }

  public HItem getItem(String ikey) {
    return (HItem)getItems().get(ikey);
  }

  public void resetItems() {
    _allRealItems = new HashMap<String, HItem>();
    _rootIKeys = new ArrayList<String>();

    return;
  }

  public void clear() {
    resetItems();
    // M command を追加するときは, ここで clear する.
    cmt = new StringBuffer();
    return;
  }

  //--- for Output
  /**
   * item と, その内部の Item を再帰的に _allRealItems に登録し,
   * 新たに登録した Item の数を返す.
   * 登録済みの ikey を持つ Item は辿らない.
   */
  private final int traceItemsRecursively(HItem item) {
    if (item == null) return 0;
    // Already-registered ikeys stop the walk, which also ends cycles because the item is put
    // before its children are visited. If A holds B and C and B holds C, the count is 1 (A) + 2
    // (B, C) + 0 (C again) = 3.
    if (_allRealItems.get(item.ikey()) != null) return 0;

    debugPrint4(item);
    int nitem = 1;
    _allRealItems.put(item.ikey(), item);

    List<HItem> items = item.getInnerItems(new ArrayList<HItem>());
    if (items != null) {
      for (int i = 0; i < items.size(); i++) {
        nitem +=  traceItemsRecursively(items.get(i));
      }
    }
    return nitem;
  }

  /**
   * (1) _allRealItems に item を登録する. その際に, item の
   * inner_items を再帰的に登録する. ikey のつけなおしはしない.
   * ikey が同じ Item は同じ Item であるとする.
   * (2) item がすでに登録済みである場合は, item とその子供の
   * 登録は行わない.
   * (3) _rootIKeys に, item.ikey() を追加する.
   */
  public int addItems(HItem item) {
    if (_allRealItems == null || _rootIKeys == null)
      resetItems();

    // The ikey is added as a root even when the item is already registered and the walk below
    // returns 0, so repeated calls repeat the root.
    _rootIKeys.add(item.ikey());

    return traceItemsRecursively(item);
  }

  /**
   * items の各要素を addItems(HItem) で登録し,
   * 登録した Item の数の合計を返す.
   */
  public int addItems(List<HItem> items) {
    int n = 0;
    for (int i = 0; i < items.size(); i++) {
      int nitem = addItems(items.get(i));
      n += nitem;
    }
    return n;
  }

  public Appendable outputAppendable(Appendable output,
                             Comparator<HItem> order)
      throws IOException, HNoRootIKeyException {
    // comment
    if (cmt != null) {
      // Written before the root check, so output already holds the comment when
      // HNoRootIKeyException is thrown.
      output.append(cmt + LSEP);
    }

    if (_rootIKeys == null || _rootIKeys.size() == 0)
      throw new HNoRootIKeyException();

    // root keys
    output.append(TAG_ROOT_ITEMS + " = " + _rootIKeys.size());
    for (int i = 0; i < _rootIKeys.size(); i++) {
      output.append(" " + _rootIKeys.get(i));
    }
    output.append(LSEP+LSEP);

    String command = commandString();
    if (command != null) output.append(command + LSEP);

    // items
    HItem[] items = _allRealItems.values().toArray(new HItem[0]);

    if (order != null) Arrays.sort(items, order);

    // output
    for (int i = 0; i < items.length; i++) {
      if (items[i] == null) continue;
      HItem item = (HItem)items[i];
      output.append(item.toString() + LSEP+LSEP);
    }

    return output;
  }

  public Appendable outputAppendable(Appendable output)
      throws IOException, HNoRootIKeyException {
    return outputAppendable(output, new IClassComparator());
  }

  public String toString() {
    try {
      // toString cannot throw checked exceptions, so IOException and HNoRootIKeyException come out
      // wrapped in HExceptionWrapper.
      return outputAppendable(new StringBuilder(), new IClassComparator()).toString();
    }
    catch (Exception e) {
      throw new HExceptionWrapper(e);
    }
  }

  // このメソッドでは Exception を TOPLEVEL まで投げる.
  public void printItems(String fname) throws
      FileNotFoundException, IOException {
    String s = toString();
    HIOMacro.printStringToFile(s, fname);
  }

  protected void dealWithCommandToken(String commandToken, HItemTokenizer tokenizer)
      throws HInvalidItemFormatException {
    // assume that the tokens in comment are separated
    // by space, tab or end of line

    cmt.append(commandToken);

    String comment = null;
    try {
      comment = tokenizer.nextLine();
    }
    catch (NoSuchElementException e) {
      throw new HExceptionWrapper(e);
    }
    // Null ends input with only the token stored; a result equal to the line separator is appended
    // alone, and other text gets a separator added so the stored line ends with one.
    if (comment == null) return;

    if (comment.equals(LSEP)) {
      cmt.append(comment);
    }
    else {
      cmt.append(comment + LSEP);
    }

    return;
  }

  /**
   * Subclasses may return extra text written after the root line; null, as here, writes nothing.
   */
  protected String commandString() {
    return null;
  }

  public void addArgs(String commandName, String[] args,
                      String defaultArgs) {
    // Records the argument string as its own line in cmt, so it appears at the head of the output.
    cmt.append(
        HIOMacro.toArgString(commandName, args, defaultArgs)
        + LSEP);
    return;
  }

  public void addArgs(String commandName, String[] args) {
    addArgs(commandName, args, null);
  }

  //--- For debug ---
  public void setDebugPrinter(PrintStream ps) {
    _debugPrinter = ps;
  }

  private void debugPrint(String str) {
    if (_debugPrinter != null) _debugPrinter.println(str);
  }

  private void debugPrint1(String token) {
    debugPrint("Next token -> " + token);
  }

  private void debugPrint2(HItem item) {
    debugPrint(item.getClass().getName()
               + "[" + item.ikey() + "] is OK");
  }

  private void debugPrint3(String token) {
    debugPrint("Next comment -> " + token);
  }

  private void debugPrint4(HItem item) {
    if (_debugPrinter != null) {
      String str = item.toString();
      debugPrint(str);
    }
  }
}
