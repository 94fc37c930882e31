/*
 * Checked exception for ofml failures, created with or without a message.
 */
package hpkg.tk.ofm.lung;

import hpkg.fund.debug.HException;

/**
 * ofml内部での何らかの例外を表すクラス
 */
public class HOFMLException extends HException {

  public
  HOFMLException() {
    super();
  }

  public
  HOFMLException(String message) {
    super(message);
  }
}

//EOF
