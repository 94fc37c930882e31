/*
 * Orders CsvEntry objects ascending by CAD abnormality; HROCMacro sorts with it before building
 * ROC points, and equal values compare as 0.
 */
package hpkg.tk.lcc_base;

import java.util.Comparator;

/**
 * CsvEntry に対する比較関数を提供します。
 * ＣＡＤ異常度に対する比較関数を提供します。
 */
class CsvEntryComparator implements Comparator<CsvEntry> {
  @Override
  public boolean equals(Object o) { return false; }
  @Override
  public int compare(CsvEntry t, CsvEntry u) {
    if      (t.CAD異常度 < u.CAD異常度) return -1;
    else if (t.CAD異常度 > u.CAD異常度) return  1;
    else                                return  0;
  }
}
