package hpkg.tk.stereom;

import hpkg.fund.bbox.HBBox3d;
import hpkg.fund.debug.HDebug;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.pixels.HMemoryPixelBufferm;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.util.Arrays;

public class HStereoMacro{
  /**Removes disparities outside the specified real space, that is a 3-D rectangle.
  */
  public static HPixels removeDisparityOutside( HPixels image, HCameraParameter cp, HBBox3d bbox, boolean outputsRange )
    throws HMMatrixException{
    //---Creates a HBBox3d for the range output.
    HBBox3d bbox3 = null;
    // The range box starts from a negative limit, so the first expand sets it to the first point.
    if( outputsRange ){
      bbox3 = new HBBox3d();
      bbox3.setNegativeLimit();
    }
    //---Precomputes common values.
    HMMatrix[] mlc = HDisparityConverter.cameraMotionMatrices( cp );
    //---The body.
    for( int y = 0; y < image.ysize(); y++ ){
      for( int x = 0; x < image.xsize(); x++ ){
        // A null result means the pixel has no real-space position. Such pixels are neither
        // counted in the range nor removed.
        HMVector posXYZ = HDisparityConverter.convert( x, y, image, cp, mlc );
        if( posXYZ != null ){
          double X = posXYZ.getValue( 0 );
          double Y = posXYZ.getValue( 1 );
          double Z = posXYZ.getValue( 2 );
          //---Outputs the range.
          if( bbox3 != null )
            bbox3.expands( X, Y, Z );
          //---Removes.
          if( bbox != null && !bbox.includes( X, Y, Z ) )
            image.setValue( x, y, 0 );
        }
      }
    }
    if( bbox3 != null )
      System.err.println( "Range3D = "+bbox3 );
    return image;
  }
  /**A M x M median filter.
  @param image A source image.
  @param M A M x M filter is used.
  @return A converted image.
  */
  public static HPixels median( HPixels image, int M )
    throws HVoxelMakingFailureException{
    int xsize = image.xsize();
    int ysize = image.ysize();
    int msize = M;
    HPixels dest = new HMemoryPixelBufferm( xsize, ysize, image.depth() );
    //---Body.
    for( int y = msize/2; y < ysize-msize/2; y++ ){
      for( int x = msize/2; x < xsize-msize/2; x++ ){
        // Zero pixels are skipped, and zero neighbours are left out of the median, so 0 is treated
        // as having no data.
        if( image.getValue( x, y ) != 0 ){
          int vcount = 0;
          int[] data = new int[(msize/2*2+1)*(msize/2*2+1)];
          //---Collects data.
          for( int v = -msize/2; v <= msize/2; v++ ){
            for( int u = -msize/2; u <= msize/2; u++ ){
              int nx = x + u;
              int ny = y + v;
              if( image.getValue( nx, ny ) != 0 )
                data[vcount++] = image.getValue( nx, ny );
            }
          }
          //---Applys.
          Arrays.sort( data, 0, vcount );
          // The upper median of the nonzero neighbours is taken. For example, for sorted values
          // 3,5,8,9, vcount/2=2 selects 8. The centre pixel is nonzero, so vcount is at least 1.
          dest.setValue( x, y, data[vcount/2] );
          //---End.
        }
      }
    }
    return dest;
  }
  /**Converts a disparity image to a pseudo-color image.
  @param image A source image.
  @param lower A lower bound of disparity.
    A disparity value less than it is left as invisible-pixel-value, 0.
  @param upper An upper bound of disparity.
    A disparity value over it is converted as the maximum value, 255.
  @param quantizeStep Unused.
  @return A converted image.
  */
  public static HPixels convertDisparityToPseudoColor( HPixels image, int lower, int upper, int quantizeStep )
    throws HVoxelMakingFailureException{
    int xsize = image.xsize();
    int ysize = image.ysize();
    HPixels dest = new HMemoryPixelBufferm( xsize, ysize, HConstVoxels.Depth.BP32 );
    //---Body.
    for( int y = 0; y < ysize; y++ ){
      for( int x = 0; x < xsize; x++ ){
        //---Converts a disparity value.
        double d = image.getValue( x, y );
        // Values below lower are skipped, so the destination keeps its initial pixel value there.
        if( d < lower )
          continue; //r=g=b=0
        if( d > upper )
          d = 255;
        else{
          double range = upper-lower;
          // This maps lower to upper onto 0 to 255. For example, with lower=10, upper=60 and d=35,
          // d becomes 127.5 and is cast to 127. If upper equals lower, a value equal to both
          // divides 0 by 0.
          d = (d-lower)/range*255;
        }
        //---Pseudo color conversion.
        int color = HVoxelMacro.int2PseudoColor2( (int)(d) );
        //---Input this value.
        try{
          dest.setValue( x, y, color );
        }
        catch( Exception ex ){
          HDebug.treatException( ex );
        }
        //---End.
      }
    }
    return dest;
  }
}
