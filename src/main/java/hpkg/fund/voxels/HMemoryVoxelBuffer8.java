/*
 * Holds a dense 3D grid of one-byte voxels in memory as _buff[z][y][x], with x varying fastest.
 * Allocation goes through makeLocal(int,int,int), while the byte[][][] constructor adopts the
 * caller's array as is, so that array and this object share storage. Writes keep only the low
 * eight bits of an int, and getValue sign-extends them. The depth is fixed at BP8, and readBuffer
 * and writeBuffer use one byte per voxel in the same z, y, x order.
 */
package hpkg.fund.voxels;

import hpkg.fund.debug.HExceptionWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HMemoryVoxelBuffer8 extends HAbstVoxels implements HMemoryVoxelBuffer{
    //////////////////////////////////////////////////////////////////////
    //
    ///// field
    //
    private byte[][][] _buff ;

    //////////////////////////////////////////////////////////////////////
    //
    ///// private method
    //
    private final void makeLocal(int xsize,int ysize,int zsize) throws HVoxelMakingFailureException{
        // Sizes of zero or less skip allocation and keep the current _buff, whether that is an
        // earlier grid or null.
        if (xsize > 0 && ysize > 0 && zsize > 0){
            _buff = new byte[zsize][][] ;
            for (int z=0;z<zsize;z++){
                _buff[z] = new byte[ysize][] ;
                for (int y=0;y<ysize;y++){
                    _buff[z][y] = new byte[xsize] ;
                }
            }
        }
    }
    private final void makeLocal(HConstVoxels voxels) throws HVoxelMakingFailureException{
        final int xsize = voxels.xsize() ;
        final int ysize = voxels.ysize() ;
        final int zsize = voxels.zsize() ;
        makeLocal(xsize,ysize,zsize) ;
        for (int z=0;z<zsize;z++){
            for (int y=0;y<ysize;y++){
                for (int x=0;x<xsize;x++){
                    // Every source depth goes through getValue, so a double source is first
                    // converted by its own getValue and then cut to its low byte; for example 300
                    // is stored as 44.
                    setValue(x,y,z,voxels.getValue(x,y,z)) ;
                }
            }
        }
    }
    private final void makeLocal(byte[][][] buff){
        // The array is kept by reference with no shape check, so the caller's later edits show up
        // here; xsize() and ysize() read only plane 0 and its row 0, so every row is assumed to
        // match them.
        _buff = buff ;
    }
    //////////////////////////////////////////////////////////////////////
    //
    ///// constructor
    //
    public HMemoryVoxelBuffer8(){
        _buff = null ;
    }
    public HMemoryVoxelBuffer8(int xsize,int ysize,int zsize) throws HVoxelMakingFailureException{
        makeLocal(xsize,ysize,zsize) ;
    }
    public HMemoryVoxelBuffer8(byte[][][] buff){
        makeLocal(buff) ;
    }
    public HMemoryVoxelBuffer8(HConstVoxels voxels) throws HVoxelMakingFailureException{
        makeLocal(voxels) ;
    }
    public HMemoryVoxelBuffer8(HVoxelBuffer buffer) throws HVoxelMakingFailureException{
        // This resolves to the HConstVoxels copy overload, so any source depth is accepted and
        // copied into new arrays.
        makeLocal(buffer) ;
    }
    //////////////////////////////////////////////////////////////////////
    //
    ///// implements HMemoryVoxelBuffer
    //
    @Deprecated public void mkVoxels(int xsize,int ysize,int zsize)
        throws HVoxelMakingFailureException{
        // No depth check applies on this path.
        makeLocal(xsize,ysize,zsize) ;
    }
    @Deprecated public void mkVoxels(int xsize,int ysize,int zsize,Depth depth)
        throws HVoxelMakingFailureException{
        // The depth is checked before allocation, so a rejected call keeps the existing grid.
        if (depth != Depth.BP8)
            throw new HVoxelMakingFailureException("bit per pixel is not 8") ;
        makeLocal(xsize,ysize,zsize) ;
    }
    @Deprecated public void mkVoxels(HConstVoxels voxels)
        throws HVoxelMakingFailureException{
        if (voxels.depth() != Depth.BP8)
            throw new HVoxelMakingFailureException("bit per pixel is not 8") ;
        makeLocal(voxels) ;
    }
    @Deprecated public void mkVoxels(HVoxelBuffer buffer)
        throws HVoxelMakingFailureException{
        if (buffer.depth() != Depth.BP8)
            throw new HVoxelMakingFailureException("bit per pixel is not 8") ;
        makeLocal(buffer) ;
    }

    public void makeVoxels(int xsize,int ysize,int zsize)
        throws HVoxelMakingFailureException{
        makeLocal(xsize,ysize,zsize) ;
    }
    public void makeVoxels(int xsize,int ysize,int zsize,Depth depth)
        throws HVoxelMakingFailureException{

        if (depth != Depth.BP8)
            throw new HVoxelMakingFailureException("bit per pixel is not 8") ;
        makeLocal(xsize,ysize,zsize) ;
    }
    public void makeVoxels(HConstVoxels voxels)
        throws HVoxelMakingFailureException{

        if (voxels.depth() != Depth.BP8)
            throw new HVoxelMakingFailureException("bit per pixel is not 8") ;
        makeLocal(voxels) ;
    }
    public void makeVoxels(HVoxelBuffer buffer)
        throws HVoxelMakingFailureException{

        if (buffer.depth() != Depth.BP8)
            throw new HVoxelMakingFailureException("bit per pixel is not 8") ;
        makeLocal(buffer) ;
    }


    public boolean isAvailable(){
        return _buff != null ;
    }

    public int getValue(int x,int y,int z){
        // The byte is sign-extended, so a voxel set to 200 reads back as -56.
        return _buff[z][y][x] ;
    }
    public int getUnsignedValue(int x,int y,int z){
        return HVoxelMacro.unsignedByteValue(_buff[z][y][x]) ;
    }
    public void setValue(int x,int y,int z,int value){
        // The cast keeps the low eight bits, so 255 and -1 store the same byte and 256 stores 0.
        _buff[z][y][x] = (byte)value ;
    }
    public Object getBuffer(){
        // This returns the live array itself, so writes into it change the voxels directly.
        return _buff ;
    }

    //////////////////////////////////////////////////////////////////////
    //
    ///// implements HVoxelBuffer
    //
    public int xsize(){
        // x comes from row 0 of plane 0, and all three size queries throw NullPointerException
        // when nothing is allocated.
        return _buff[0][0].length ;
    }
    public int ysize(){
        return _buff[0].length ;
    }
    public int zsize(){
        return _buff.length ;
    }
    public Depth depth(){
        return Depth.BP8 ;
    }
    public void chgDepth(Depth depth) throws HCannotChgDepthException{
        // Every depth change is refused, including a request for BP8.
        throw new HCannotChgDepthException() ;
    }

    //////////////////////////////////////////////////////////////////////
    //
    ///// implements HVoxeis
    //
    public Object clone() throws CloneNotSupportedException{
        // super.clone() shares the _buff reference, so makeLocal has to allocate new arrays before
        // the copy, or the clone would write into this object's storage.
        HMemoryVoxelBuffer8 voxels = (HMemoryVoxelBuffer8)super.clone() ;

        final int xsize = xsize() ;
        final int ysize = ysize() ;
        final int zsize = zsize() ;
        try{
            voxels.makeLocal(xsize,ysize,zsize) ;
        }
        catch (HVoxelMakingFailureException e){
            // The checked failure is wrapped because clone may only declare
            // CloneNotSupportedException.
            throw new HExceptionWrapper(e) ;
        }
        for (int z=0;z<zsize;z++){
            for (int y=0;y<ysize;y++){
                for (int x=0;x<xsize;x++){
                    voxels.setValue(x,y,z,getValue(x,y,z)) ;
                }
            }
        }
        return voxels ;
    }
    public int writeVoxels(OutputStream output) throws IOException{
        throw new IOException("not implemented") ;
    }

    public int readBuffer(int xsize,int ysize,int zsize,Depth depth,InputStream input)
        throws IOException,HVoxelMakingFailureException{
        // The depth argument is ignored, and input must be a DataInputStream; a 2x3x4 grid reads
        // 24 bytes, one per voxel, with x fastest.
        makeLocal(xsize,ysize,zsize) ;

        DataInputStream dinput = (DataInputStream)input ;
        for (int z=0;z<zsize;z++){
            for (int y=0;y<ysize;y++){
                for (int x=0;x<xsize;x++){
                    _buff[z][y][x] = dinput.readByte() ;
                }
            }
        }
        return 1 ;
    }
    public int writeBuffer(OutputStream output) throws IOException{
        DataOutputStream doutput = (DataOutputStream)output ;

        final int xsize = xsize() ;
        final int ysize = ysize() ;
        final int zsize = zsize() ;

        for (int z=0;z<zsize;z++){
            for (int y=0;y<ysize;y++){
                for (int x=0;x<xsize;x++){
                    // writeByte keeps the low eight bits of the sign-extended value, so each
                    // stored byte is written unchanged.
                    doutput.writeByte(_buff[z][y][x]) ;
                }
            }
        }
        return 1 ;
    }
    //////////////////////////////////////////////////////////////////////
    //
    ///// implements HMemory
    //
    public void clear(){
        // sizes are taken before the planes are released
        final int ysize = ysize() ;
        final int zsize = zsize() ;
        for (int z=0;z<zsize;z++){
            for (int y=0;y<ysize;y++){
                // Nulling the planes inside the outer array also empties them for anyone holding
                // getBuffer()'s array or the array passed to the byte[][][] constructor.
                _buff[z][y] = null ;
            }
            _buff[z] = null ;
        }
        _buff = null ;
    }
    public void chgByteOrder(){
        // This throws on every call and leaves the grid untouched.
        throw new UnsupportedOperationException() ;
    }
}
