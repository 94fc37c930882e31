/*
 * Default output order for HItemGroup: compares the class name joined directly to the ikey as one
 * string, e.g. "p.A" + "x_2".
 */
package hpkg.fund.item10;

import java.io.Serializable;
import java.util.Comparator;

class IClassComparator
    implements Comparator<HItem>, Serializable {
  public int compare(HItem o1, HItem o2) {
    String s1 = o1.getClass().getName()
        + o1.ikey();
    String s2 = o2.getClass().getName()
        + o2.ikey();
    return s1.compareTo(s2);
  }

  public boolean equals(Object o) {
    return true;
  }
}
