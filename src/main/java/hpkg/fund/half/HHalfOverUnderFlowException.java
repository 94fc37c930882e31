/*
 * Unchecked exception that HHalf.float2half throws on exponent overflow.
 */
package hpkg.fund.half;

public class HHalfOverUnderFlowException extends RuntimeException {
  public HHalfOverUnderFlowException() {
    super();
  }
  public HHalfOverUnderFlowException(String ems) {
    super(ems);
  }
}
