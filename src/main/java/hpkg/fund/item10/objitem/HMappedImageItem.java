package hpkg.fund.item10.objitem;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.mi.HMappedImage;

import java.io.IOException;

/**
 * class for reading MappedImage in form of AnyImage Format item, by each HMappedImageItem object.
 * 
 *
 */
public class HMappedImageItem extends HObjItem<HMappedImage> {
  /** builder without target but to be read. */
  public HMappedImageItem( ) {
    super( );
  }

  /** builder with target as it instance. */
  public HMappedImageItem( HMappedImage mi , String path ) {
    super( mi , path );
  }
  
  /** builder with target as it instance. */
  public HMappedImageItem( String path ) {
    this( null , path );
  }
  
  /** reads image pointed by path
   * 
   */
  public HObjItem<HMappedImage> read( ) throws IOException {
    try {
      HMappedImage mi = new HMappedImage( );
      mi.readVoxels( getPath( ) );
      setObj( mi );
      return this;
    } catch ( Exception e) {
      // Any failure while reading, checked or unchecked, reaches the caller as an
      // HExceptionWrapper rather than as the original exception type.
      throw new HExceptionWrapper( e );
    }
  }

  public HObjItem<HMappedImage> write( ) throws IOException {
    // The target must already be set by a constructor, setObj or read before write is called.
    HMappedImage mi =getObj() ;
    String path= getPath( ) ;
    // A path ending in ".gz" selects gzipped output; any other path is written uncompressed.
    if( path.endsWith( ".gz" ) ) {
      mi.writeGZippedVoxels( path );
    } else {
      mi.writeVoxels( path );
    }
    return this ;
  }

}
