package hpkg.fund.mi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * class for representing double array in MI
 * @ingroup hpkgfundgrp
 *
 */
public class HMIDoubleArray implements HMIElement{
  private short _key = 0;
  private double[] _value = null;

  /**
   * Constructor
   *
   * @param key elements's key
   * @param v array of doubles
   */
  public HMIDoubleArray(short key, double[] v){
    _key = key;
    _value = v;
  }
  
  /**
   * Constructor
   *
   * @param key elements's key
   * @param v array of doubles
   */
  public HMIDoubleArray(int key, double[] v){
    this( (short)key , v );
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
   * gets array of doubles
   *
   * @return array of doubles
   */
  public  double[] getDoubles(){
     return _value;
  }

  /**
   * read elements's data from IMFstream
   *
   * @param dis input stream
   * @throws IOException when I/O error throwed from DataInputStream
   */
  public void readElement(DataInputStream dis) throws IOException{
    // The prefix is a byte count divided by 8, so 24 gives 3 doubles. A count that is not a
    // multiple of 8 is truncated: 20 gives 2 doubles, consuming 16 bytes.
    int len=dis.readInt()/8;
    if( len < 0 ){
      throw new IOException( "invalid element length: " + len );
    }
    // The initial capacity is capped at 8192 elements, so memory follows the data actually read
    // rather than the declared length.
    double[] values = new double[ Math.min( len, 8192 ) ];
    for( int i=0; i < len; i++ ){
      if( i == values.length ){
        // The capacity doubles up to len: 8192, 16384 and so on, with the last step capped at len.
        values = Arrays.copyOf( values, (int)Math.min( (long)len, (long)values.length * 2 ) );
      }
      values[i] = dis.readDouble();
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
    // The prefix is written as a byte count, 8 per double, matching the division in readElement.
    dos.writeInt(len*8);
    for( int i=0; i < len; i++ ){
      dos.writeDouble( _value[i] );
    }
  }


}
