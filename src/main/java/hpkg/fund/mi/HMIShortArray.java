package hpkg.fund.mi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * class for representing short array in MappedImage
 *
 */
public class HMIShortArray implements HMIElement{
  private short _key = 0;
  private short[] _value = null;

  /**
   * Constructor
   *
   * @param key elements's key
   * @param v array of shorts
   */
  public HMIShortArray( short key, short[] v ){
    _key = key;
    _value = v;
  }

  /**
   * Constructor
   *
   * @param key elements's key
   * @param v array of shorts
   */
  public HMIShortArray( int key, short[] v ){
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
   * gets array of shorts
   *
   * @return array of shorts
   */
  public short[] getShorts(){
     return _value;
  }

  /**
   * read elements's data from IMFstream
   *
   * @param dis input stream
   * @throws IOException when I/O error throwed from DataInputStream
   */
  public void readElement(DataInputStream dis) throws IOException{
    // The prefix counts bytes, 2 per element, as writeElement writes it.
    int len=dis.readInt()/2;
    if( len < 0 ){
      throw new IOException( "invalid element length: " + len );
    }
    // The initial capacity is capped at 8192 elements and grows by doubling, with the last step
    // capped at len.
    short[] values = new short[ Math.min( len, 8192 ) ];
    for(int i=0; i<len; ++i){
      if( i == values.length ){
        values = Arrays.copyOf( values, (int)Math.min( (long)len, (long)values.length * 2 ) );
      }
      values[i]=dis.readShort();
    }
    _value = values;
  }

  /**
   * write elements's data to IMFstream
   *
   * @param dos output stream
   * @throws IOException when I/O error throwed from DataOutputStream
   */
  public void writeElement(DataOutputStream dos) 
  throws IOException{
    int len=_value.length;
    // The byte count: 2 per short.
    dos.writeInt(len*2);
    for(int i=0; i<len; ++i){
      dos.writeShort( _value[i] );
    }
  }

}
