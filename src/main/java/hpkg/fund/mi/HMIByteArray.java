package hpkg.fund.mi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * class for representing byte array in MappedImage
 *
 */
public class HMIByteArray implements HMIElement{
  private short _key=0;
  private byte[] _value=null;

  /**
   * Constructor
   *
   * @param key elements's key
   */
  public HMIByteArray( short key ){
    _key=key;
  }

  /**
   * Constructor
   *
   * @param key elements's key
   * @param v array of bytes
   */
  public HMIByteArray( short key, byte[] v ){
    _key = key;
    _value = v;
  }
  
  /**
   * Constructor
   *
   * @param key elements's key
   * @param v array of bytes
   */
  public HMIByteArray( int key, byte[] v ){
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
   * gets array of bytes
   *
   * @return array of bytes
   */
  public byte[] getBytes(){
    return _value;
  }

  /**
   * add array of bytes
   *
   * @param bs the addition sub-array of bytes
   */
  public void addBytes( byte[] bs ){
    // _value must be non-null, so this fails after the key-only constructor until a value has been
    // read.
    byte[] tmp = new byte[ _value.length + bs.length ];
    for( int i=0; i < _value.length; ++i ){
      tmp[i] = _value[i];
    }
    for( int i=0; i < bs.length; ++i ){
      tmp[i+_value.length] = bs[i];
    }
    _value = tmp;
  }
  
  /**
   * returns contained byte-array as a DataInputStream
   * 
   * @return byte-array as a DataInputStream
   * @throws IOException
   */
  public DataInputStream toDataInputStream() throws IOException{
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // The resulting stream starts with the 4-byte length prefix, followed by the bytes.
    writeElement( new DataOutputStream( bos ) );
    byte[] result = bos.toByteArray();
    ByteArrayInputStream bis = new ByteArrayInputStream( result );
    DataInputStream dis = new DataInputStream( bis );
    return dis;
  }

  /**
   * read elements's data from IMFstream
   *
   * @param dis input stream
   * @throws IOException when I/O error throwed from DataInputStream
   */
  public void readElement( DataInputStream dis ) throws IOException{
    // The length prefix is a signed int, so a negative count is rejected before anything is
    // allocated.
    long len=dis.readInt();
    if( len < 0 ){
      throw new IOException( "invalid element length: " + len );
    }
    _value = readBytes( dis, (int)len );
  }

  private static byte[] readBytes( DataInputStream dis, int len ) throws IOException{
    // The buffer grows only as bytes actually arrive, so a large declared length costs no memory
    // up front. readFully throws EOFException if the stream ends early. A length of 0 skips the
    // loop and yields an empty array.
    int chunkSize = Math.min( len, 8192 );
    ByteArrayOutputStream bos = new ByteArrayOutputStream( chunkSize );
    byte[] chunk = new byte[ chunkSize ];
    int remaining = len;
    while( remaining > 0 ){
      int n = Math.min( remaining, chunk.length );
      dis.readFully( chunk, 0, n );
      bos.write( chunk, 0, n );
      remaining -= n;
    }
    return bos.toByteArray();
  }

  /**
   * write elements's data to IMFstream
   *
   * @param dos output stream
   * @throws IOException when I/O error throwed from DataOutputStream 
   */
  public void writeElement( DataOutputStream dos ) throws IOException{
    int len=_value.length;
    dos.writeInt(len);
    dos.write(_value);
  }

  /**
   * returns string for identification
   * 
   * @return string for identification
   */
  public String toString( ){
    // The bytes are decoded with the platform default charset.
    return this.getClass().getName()+DL+key()+DL+new String( _value );
  }
}
