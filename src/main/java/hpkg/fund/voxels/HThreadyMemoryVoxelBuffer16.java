/*
 * Subclass of HMemoryVoxelBuffer16 that adds no state and inherits all storage and access. It only
 * routes the HVoxelBuffer constructor to the HConstVoxels one and adds an int-depth readBuffer
 * overload.
 */
package hpkg.fund.voxels;

import java.io.IOException;
import java.io.InputStream;

public class HThreadyMemoryVoxelBuffer16 extends HMemoryVoxelBuffer16{
    //////////////////////////////////////////////////////////////////////
    //
    ///// constructor
    //
    public HThreadyMemoryVoxelBuffer16(){
        super() ;
    }
    public HThreadyMemoryVoxelBuffer16(int xsize,int ysize,int zsize)
        throws HVoxelMakingFailureException{
        super(xsize,ysize,zsize) ;
    }
    public HThreadyMemoryVoxelBuffer16(HConstVoxels voxels)
        throws HVoxelMakingFailureException{
        super(voxels) ;
    }
    public HThreadyMemoryVoxelBuffer16(HVoxelBuffer buffer)
        throws HVoxelMakingFailureException{
        // The cast makes this call resolve to the superclass constructor taking HConstVoxels.
        super((HConstVoxels)buffer) ;
    }
    //////////////////////////////////////////////////////////////////////
    //
    ///// implements HVoxels
    //
    public Object clone() throws CloneNotSupportedException{
        HThreadyMemoryVoxelBuffer16 voxels = (HThreadyMemoryVoxelBuffer16)super.clone() ;
        return voxels ;
    }
    // 未対応。常に例外を投げる
    public int readBuffer(int xsize,int ysize,int zsize,int depth,InputStream input)
        throws IOException,HVoxelMakingFailureException{
        // It takes an int depth, so it adds an overload rather than overriding, and calls passing
        // a Depth still reach the inherited readBuffer.
        throw new HVoxelMakingFailureException() ;
    }
}
