package hpkg.fund.mi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * class for representing integer array in MappedImage
 *
 */
public class HMIIntArray implements HMIElement{
  private short _key = 0;
  private int[] _value = null;

  /**
   * Constructor
   *
   * @param key elements's key
   * @param v array of ints
   */
  public HMIIntArray( short key, int[] v ){
    _key = key;
    _value = v;
  }

  /**
   * Constructor
   *
   * @param key elements's key
   * @param v array of ints
   */
  public HMIIntArray( int key, int[] v ){
    this( (short)key , v ) ;
  }

  /**
   * gets elements's key
   *
   * @return elements's key
   */
  public short key(){
    return _key;
  }

  /**
   * gets array of ints
   *
   * @return array of ints
   */
  public int[] getInts(){
     return _value;
  }

  /**
   * read elements's data from IMFstream
   *
   * @param dis input stream
   * @throws IOException when I/O error throwed from DataInputStream
   */
  public void readElement(DataInputStream dis) throws IOException{
    // The prefix is a byte count divided by 4, so 12 gives 3 ints.
    int len=dis.readInt()/4;
    if( len < 0 ){
      throw new IOException( "invalid element length: " + len );
    }
    // The initial capacity is capped at 8192 elements and grows by doubling, with the last step
    // capped at len.
    int[] values = new int[ Math.min( len, 8192 ) ];
    for(int i=0; i<len; ++i){
      if( i == values.length ){
        values = Arrays.copyOf( values, (int)Math.min( (long)len, (long)values.length * 2 ) );
      }
      values[i]=dis.readInt();
    }
    _value = values;
  }

  /**
   * write elements's data to IMFstream
   *
   * @param dos output stream
   */
  public void writeElement(DataOutputStream dos) throws IOException{
    int len=_value.length;
    // The byte count written, 4 per int, matches the division in readElement.
    dos.writeInt(len*4);
    for(int i=0; i<len; ++i){
      dos.writeInt(_value[i]);
    }
  }

}
