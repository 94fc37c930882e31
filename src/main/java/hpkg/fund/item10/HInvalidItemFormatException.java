package hpkg.fund.item10;

import hpkg.fund.io.HInvalidTokenException;

import java.io.Serializable;

/**
 * parseItem(HItemTokenizer s) で, s の表記が
 * その Item として不正な場合に投げられる.
 */

public class HInvalidItemFormatException
    extends HInvalidTokenException implements Serializable {
  public HInvalidItemFormatException () {
  }
  /**
   * The message goes to HInvalidTokenException.
   */
  public HInvalidItemFormatException (String message) {
    super(message);
  }
}
