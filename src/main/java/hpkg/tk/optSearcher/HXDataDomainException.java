/*
 * Checked exception for a coordinate that cannot take a value, such as one outside its range.
 */
package hpkg.tk.optSearcher;

/** HXDataに関係する処理の例外．<br>
 * 最小値，最大値の範囲外の値が代入されようとした場合などに投げられる．
 * @see HXData
 */
public class HXDataDomainException extends Exception {
  public HXDataDomainException() {
    super();
  }

  public HXDataDomainException(String s) {
    super(s);
  }
}
