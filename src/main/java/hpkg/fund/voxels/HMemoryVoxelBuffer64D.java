/*
 * Holds a dense 3D grid of double voxels in memory as _buff[z][y][x], so x varies fastest along
 * each row. Every allocation goes through makeLocal(int,int,int). The copy, clone and stream paths
 * then fill the new arrays in the same z, y, x order, so writeBuffer's output can be read back by
 * readBuffer given the same sizes. Integer accessors convert through the double storage, and the
 * depth is fixed at BP64D. clear() drops the storage, so isAvailable() is false until the next
 * allocation, and size queries and accessors need an allocated grid.
 */
package hpkg.fund.voxels;

import hpkg.fund.debug.HExceptionWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HMemoryVoxelBuffer64D extends HAbstVoxels implements HMemoryVoxelBuffer{
    //////////////////////////////////////////////////////////////////////
    //
    ///// field
    //
    private double[][][] _buff ;

    //////////////////////////////////////////////////////////////////////
    //
    ///// private method
    //
    private final void makeLocal(int xsize,int ysize,int zsize) throws HVoxelMakingFailureException{
        // Any size of zero or less skips allocation and leaves _buff as it was, so the previous
        // grid (or null) survives; for example makeLocal(4,0,2) changes nothing.
        if (xsize > 0 && ysize > 0 && zsize > 0){
            // Each plane and each row is a separate array, which lets clear() release rows and
            // planes one by one.
            _buff = new double[zsize][][] ;
            for (int z=0;z<zsize;z++){
                _buff[z] = new double[ysize][] ;
                for (int y=0;y<ysize;y++){
                    _buff[z][y] = new double[xsize] ;
                }
            }
        }
    }
    /**
     * BP64D sources are copied through double values, others through the int accessors.
     */
    private final void makeLocal(HConstVoxels voxels) throws HVoxelMakingFailureException{
        final int xsize = voxels.xsize() ;
        final int ysize = voxels.ysize() ;
        final int zsize = voxels.zsize() ;
        // The grid is allocated at the source's size before copying so the setters below have
        // somewhere to write; if any source size is zero or less, no voxel is written and the old
        // grid stays.
        makeLocal(xsize,ysize,zsize) ;
        final boolean isDouble = voxels.depth() == Depth.BP64D ;
        for (int z=0;z<zsize;z++){
            for (int y=0;y<ysize;y++){
                for (int x=0;x<xsize;x++){
                    // The depth test is done once, outside the loops; on the int path a value such
                    // as 7 is widened by setValue and stored as 7.0.
                    if (isDouble)
                        setDoubleValue(x,y,z,voxels.getDoubleValue(x,y,z)) ;
                    else
                        setValue(x,y,z,voxels.getValue(x,y,z)) ;
                }
            }
        }
    }
    //////////////////////////////////////////////////////////////////////
    //
    ///// constructor
    //
    public HMemoryVoxelBuffer64D(){
        // Nothing is allocated here, so isAvailable() stays false until a make call or readBuffer
        // allocates a grid.
        _buff = null ;
    }
    public HMemoryVoxelBuffer64D(int xsize,int ysize,int zsize) throws HVoxelMakingFailureException{
        makeLocal(xsize,ysize,zsize) ;
    }
    public HMemoryVoxelBuffer64D(HConstVoxels voxels) throws HVoxelMakingFailureException{
        makeLocal(voxels) ;
    }
    public HMemoryVoxelBuffer64D(HVoxelBuffer buffer) throws HVoxelMakingFailureException{
        // An HVoxelBuffer argument resolves to the HConstVoxels copy overload of makeLocal, so it
        // gets its own arrays and any source depth is accepted, unlike makeVoxels(HVoxelBuffer).
        makeLocal(buffer) ;
    }
    //////////////////////////////////////////////////////////////////////
    //
    ///// implements HMemoryVoxelBuffer
    //
    @Deprecated public void mkVoxels(int xsize,int ysize,int zsize)
        throws HVoxelMakingFailureException{
        // Unlike the Depth-taking variant, no depth check applies here.
        makeLocal(xsize,ysize,zsize) ;
    }
    @Deprecated public void mkVoxels(int xsize,int ysize,int zsize,Depth depth)
        throws HVoxelMakingFailureException{
        // The depth is checked before allocation, so a rejected call leaves the current grid
        // untouched.
        if (depth != Depth.BP64D)
            throw new HVoxelMakingFailureException("bit per pixel is not 64D") ;
        makeLocal(xsize,ysize,zsize) ;
    }
    @Deprecated public void mkVoxels(HConstVoxels voxels)
        throws HVoxelMakingFailureException{
        if (voxels.depth() != Depth.BP64D)
            throw new HVoxelMakingFailureException("bit per pixel is not 64D") ;
        makeLocal(voxels) ;
    }
    @Deprecated public void mkVoxels(HVoxelBuffer buffer)
        throws HVoxelMakingFailureException{
        if (buffer.depth() != Depth.BP64D)
            throw new HVoxelMakingFailureException("bit per pixel is not 64D") ;
        makeLocal(buffer) ;
    }

    public void makeVoxels(int xsize,int ysize,int zsize)
        throws HVoxelMakingFailureException{
        makeLocal(xsize,ysize,zsize) ;
    }
    public void makeVoxels(int xsize,int ysize,int zsize,Depth depth)
        throws HVoxelMakingFailureException{

        if (depth != Depth.BP64D)
            throw new HVoxelMakingFailureException("bit per pixel is not 64D") ;
        makeLocal(xsize,ysize,zsize) ;
    }
    public void makeVoxels(HConstVoxels voxels)
        throws HVoxelMakingFailureException{

        // Only BP64D sources pass this check, so makeLocal always takes its double copy path from
        // here.
        if (voxels.depth() != Depth.BP64D)
            throw new HVoxelMakingFailureException("bit per pixel is not 64D") ;
        makeLocal(voxels) ;
    }
    public void makeVoxels(HVoxelBuffer buffer)
        throws HVoxelMakingFailureException{

        if (buffer.depth() != Depth.BP64D)
            throw new HVoxelMakingFailureException("bit per pixel is not 64D") ;
        makeLocal(buffer) ;
    }

    public boolean isAvailable(){
        return _buff != null ;
    }

    public double getDoubleValue(int x,int y,int z){
        return _buff[z][y][x] ;
    }
    public int getValue(int x,int y,int z){
        // The cast truncates toward zero, so 3.9 reads as 3 and -2.7 as -2; NaN reads as 0, and
        // values beyond the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
        return (int)getDoubleValue(x,y,z) ;
    }
    public int getUnsignedValue(int x,int y,int z){
        return HVoxelMacro.unsignedIntValue(getValue(x,y,z)) ;
    }

    public void setDoubleValue(int x,int y,int z,double value){
        _buff[z][y][x] = value ;
    }
    public void setValue(int x,int y,int z,int value){
        // Every int widens to double exactly, so getValue returns the same int afterwards.
        setDoubleValue(x,y,z,value) ;
    }
    public Object getBuffer(){
        return _buff ;
    }
    //////////////////////////////////////////////////////////////////////
    //
    ///// implements HVoxelBuffer
    //
    public int xsize(){
        // Sizes come from the arrays themselves, with x taken from row 0 of plane 0, so all three
        // size queries throw NullPointerException when nothing is allocated.
        return _buff[0][0].length ;
    }
    public int ysize(){
        return _buff[0].length ;
    }
    public int zsize(){
        return _buff.length ;
    }
    public Depth depth(){
        return Depth.BP64D ;
    }
    public void chgDepth(Depth depth) throws HCannotChgDepthException{
        // The element type is fixed at double, so every depth change is refused, even a request
        // for BP64D itself.
        throw new HCannotChgDepthException() ;
    }
    //////////////////////////////////////////////////////////////////////
    //
    ///// implements HVoxeis
    //
    public Object clone() throws CloneNotSupportedException{
        // super.clone() copies only the _buff reference, so makeLocal must give the clone new
        // arrays before the copy loop; without that step the clone would share this object's
        // storage.
        HMemoryVoxelBuffer64D voxels = (HMemoryVoxelBuffer64D)super.clone() ;

        final int xsize = xsize() ;
        final int ysize = ysize() ;
        final int zsize = zsize() ;
        try{
            voxels.makeLocal(xsize,ysize,zsize) ;
        }
        catch (HVoxelMakingFailureException e){
            // The wrapper carries the checked failure out of a method that may only declare
            // CloneNotSupportedException.
            throw new HExceptionWrapper(e) ;
        }
        for (int z=0;z<zsize;z++){
            for (int y=0;y<ysize;y++){
                for (int x=0;x<xsize;x++){
                    voxels.setDoubleValue(x,y,z,getDoubleValue(x,y,z)) ;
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

        // The grid is sized from the arguments alone, and the depth argument is not consulted;
        // input must be a DataInputStream, or the cast throws ClassCastException.
        makeLocal(xsize,ysize,zsize) ;

        DataInputStream dinput = (DataInputStream)input ;
        for (int z=0;z<zsize;z++){
            for (int y=0;y<ysize;y++){
                for (int x=0;x<xsize;x++){
                    // Each voxel takes eight big-endian bytes with x fastest, so a 2x3x4 grid
                    // consumes 192 bytes; an early end of stream throws EOFException and leaves
                    // the unread voxels at 0.0.
                    _buff[z][y][x] = dinput.readDouble() ;
                }
            }
        }
        return 1 ;
    }
    public int writeBuffer(OutputStream output) throws IOException{
        // output must be a DataOutputStream; each voxel is written as eight big-endian bytes in
        // the z, y, x order that readBuffer expects.
        DataOutputStream doutput = (DataOutputStream)output ;

        final int xsize = xsize() ;
        final int ysize = ysize() ;
        final int zsize = zsize() ;

        for (int z=0;z<zsize;z++){
            for (int y=0;y<ysize;y++){
                for (int x=0;x<xsize;x++){
                    doutput.writeDouble(_buff[z][y][x]) ;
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
                // Rows and planes are nulled inside the outer array before _buff is dropped, so
                // any holder of the array from getBuffer() also sees emptied planes.
                _buff[z][y] = null ;
            }
            _buff[z] = null ;
        }
        _buff = null ;
    }
    /**
     * Reverses the eight bytes of each voxel's raw double bit pattern.
     */
    public void chgByteOrder(){
        final int xsize = xsize() ;
        final int ysize = ysize() ;
        final int zsize = zsize() ;
        double val ;
        for (int z=0;z<zsize;z++){
            for (int y=0;y<ysize;y++){
                for (int x=0;x<xsize;x++){
                    val = getDoubleValue(x,y,z) ;
                    // As an example, 1.0 has the bits 0x3FF0000000000000 and becomes the double
                    // whose bits are 0x000000000000F03F.
                    setDoubleValue(x,y,z,Double.longBitsToDouble(Long.reverseBytes(Double.doubleToRawLongBits(val)))) ;
                }
            }
        }
    }
}
