package hpkg.fund.item10.objitem;

import hpkg.fund.item10.HComment;
import hpkg.fund.item10.HInvalidItemFormatException;
import hpkg.fund.item10.HItemTokenizer;

import java.io.File;
import java.io.IOException;

/**
 * base class of items holding a target object and the path it is read from or written to.
 */
public abstract class HObjItem<T> extends HComment {
  private T obj= null ;
  private String path=null ;

  HObjItem( ) {
  }

  HObjItem( T obj , String path ) {
    this.obj=obj ;
    this.path=path ;
  }

  public T getObj( ) {
    return obj ;
  }

  public void setObj(T obj) {
    this.obj=obj ;
  }
  
  public String getPath() {
    return path ;
  }
  
  /** sets path and returns old path. */
  public String setPath(String path) {
    // The previous path is returned so a caller can restore it.
    String oldPath= this.path ;
    this.path= path ;
    return oldPath;
  }
  
  /** reads target object. */
  public abstract HObjItem<T> read( ) throws IOException;
  
  /** writes target object. */
  public abstract HObjItem<T> write( ) throws IOException;

  /** reads object if it is not read yet. */
  public HObjItem<T> readIfNull( ) throws IOException {
    // Read happens only once; later calls return this without touching the file until clearObj
    // resets the object.
    if( getObj( ) == null ) {
      return read( );
    } else {
      return this ;
    }
  }

  /** clears target object */
  public void clearObj( ) {
    setObj( null );
  }
  
  /** returns true if path pointed is valid */
  public boolean exists() {
    return exists( getPath( ) );
  }
  
  /** returns true if file pointed is valid */
  public static boolean exists( String fileName ) {
    File f= new File( fileName ) ;
    return f.exists();
  }

  
//for reader

  /** parses item */
  public void parseItem( HItemTokenizer tokenizer ) throws HInvalidItemFormatException, ClassNotFoundException, InstantiationException, IllegalAccessException {
    // Path and object are reset first so that nothing from an earlier parse carries over when the
    // item text has no path key.
    super.parseItem( tokenizer );
    path=null ;
    obj=null ;
    String key ;
    while( true ) {
      // Interning lets keys be compared with ==; keys other than "path" are skipped, and ";" ends
      // the item.
      key= tokenizer.nextWord( ).intern( );
      if( key == "path".intern( ) ) path= tokenizer.nextWord( ) ;
      else if( key == ";".intern( ) ) break ;
    }
    return ;
  }


  public String toString( ) {
    StringBuffer sb= new StringBuffer( super.toString( ) ) ;
    if( path != null ) {
      // The path line is left out entirely when no path is set; the ";" terminator is always
      // written.
      sb.append( LSEP+"\t"+"path = "+path ) ;
    }
    sb.append( ";" ) ;
    return sb.toString( ) ;
  }
}
