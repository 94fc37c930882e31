package hpkg.fund.mi;

/**
 * Exception class for reporting existence of invalid key in MI
 */
public class HInvalidMIKeyException extends Exception {

  /**
   * Default constructor
   */
  public HInvalidMIKeyException(){
    super();
  }

  /**
   * constructor with error message
   *
   * @param msg error message
   */
  public HInvalidMIKeyException(String msg){
    // The message is kept by Exception and returned by getMessage.
    super(msg);

  }

}
