package hpkg.fund.item10.objitem;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.parl.HParl;

import java.io.IOException;

/**
 * class for reading Parl in form of AnyImage Format item, by each HParlItem object.
 * 
 *
 */
public class HParlItem extends HObjItem<HParl> {
  /** builder without target but to be read. */
  public HParlItem( ) {
    super( );
  }

  /** builder with target as it instance. */
  public HParlItem( HParl mi , String path ) {
    super( mi , path );
  }
  
  /** builder with target as it instance. */
  public HParlItem( String path ) {
    this( null , path );
  }
  
  /** reads image pointed by path
   * 
   */
  public HObjItem<HParl> read( ) throws IOException {
    try {
      HParl mi = new HParl( );
      // Any exception from reading is rethrown as an HExceptionWrapper.
      mi.readVoxels( getPath( ) );
      setObj( mi );
      return this;
    } catch ( Exception e) {
      throw new HExceptionWrapper( e );
    }
  }

  public HObjItem<HParl> write( ) throws IOException {
    HParl mi =getObj() ;
    // This writes uncompressed to the path as given, with no ".gz" handling.
    mi.writeVoxels( getPath( ) );
    return this ;
  }

}
