package hpkg.fund.mi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * interface of data element in MappedImage
 *
 */
public interface HMIElement{
  /** delimiter used in string representations. */
  public static final String DL="/" ;
  /**
   * gets elements's key
   *
   * @return elements's key
   */
  public abstract short key();

  /**
   * read elements's data from IMFstream
   *
   * @param dis input stream
   * @throws IOException when I/O error throwed from DataInputStream
   */
  public abstract void readElement(DataInputStream dis) throws IOException;

  /**
   * write elements's data to IMFstream
   *
   * @param dos output stream
   * @throws IOException when I/O error throwed from DataOutputStream 
   */
  public abstract void writeElement(DataOutputStream dos) throws IOException;
}
