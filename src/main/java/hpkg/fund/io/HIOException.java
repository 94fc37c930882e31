/*
 * Subclass of HException with only empty and message constructors.
 */
package hpkg.fund.io;

import hpkg.fund.debug.HException;

public class HIOException extends HException {
  public HIOException() {
    super();
  }
  public HIOException(String ems) {
    super(ems);
  }
}
