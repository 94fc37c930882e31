/*
 * One CSV row: the recommendation verdict and the CAD abnormality, printed space-separated by
 * toString.
 */
package hpkg.tk.lcc_base;

/**
 * ＣＳＶファイルの一行のエントリを構成します。１．リコメンドの正誤, ２．ＣＡＤ異常度
 */
class CsvEntry {

  int judgeDr;       // リコメンドの正誤
  double CAD異常度;  // ＣＡＤ異常度

  @Override
  public String toString() {
    return new String(judgeDr+" "+CAD異常度);
  }
}
