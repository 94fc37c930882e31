/*
 * Static helpers for voxel sets: range copying, filling and offsetting, depth-code conversion,
 * byte swapping, linear-index mapping, min/max scanning, and a text round trip. In that round
 * trip, toString emits quoted, radix-encoded values and toVoxels parses them back into a new
 * memory buffer. The class also packs and unpacks colour ints with red in the low byte, then
 * green, blue and alpha, matching the default DirectColorModel and TYPE_INT_BGR. Scalars are
 * mapped to pseudo-colours through that same packing.
 */
package hpkg.fund.voxels;

import hpkg.fund.debug.HDebug;
import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.io.HIOMacro;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public final
class HVoxelMacro
{
    /**
     * Write VOXELS.
     **/
    public static HVoxels write( HVoxels vxl, String name )
    {
        // Checked exceptions are rethrown inside HExceptionWrapper, which must be unchecked since
        // the method declares none. The voxels are returned for chaining.
        try
        { vxl.writeVoxels( name ); }
        catch ( Exception exc )
        { throw new HExceptionWrapper( exc ); }
        return vxl;
    }
    
    /**
     * Copies the given range of voxels from src to dst.
     **/
    public static final void copyVoxels(
				 HConstVoxels src, boolean is_unsigned, HVoxels dst, 
				 int stX, int enX, int stY, int enY, int stZ, int enZ )
    {
        // End indices are clamped to the last index valid in both src and dst, while start indices
        // are not clamped. For example, src 10 wide, dst 8 wide and enX 20 give enX 7.
        enX = Math.min(enX, Math.min(src.xsize()-1, dst.xsize()-1));
        enY = Math.min(enY, Math.min(src.ysize()-1, dst.ysize()-1));
        enZ = Math.min(enZ, Math.min(src.zsize()-1, dst.zsize()-1));
        for ( int z=stZ; z <= enZ; z++ )
            for ( int y=stY; y <= enY; y++ )
                for ( int x=stX; x <= enX; x++ )
                {
                    int wv;
                    // is_unsigned chooses which reading of each source voxel is written, and dst
                    // stores it through setValue either way.
                    if ( is_unsigned )
                        wv = src.getUnsignedValue(x, y, z);
                    else
                        wv = src.getValue(x, y, z);
                    dst.setValue(x, y, z, wv);
                }
    }
    
    public static final void copyVoxels(
			 HConstVoxels src,
			 HVoxels dst, 
			 int stX, int enX, int stY, int enY, int stZ, int enZ )
    { copyVoxels(src, false, dst, stX, enX, stY, enY, stZ, enZ); }
    
    public static final void copyVoxels( HConstVoxels src, boolean is_unsigned, HVoxels dst )
    { copyVoxels( src, is_unsigned, dst,
		  0, src.xsize()-1, 0, src.ysize()-1, 0, src.zsize()-1 ); }
    
    public static final void copyVoxels( HConstVoxels src, HVoxels dst )
    { copyVoxels(src, false, dst); }
    
    /**
     * Copies the stream contents into a temporary file.
     **/
    public static final
    File convertInputStreamToFile( InputStream ist, String key ) throws IOException
    {
	// readByte throws EOFException at end of input, and that exception is what ends the loop
	// below.
	DataInputStream dst = ( ist instanceof DataInputStream ) ? (DataInputStream)ist : new DataInputStream( ist );
	// The name starts with key (at least three characters) and gets the default suffix. The file
	// is not deleted here, so the caller owns it.
	File              f = File.createTempFile( key, null );
	FileOutputStream fst = new FileOutputStream( f );
	BufferedOutputStream bfst = new BufferedOutputStream(fst);
	DataOutputStream     dost = new DataOutputStream(bfst);
	try {
	    while ( true )
		dost.writeByte( dst.readByte() );
	} catch ( EOFException exc ) {
	    // Only end of stream ends the copy normally; other exceptions propagate to the caller.
	    HDebug.treatException( exc, 0 );
	    // end of input reached, flush
	    dost.flush();
	} finally {
	    // Closing the outer stream also closes the buffered and file streams under it. The input
	    // stream is left open.
	    dost.close();
	}
	return f;
    }
    
    /**
     * Keeps the low 8 bits, so -1 becomes 255.
     */
    public static final
    int unsignedByteValue( int rv )
    { return rv & 0x000000FF; }
    
    public static final
    int unsignedShortValue( int rv )
    { return rv & 0x0000FFFF; }
    
    public static final
    int unsignedIntValue( int rv )
    { return rv & 0xFFFFFFFF; }
    
    
    //[static]//
    public static int getDefaultImageType()
    { return BufferedImage.TYPE_INT_BGR; }
    
    public static ColorModel getDefaultColorModel()
    { return _defaultColorModel; }
    /**
     * Masks 0xFF, 0xFF00 and 0xFF0000 place red, green and blue in the same byte order that
     * rgb2int builds.
     */
    private static ColorModel _defaultColorModel
= new DirectColorModel( 32, 255, 255*256, 255*256*256 );
    
    /**
     * Extracts a component of a value in the getDefaultColorModel() layout.
     **/
    public static final
    int int2red( int v ) { return (v                    ) & 0x000000FF; }

    public static final
    int int2green( int v ) { return (v >>     8         ) & 0x000000FF; }

    public static final 
    int int2blue( int v ) { return (v >>   (8*2)        ) & 0x000000FF; }

    public static final 
    int int2alpha( int v ) { return (v >>   (8*3)       ) & 0x000000FF; }

    public static final
    int int2rgba( int v, int rgba )
    {
	switch ( rgba )
	{
	case 0: return int2red(v);
	case 1: return int2green(v);
	case 2: return int2blue(v);
	case 3: return int2alpha(v);
	default: return v;
	}
    }
    
    public static final 
    int int2y( int v )
    {
	// Luma with rounding: for example, pure red 255 gives 76.245, which rounds to 76.
	return (int)Math.rint(0.299*int2red(v)+
			      0.587*int2green(v)+
			      0.114*int2blue(v));
    }

    /**
     * Each component is masked to 8 bits, so a red of 300 becomes 44.
     */
    public static final 
    int rgb2int( int red, int green, int blue )
    { return (red  & 0x000000FF) +
	      (green&0x000000FF) * 256 +
	      (blue &0x000000FF) * 256 * 256; }
    
    public static final 
    int rgb2intSafe( int red, int green, int blue )
    {
	// Clamps instead of masking, so (300, -5, 128) becomes (255, 0, 128).
	if ( red > 255 ) red = 255;
	if ( red < 0 ) red = 0;
	if ( green > 255 ) green = 255;
	if ( green < 0 ) green = 0;
	if ( blue > 255 ) blue = 255;
	if ( blue < 0 ) blue = 0;
	return rgb2int( red, green, blue );
    }
    
    /**
     * Nothing is masked, so each component is expected in 0..255.
     */
    public static final 
    int rgba2int( int red, int green, int blue, int alpha )
    { return (red)        +
	      (green*256) +
	      (blue*256*256) +
	      (alpha*256*256*256); }
    
    public static
    int int2PseudoColor( int v, int typ )
    {
	if (typ==1) return int2PseudoColor(v);
	else if ( typ == 2 ) return int2PseudoColor2(v);
	else return v;
    }
    
    public static
    int int2PseudoColor( int v )
    {
	int  r, iv = v ;
	
	// Bits 0-1, 2-3 and 4-5 give levels 0..3 for red, green and blue, each scaled by 85. For
	// example, v 39 (binary 100111) gives red 255, green 85 and blue 170.
	r = HVoxelMacro.rgb2int( ((iv>>0)&0x3)*85, ((iv>>2)&0x3)*85, ((iv>>4)&0x3)*85 );
	return r;
    }
    
    public static int int2PseudoColor2( int v )
    { return int2PseudoColor2( (double)v ); }
    
    /**
     * Maps a value in 0..255 onto a pseudo-colour scale; values below 1 are black.
     **/
    public static int int2PseudoColor2( double v )
    {
	double r, g, b;
	// The breakpoints are multiples of 255/9, and each ramp has slope 4.5, so a span of 56.67
	// covers 0..255. The colour goes from blue with red fading out, to cyan at 85, green at
	// 141.67, yellow at 198.33, then red. For example, v 200 gives r 255, g 247.5 and b 0.
	if ( v < 1.0 )
	{
	    r = ( 0.0 );
	    g = ( 0.0 );
	    b = ( 0.0 );
	}
	else if ( v < 28.333333333333332 )
	{
	    r = ( -4.5 * ( v - 28.333333333333332 ) );
	    g = ( 0.0 );
	    b = ( 255.0 );
	}
	else if ( v < 85.0 )
	{
	    r = ( 0.0 );
	    g = ( 4.5 * ( v - 28.333333333333332 ) );
	    b = ( 255.0 );
	}
	else if ( v < 141.66666666666666 )
	{
	    r = ( 0.0 );
	    g = ( 255.0 );
	    b = ( -4.5 * ( v - 141.66666666666666 ) );
	}
	else if ( v < 198.33333333333334 )
	{
	    r = ( 4.5 * ( v - 141.66666666666666 ) );
	    g = ( 255.0 );
	    b = ( 0.0 );
	}
	else
	{
	    r = ( 255.0 );
	    g = ( -4.5 * ( v - 255.0 ) );
	    b = ( 0.0 );
	}
	
	// Math.rint rounds halves to even, so 247.5 becomes 248 and the v 200 example packs to 63743.
	return HVoxelMacro.rgb2int( (int)Math.rint(r),
				    (int)Math.rint(g),
				    (int)Math.rint(b) );
    }
    
    /**
     * int2PseudoColor2() A Wrapper
     **/
    public static int int2PseudoColor2( int v, int min, int max )
    { return int2PseudoColor2( (double)v, (double)min, (double)max ); }
    
    public static int int2PseudoColor2( double v, double min, double max )
    {
	// Values outside min..max are clamped to the ends of the ramp, and values inside are rescaled
	// linearly. For example, 150 with min 100 and max 200 maps to 127.5.
	if ( v < min )
	    return int2PseudoColor2( (double)0 );
	if ( v > max )
	    return int2PseudoColor2( (double)255 );
	return int2PseudoColor2( (v - min) / (max - min) * 255 );
    }
    
    public static final 
    int int2band1( int v )
    { return (v                    ) & 0x000000FF; }

    public static final 
    int int2band2( int v )
    { return (v >>     8         ) & 0x000000FF; }

    public static final 
    int int2band3( int v )
    { return (v >>   (8*2)       ) & 0x000000FF; }

    public static final 
    int int2band4( int v )
    { return (v >>   (8*3)       ) & 0x000000FF; }

    public static final
    int band2int( int band1, int band2, int band3, int band4 )
    { return (band1     ) +
	      (band2*256) +
	      (band3*256*256) +
	      (band4*256*256*256); }
    
    /**
     * Repeats one value in red, green and blue, so 128 gives 0x808080.
     */
    public static final
    int band2int( int band )
    { return rgb2int( band, band, band ); }
    
    /**
     * Sets every voxel to v.
     **/
    public static final
    void fillValue( HVoxels src, int v )
    {
        int nx = src.xsize(), ny = src.ysize(), nz = src.zsize();
        for (int x = 0; x < nx; x++)
            for (int y = 0; y < ny; y++)
                for (int z = 0; z < nz; z++)
                    src.setValue(x, y, z, v);
    }
    
    /**
     *<DL>
     *<DT>ACTION : src[x, y, z] += v
     *</DL>
     **/
    public static final
    void addValue( HVoxels src, int v )
    {
        // Reads through signed getValue, and any range handling of the sum is left to setValue.
        int nx = src.xsize(), ny = src.ysize(), nz = src.zsize();
        for (int x = 0; x < nx; x++)
            for (int y = 0; y < ny; y++)
                for (int z = 0; z < nz; z++)
                    src.setValue(x, y, z, src.getValue(x, y, z) + v);
    }

    /**
     * Depth2int
     **/
    public static final
    int Depth2int( HConstVoxels.Depth depth ) throws HUnknownDepthSpecifiedException
    {
	// int2Depth is the exact inverse. Any other value, including null here, throws
	// HUnknownDepthSpecifiedException.
	if ( depth == HConstVoxels.Depth.BP1 ) return 1;
	else if ( depth == HConstVoxels.Depth.BP8 ) return 8;
	else if ( depth == HConstVoxels.Depth.BP16 ) return 16;
	else if ( depth == HConstVoxels.Depth.BP32 ) return 32;
	else
	    throw new HUnknownDepthSpecifiedException( "invalid depth : " + depth );
    }
    
    /**
     * int2Depth
     **/
    public static final
    HConstVoxels.Depth int2Depth( int nb ) throws HUnknownDepthSpecifiedException
    {
	if ( nb == 1 ) return HConstVoxels.Depth.BP1;
	else if ( nb == 8 ) return HConstVoxels.Depth.BP8;
	else if ( nb == 16 ) return HConstVoxels.Depth.BP16;
	else if ( nb == 32 ) return HConstVoxels.Depth.BP32;
	else
	    throw new HUnknownDepthSpecifiedException( "invalid depth : " + nb );
    }
    
    /**
     * checkIndex.
     **/
    public boolean checkIndex( HAbstVoxels vxl, int x, int y, int z )
    { return vxl.checkIndex(x, y, z); }

    /**
     * chgByteOrder.
     **/
    public static final
    short chgByteOrder( short v )
    { return (short)(((v<<8)  & 0xff00) +
		     ((v>>8) & 0x00ff)); }
    
    /**
     * chgByteOrder.
     **/
    public static final
    int chgByteOrder( int v )
    { return (int)
	      ((v<<24) & 0xff000000) +
	      ((v<<8)  & 0x00ff0000) +
	      ((v>>8)  & 0x0000ff00) +
	      ((v>>24) & 0x000000ff) ; }

    /**
     * Makes a memory buffer with the size and depth of cv.
     **/
    public static
    HVoxels makeBuffer( HConstVoxels cv ) throws HVoxelMakingFailureException
    { return new HMemoryVoxelBufferm( cv.xsize(), cv.ysize(), cv.zsize(), cv.depth() ); }
    
    /**
     * x varies fastest, then y, then z. For example, sizes 4x3 and (1,2,1) give 1+8+12 = 21.
     */
    public static int index( HConstVoxels cvox, int x, int y, int z )
    { return ((cvox.ysize() * cvox.xsize()) * z + cvox.xsize() * y + x); }
    
    /**
     * Writes x, y and z into rv[0..2]. For example, 21 with sizes 4x3 gives z 1 with remainder 9,
     * then y 2 and x 1.
     */
    public static int [] index( HConstVoxels cvox, int i, int [] rv )
    {
        int i2 = cvox.ysize() * cvox.xsize();
        rv[2] = i / i2;
        int remainder = i % i2;
        rv[1] = remainder / cvox.xsize();
        rv[0] = remainder % cvox.xsize();
        return rv;
    }
    
    /**
     * Every call writes into and returns the same static array, so the next call overwrites a
     * result.
     */
    public static int [] index( HConstVoxels cvox, int i )
    { return index( cvox, i, _retValue_index ); }
    private static int [] _retValue_index = new int [3];
    
    /**
     * getMinMaxValues.
     * @return {min, max}
     **/
    public static
    int [] getMinMaxValues( HConstVoxels cvox, int nullValue )
    {
        // If any size is zero the result stays {Integer.MAX_VALUE, Integer.MIN_VALUE}, and values
        // are read signed.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        
        for (int z = 0; z < cvox.zsize(); z++)
       	    for (int y = 0; y < cvox.ysize(); y++)
            for (int x = 0; x < cvox.xsize(); x++)
            {
                int val = cvox.getValue(x, y, z);
            
                min = Math.min(val, min);
                max = Math.max(val, max);
            }
        return new int [] { min, max };
    }
    
    /**
     * Converts voxels to a string readable by toVoxels().
     * @param sep separator
     * @param rdx radix
     * @param wrapLength number of values per line
     * @throws HUnknownDepthSpecifiedException
     **/
    public static
    String
    toString( HVoxels vxl, String sep, int rdx, int wrapLength )
	 throws HUnknownDepthSpecifiedException
    {
        StringBuffer rbuf = new StringBuffer();
        int nd, xs, ys, zs;
        xs = vxl.xsize(); ys = vxl.ysize(); zs = vxl.zsize();
        nd = Depth2int( vxl.depth() );
        String LSEP = HIOMacro.LSEP;
        
        // The text is a header of xs, ys, zs and bit count, then every value, each followed by
        // sep, all inside quoted pieces joined by plus and a line separator.
        rbuf.append( "\"" + xs + sep + ys + sep + zs + sep + nd + sep + "\"+" + LSEP + "\"" );
        int count=0;
        for (int z = 0; z < zs; z++)
            for (int y = 0; y < ys; y++)
                for (int x = 0; x < xs; x++)
                {
                    int val = vxl.getValue( x, y, z );
                    // For example, a 2x1x1 BP8 set holding 10 and 35 with radix 36 gives
                    // "2,1,1,8,"+ then a break and "a,z,".
                    rbuf.append( Integer.toString( val, rdx ) + sep );
                    count++;
                    // wrapLength must be positive, since zero makes the modulo throw
                    // ArithmeticException.
                    if ((count % wrapLength) == 0) rbuf.append( "\"+" + LSEP + "\"" );
                }
        rbuf.append("\"");
        return rbuf.toString();
    }

    public static
    String
    toString( HVoxels vxl )
	throws HUnknownDepthSpecifiedException
    { return toString( vxl, ",", 36, 30 ); }

    public static
    HVoxels toVoxels( String is, String sep, int rdx )
	throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException
    {
        // The tokens must match toString's header order; quote, plus and line break characters in
        // the input are treated as separators.
        StringTokenizer stk = new StringTokenizer( is, sep + "\"+\r\n" );
        int xs = Integer.parseInt( stk.nextToken() );
        int ys = Integer.parseInt( stk.nextToken() );
        int zs = Integer.parseInt( stk.nextToken() );
        int nd = Integer.parseInt( stk.nextToken() );
        // int2Depth rejects any bit count other than 1, 8, 16 and 32.
        HVoxels rv = new HMemoryVoxelBufferm( xs, ys, zs, int2Depth( nd ) );
        for (int z = 0; z < zs; z++)
            for (int y = 0; y < ys; y++)
                for (int x = 0; x < xs; x++)
                {
                    // Values are read in toString's z, y, x order, and too few tokens make
                    // nextToken throw NoSuchElementException.
                    int val = Integer.parseInt( stk.nextToken(), rdx );
                    rv.setValue( x, y, z, val );
                }
        return rv;
    }
    
    public static
    HVoxels toVoxels( String is )
	throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException
    { return toVoxels( is, ",", 36 ); }
}
