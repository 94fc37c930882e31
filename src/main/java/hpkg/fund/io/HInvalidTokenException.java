/*
 * Checked exception thrown by checkSpecifiedToken when the token differs from the expected one.
 */
package hpkg.fund.io;

public class HInvalidTokenException extends Exception {
  public HInvalidTokenException() {
    super();
  }
  public HInvalidTokenException(String ems) {
    super(ems);
  }
}
