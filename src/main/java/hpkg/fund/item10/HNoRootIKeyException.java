/*
 * Checked exception, so outputAppendable callers must handle it; HItemGroup.toString wraps it in
 * HExceptionWrapper.
 */
package hpkg.fund.item10;

import java.io.Serializable;

/**
 * HItemGroup の出力時に root-items が無い場合に投げられる.
 */

public class HNoRootIKeyException
    extends Exception implements Serializable {
  public HNoRootIKeyException () {
    super();
  }
  public HNoRootIKeyException (String message) {
    super(message);
  }
}
