/*
 * Adapts a single-slice pixel buffer to the voxel interface and moves it to and from image files
 * through ImageIO. Every voxel accessor forwards to the buffer held in buf and drops the z
 * coordinate. The buffer comes from a constructor, a makeVoxels call or readVoxels, and it must be
 * set before any accessor or writeVoxels is called. writeVoxels encodes the buffer in the format
 * named by imageType, which setImageType can change beforehand. readVoxels decodes a stream into a
 * new 32-bit buffer.
 */
package hpkg.fund.jimg;

import hpkg.fund.pixels.HAbstPixels;
import hpkg.fund.pixels.HConstPixels;
import hpkg.fund.pixels.HMemoryPixelBufferm;
import hpkg.fund.pixels.HPixelBuffer;
import hpkg.fund.voxels.HCannotChgDepthException;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelBuffer;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** 
 * Java image bridge class.
 */
public class HJImg extends HAbstPixels {
  /**
   * ImageIO format name used by writeVoxels; it stays "gif" until setImageType finds an extension.
   */
  private String imageType="gif" ;
  /**
   * Stays null until a constructor, makeVoxels or readVoxels sets it; isAvailable reports exactly
   * this.
   */
  private HPixelBuffer buf=null ;

  /** builder for using makeVoxels method */
  public HJImg( ) {
  }

  /** builder with filling to buffer */
  public HJImg( HConstPixels pixels ) throws HVoxelMakingFailureException {
    // Copies the given pixels into a new memory buffer, so later edits here do not reach the
    // source.
    buf= new HMemoryPixelBufferm( pixels ) ;
  }

  /** builder with buffer sharing */
  public HJImg( HPixelBuffer buf ) throws HVoxelMakingFailureException {
    // Shares the caller's buffer: setValue writes are seen by whoever else holds it.
    this.buf= buf ;
  }

  public HJImg( int xsize , int ysize , HConstVoxels.Depth depth ) throws HVoxelMakingFailureException  {
    buf= new HMemoryPixelBufferm( xsize , ysize , depth ) ;
  }

  public HJImg( int xsize , int ysize , int _depth ) throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException  {
    buf= new HMemoryPixelBufferm( xsize , ysize , HVoxelMacro.int2Depth( _depth ) ) ;
  }


  /** makes volume having 1 slice. */
  @Deprecated public void mkVoxels( int xsize , int ysize , int zsize , HConstVoxels.Depth depth ) throws HVoxelMakingFailureException {
    buf= new HMemoryPixelBufferm( xsize , ysize , depth ) ;
  }

  @Deprecated public void mkVoxels( HConstVoxels voxels ) throws HVoxelMakingFailureException {
    buf= new HMemoryPixelBufferm( voxels ) ;
  }

  @Deprecated public void mkVoxels( HVoxelBuffer buf ) throws HVoxelMakingFailureException {
    this.buf= new HMemoryPixelBufferm( buf ) ;
  }

  /** makes volume having 1 slice. */
  public void makeVoxels( int xsize , int ysize , int zsize , HConstVoxels.Depth depth ) throws HVoxelMakingFailureException {
    buf= new HMemoryPixelBufferm( xsize , ysize , depth ) ;
  }

  public void makeVoxels( HConstPixels pixels ) throws HVoxelMakingFailureException {
    buf= new HMemoryPixelBufferm( pixels ) ;
  }

  public void makeVoxels( HPixelBuffer buf ) throws HVoxelMakingFailureException {
    this.buf= buf ;
  }

  /**
   * z is ignored, so every z reads the same single slice.
   */
  public int getValue(int x, int y, int z) {
    return buf.getValue( x, y);
  }

  public int getUnsignedValue(int x, int y, int z) {
    return buf.getUnsignedValue( x, y);
  }

  public void setValue(int x, int y, int z, int v) {
    buf.setValue( x, y, v );
  }

  public int xsize() {
    return buf.xsize( ) ;
  }

  public int ysize() {
    return buf.ysize( ) ;
  }

  public int zsize( ) {
    return buf.zsize( ) ;
  }

  public HConstVoxels.Depth depth( ) {
    return buf.depth( ) ;
  }

  /**
   * Depth cannot be changed on this image, so this always throws.
   */
  public void chgDepth( int newDepth ) throws HCannotChgDepthException {
    throw new HCannotChgDepthException( "not supported" ) ;
  }

  /** returns true if the buffer is ready for using. */
  public boolean isAvailable( ) {
    return buf != null ;
  }

  public Object clone( ) throws CloneNotSupportedException {
    throw new CloneNotSupportedException( "Not implemented") ;
  }


  /** 
   * returns the pixel buffer. 
   */
  public Object getBuffer( ) {
    return buf ;
  }

  /** sets the image type used by writeVoxels from the extension of fileName. */
  public void setImageType( String fileName ) {
    // The greedy .* captures the letters after the last dot: "scan.PNG" gives "PNG" and "a.tar.gz"
    // gives "gz". "a.mp4" or a name with no dot does not match, so imageType keeps its old value.
    Pattern p= Pattern.compile( "(?i).*\\.([a-zA-Z]+)" ) ;
    Matcher m= p.matcher( fileName ) ;
    if( m.matches( ) ) {
      imageType=m.group(1) ;
    }
  }

  public int writeVoxels( OutputStream os ) throws IOException {
    int xsize=buf.xsize( ) ;
    int ysize=buf.ysize( ) ;
    // Output is always opaque RGB, whatever the buffer depth.
    BufferedImage bi=new BufferedImage( xsize , ysize , BufferedImage.TYPE_INT_RGB ) ;
    int r,g,b,v ;
    for( int y=0 ; y< ysize ; y++ ) {
      for( int x=0 ; x< xsize ; x++ ) {
        v= buf.getValue( x , y ) ;
        // an 8-bit image is grey: the value goes to all three channels
        if( buf.depth( ) == HConstVoxels.Depth.BP8 ) v= HVoxelMacro.rgb2int( v , v , v ) ;
        r= HVoxelMacro.int2red( v ) ;
        g= HVoxelMacro.int2green( v ) ;
        b= HVoxelMacro.int2blue( v ) ;
        v= HVoxelMacro.rgb2int( b,g,r ) ;
        bi.setRGB( x , y , v ) ;
      }
    }

    // ImageIO.write returns false when no writer exists for imageType. The stream is flushed but
    // not closed, so the caller still owns it.
    boolean ret= ImageIO.write( bi , imageType , os ) ;
    os.flush( ) ;
    if( ret == false ) {
      throw new IOException( "fail to write the image" ) ;
    } else {
      return 1 ;
    }
  }

  public int readVoxels( InputStream is ) throws IOException, HVoxelMakingFailureException {
    // ImageIO.read returns null when no installed reader recognises the stream.
    BufferedImage bi=ImageIO.read( is ) ;
    if( bi == null ) {
      throw new IOException( "unknown image format" ) ;
    } else {
      int xsize, ysize, argb, color ;
      xsize=bi.getWidth( ) ;
      ysize=bi.getHeight( ) ;
        // Replaces any earlier buffer with a 32-bit one, whatever depth the source had.
        buf=new HMemoryPixelBufferm( xsize , ysize , HConstVoxels.Depth.BP32 ) ;
        for( int y=0 ; y < ysize ; y++ ) {
          for( int x=0 ; x < xsize ; x++ ) {
            argb=bi.getRGB( x , y ) ;
            // getRGB would turn linear grey into sRGB (30 -> 96): grey samples are taken as stored
            if( bi.getType( ) == BufferedImage.TYPE_BYTE_GRAY ) argb=bi.getRaster( ).getSample( x , y , 0 ) * 0x010101 ;
            // Masking each byte drops alpha, so 0xFF1E1E1E becomes 30, 30, 30. A grey sample of 30
            // times 0x010101 gives 0x1E1E1E, the same three values.
            color=HVoxelMacro.rgb2int( (argb>>16)&0x0ff , (argb>>8)&0x0ff , (argb>>0)&0x0ff ) ;
            buf.setValue( x , y , color ) ;
          }
        }
        return 1 ;
    }
  }

}
