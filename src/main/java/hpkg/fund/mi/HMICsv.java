package hpkg.fund.mi;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvImpl;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Scanner;

/**
 * class for representing csv data in MI
 * @ingroup hpkgfundgrp
 *
 */
public class HMICsv implements HMIElement{
  
  /**
   * Constructor
   *
   * @param key elements's key
   * @param csv Csv object that is corresponding to data-bytes
   */
  public HMICsv( short key , HCsv csv){
    _key=key;
    _csv=csv;
  }
  
  /**
   * Constructor
   *
   * @param key elements's key
   * @param csv Csv object that is corresponding to data-bytes
   */
  public HMICsv( int key , HCsv csv){
    this( (short)key , csv ) ;
  }
  
  /**
   * Constructor
   *
   * @param key elements's key
   */
  public HMICsv( short key ){
    _key=key ;
  }

  /**
   * Constructor
   *
   * @param key elements's key
   */
  public HMICsv( int key ){
    this( (short)key ) ;
  }

  private short _key = 0;
  private HCsv _csv = null;
  

  /**
   * gets elements's key
   *
   * @return elements's key
   */
  public short key(){
    return _key;
  }
 
  
  /**
   * read elements's data from IMFstream
   *
   * @param dis input stream
   * @throws IOException when I/O error throwed from DataInputStream
   */
  public void readElement( DataInputStream dis ) throws IOException{
    int len=dis.readInt();
    if( len < 0 ){
      throw new IOException( "invalid element length: " + len );
    }
    // The length prefix counts bytes, not characters.
    byte[] value = readBytes( dis , len );
    _csv = new HCsvImpl( );
    // The text is decoded with the platform default charset, matching getBytes in writeElement
    // only when both sides use the same default.
    Scanner scanner= new Scanner( new String( value ) ) ;
    _csv.parse( scanner , HCsv.PATTERN_COMMA_SEPARATED , null ) ;
  }

  private static byte[] readBytes( DataInputStream dis , int len ) throws IOException{
    int chunkSize = Math.min( len , 8192 );
    ByteArrayOutputStream bos = new ByteArrayOutputStream( chunkSize );
    byte[] chunk = new byte[ chunkSize ];
    int remaining = len;
    while( remaining > 0 ){
      int n = Math.min( remaining , chunk.length );
      dis.readFully( chunk , 0 , n );
      bos.write( chunk , 0 , n );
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
    // _csv must be set before writing; the key-only constructor leaves it null until readElement
    // runs.
    byte value[]=_csv.toString( ).getBytes( ) ;
    dos.writeInt( value.length );
    dos.write( value ) ;
  }
  
  /**
   * gets the csv object
   * 
   * @return the csv object
   */
  public HCsv getCsv( ){ 
    return _csv ;
  }
  
  /**
   * returns string for identification
   * 
   *@return string for identification
   */
  public String toString( ){
    return this.getClass().getName()+DL+key()+DL+_csv.toString( );
  }
}
