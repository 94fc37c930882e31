/*
 * Pixel buffer that reads and writes itself in BMP form through a _BitMap helper. On read, the
 * stream is decoded into a _BitMap, a buffer of the bitmap's width, height and depth is allocated
 * with a third size of 1, and then every pixel is copied in. On write, a _BitMap is built from
 * this buffer's sizes and depth, filled pixel by pixel and written to the stream. Both directions
 * return 1.
 */
package hpkg.fund.bmp;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.pixels.HConstPixels;
import hpkg.fund.pixels.HMemoryPixelBufferm;
import hpkg.fund.pixels.HPixelBuffer;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public
class HBmp extends HMemoryPixelBufferm
{
    // ===================================================================
    // method
    // ===================================================================
    public HBmp() { super(); }
    
    public HBmp(
        int xsize,int ysize,
        HConstVoxels.Depth depth
    ) throws HVoxelMakingFailureException
    { super(xsize,ysize,depth); }
    
    /**
     * HVoxelMacro.int2Depth turns the numeric depth into a Depth value and can throw
     * HUnknownDepthSpecifiedException.
     */
    public HBmp(
        int xsize,int ysize,
        int depth
    ) throws HVoxelMakingFailureException,HUnknownDepthSpecifiedException
    { this(xsize,ysize,HVoxelMacro.int2Depth(depth)); }
    
    public HBmp(final HConstPixels v) throws HVoxelMakingFailureException {
        super(v);
    }
    
    public HBmp(final HPixelBuffer v) throws HVoxelMakingFailureException {
        super(v);
    }
    
    public Object clone() throws CloneNotSupportedException {
        // Always throws, so a copy has to come from the HConstPixels or HPixelBuffer constructor.
        throw new CloneNotSupportedException("Not implemented");
    }
    
    protected int readVoxelsBase(DataInputStream strm)
    throws IOException, HVoxelMakingFailureException {
        _BitMap buffer = new _BitMap();
        int xsize,ysize;
        int x,y;
        
        // read bmp
        try {
            buffer.readBmp(strm);
        } catch(HNotBmpException e) {
            // HNotBmpException is not declared by this method, so it is rethrown inside
            // HExceptionWrapper.
            throw new HExceptionWrapper(e);
        }
        
        // get bitmap size
        xsize = buffer.xsize();
        ysize = buffer.ysize();

        // making pixel buffer
        makeVoxels(xsize,ysize,1,buffer.depth());
        
        // copy from bitmap
        for(y = 0;y < ysize;y++) {
            for(x = 0;x < xsize;x++) {
                setValue(x,y,buffer.getValue(x,y));
            }
        }
        
        // return
        return(1);
    }
    
    public int writeVoxelsBase(DataOutputStream strm)
    throws IOException {
        int xsize = this.xsize();
        int ysize = this.ysize();
        _BitMap buffer  = new _BitMap();
        
        // make bitmap
        buffer.mkBmp(xsize,ysize,depth());
        
        // copy to bitmap
        for(int y = 0;y < ysize;y++) {
            for(int x = 0;x < xsize;x++) {
                buffer.setValue(x,y,getValue(x,y));
            }
        }
        
        // write bmp format
        buffer.writeBmp(strm);
        
        // return
        return(1);
    }
    // ===================================================================
}
// ===========================================================================
// end of HBmp.java
// ===========================================================================
