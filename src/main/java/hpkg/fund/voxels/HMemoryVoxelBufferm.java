/*
 * Wraps another HVoxelBuffer in _buf and forwards voxel access, size queries and stream calls to
 * it, so one object can hold any of five depths. makeLocal(int,int,int,Depth) picks the concrete
 * in-memory class from the depth. The HConstVoxels path copies a source into a new buffer of the
 * source's depth, while the HVoxelBuffer path adopts the given buffer by reference. chgDepth swaps
 * in a converted copy, and readBuffer first creates an empty buffer of the requested depth and
 * lets it do the reading.
 */
package hpkg.fund.voxels;

import hpkg.fund.debug.HExceptionWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HMemoryVoxelBufferm extends HAbstVoxels implements HMemoryVoxelBuffer{
    //////////////////////////////////////////////////////////////////////
    //
    ///// field
    //
    private HVoxelBuffer _buf ;

    //////////////////////////////////////////////////////////////////////
    //
    ///// private method
    //
    private final void makeLocal(int xsize,int ysize,int zsize,Depth depth)
        throws HVoxelMakingFailureException{
        // An unlisted depth throws before _buf is assigned, so the previous wrapped buffer is
        // kept.
        if (depth == Depth.BP1)
            _buf = new HMemoryVoxelBuffer1(xsize,ysize,zsize) ;
        else if (depth == Depth.BP8)
            _buf = new HMemoryVoxelBuffer8(xsize,ysize,zsize) ;
        else if (depth == Depth.BP16)
            _buf = new HMemoryVoxelBuffer16(xsize,ysize,zsize) ;
        else if (depth == Depth.BP32)
            _buf = new HMemoryVoxelBuffer32(xsize,ysize,zsize) ;
        else if (depth == Depth.BP64D)
            _buf = new HMemoryVoxelBuffer64D(xsize,ysize,zsize) ;
        else
            throw new HVoxelMakingFailureException("invalid depth : "+depth) ;
    }
    /**
     * The copy keeps the source depth; BP64D sources are copied through double values.
     */
    private final void makeLocal(HConstVoxels voxels) throws HVoxelMakingFailureException{
        final int xsize = voxels.xsize() ;
        final int ysize = voxels.ysize() ;
        final int zsize = voxels.zsize() ;
        // If the source's depth is not one of the five, makeLocal throws before anything is
        // copied.
        makeLocal(xsize,ysize,zsize,voxels.depth()) ;
        final boolean isDouble = voxels.depth() == Depth.BP64D ;
        for (int z=0;z<zsize;z++){
            for (int y=0;y<ysize;y++){
                for (int x=0;x<xsize;x++){
                    if (isDouble)
                        _buf.setDoubleValue(x,y,z,voxels.getDoubleValue(x,y,z)) ;
                    else
                        _buf.setValue(x,y,z,voxels.getValue(x,y,z)) ;
                }
            }
        }
    }
    private final void makeLocal(HVoxelBuffer buffer) throws HVoxelMakingFailureException{
        // The buffer is stored by reference, so writes through this wrapper change it. The
        // constructor and makeVoxels taking an HVoxelBuffer resolve here rather than to the
        // HConstVoxels copy, because the exact parameter type wins overload resolution.
        _buf = buffer ;
    }
    //////////////////////////////////////////////////////////////////////
    //
    ///// constructor
    //
    public HMemoryVoxelBufferm(){
        // Nothing is wrapped yet, so every forwarding method except isAvailable() throws
        // NullPointerException until a buffer is set.
        _buf = null ;
    }
    public HMemoryVoxelBufferm(int xsize,int ysize,int zsize,Depth depth)
        throws HVoxelMakingFailureException{

        makeLocal(xsize,ysize,zsize,depth) ;
    }
    public HMemoryVoxelBufferm(HConstVoxels voxels) throws HVoxelMakingFailureException{
        makeLocal(voxels) ;
    }
    public HMemoryVoxelBufferm(HVoxelBuffer buffer) throws HVoxelMakingFailureException{
        makeLocal(buffer) ;
    }
    //////////////////////////////////////////////////////////////////////
    //
    ///// implements HMemoryVoxelBuffer
    //
    @Deprecated public void mkVoxels(int xsize,int ysize,int zsize,Depth depth)
        throws HVoxelMakingFailureException{
        makeLocal(xsize,ysize,zsize,depth) ;
    }
    @Deprecated public void mkVoxels(HConstVoxels voxels)
        throws HVoxelMakingFailureException{
        makeLocal(voxels) ;
    }
    @Deprecated public void mkVoxels(HVoxelBuffer buffer)
        throws HVoxelMakingFailureException{
        makeLocal(buffer) ;
    }
    @Deprecated public void mkVoxels(HMemoryVoxelBuffer buffer)
        throws HVoxelMakingFailureException{
        makeLocal(buffer) ;
    }

    public void makeVoxels(int xsize,int ysize,int zsize,Depth depth)
        throws HVoxelMakingFailureException{

        makeLocal(xsize,ysize,zsize,depth) ;
    }
    public void makeVoxels(HConstVoxels voxels)
        throws HVoxelMakingFailureException{

        makeLocal(voxels) ;
    }
    public void makeVoxels(HVoxelBuffer buffer)
        throws HVoxelMakingFailureException{

        makeLocal(buffer) ;
    }

    public boolean isAvailable(){
        // Returns false both when nothing is wrapped and when the wrapped buffer has no storage.
        return _buf != null && _buf.isAvailable() ;
    }

    /**
     * Each accessor forwards to _buf, so int and double conversions follow the wrapped class.
     */
    public int getValue(int x,int y,int z){
        return _buf.getValue(x,y,z) ;
    }
    public int getUnsignedValue(int x,int y,int z){
        return _buf.getUnsignedValue(x,y,z) ;
    }
    public void setValue(int x,int y,int z,int value){
        _buf.setValue(x,y,z,value) ;
    }
    public double getDoubleValue(int x,int y,int z){
        return _buf.getDoubleValue(x,y,z) ;
    }
    public void setDoubleValue(int x,int y,int z,double value){
        _buf.setDoubleValue(x,y,z,value) ;
    }
    public Object getBuffer(){
        // Returns the wrapped HVoxelBuffer object itself, not a voxel array.
        return _buf ;
    }
    //////////////////////////////////////////////////////////////////////
    //
    ///// implements HVoxelBuffer
    //
    public int xsize(){
        return _buf.xsize() ;
    }
    public int ysize(){
        return _buf.ysize() ;
    }
    public int zsize(){
        return _buf.zsize() ;
    }
    public Depth depth(){
        // The depth is whatever the wrapped buffer reports, and it can change after chgDepth.
        return _buf.depth() ;
    }
    public void chgDepth(Depth depth) throws HCannotChgDepthException{
        try{
            // A new wrapper of the target depth and current sizes is filled by
            // HVoxelMacro.copyVoxels and then becomes _buf. Afterwards access passes through two
            // wrappers to reach the storage, and on failure the assignment is skipped, leaving the
            // old buffer in place.
            HMemoryVoxelBufferm buf = new HMemoryVoxelBufferm(xsize(),ysize(),zsize(),depth) ;
            HVoxelMacro.copyVoxels(this,buf) ;
            _buf = buf ;
        }
        catch (HVoxelMakingFailureException e){
            // The wrapper lets the failure leave a method that declares only
            // HCannotChgDepthException.
            throw new HExceptionWrapper(e) ;
        }
    }
    //////////////////////////////////////////////////////////////////////
    //
    ///// implements HVoxeis
    //
    public Object clone() throws CloneNotSupportedException{
        HMemoryVoxelBufferm voxels = (HMemoryVoxelBufferm)super.clone() ;

        // The inner buffer is cloned so the copy does not share voxel storage.
        voxels._buf = (HVoxelBuffer) _buf.clone() ;
        return voxels ;
    }

    public int readBuffer(int xsize,int ysize,int zsize,Depth depth,InputStream input)
        throws IOException,HVoxelMakingFailureException{

        // An empty buffer of the requested depth is made first with sizes of -1, and its own
        // readBuffer then sizes and fills it; a depth outside the five throws
        // HVoxelMakingFailureException here, before any input is read.
        makeLocal(-1,-1,-1,depth) ;
        // Every branch makes the same delegated call, so the wrapped class alone decides the byte
        // layout.
        if (depth == Depth.BP1)
            return _buf.readBuffer(xsize,ysize,zsize,depth,input) ;
        else if (depth == Depth.BP8)
            return _buf.readBuffer(xsize,ysize,zsize,depth,input) ;
        else if (depth == Depth.BP16)
            return _buf.readBuffer(xsize,ysize,zsize,depth,input) ;
        else if (depth == Depth.BP32)
            return _buf.readBuffer(xsize,ysize,zsize,depth,input) ;
        else if (depth == Depth.BP64D)
            return _buf.readBuffer(xsize,ysize,zsize,depth,input) ;
        else
            throw new IOException("invalid depth") ;
    }
    public int writeBuffer(OutputStream output) throws IOException{
        // depth() asks the wrapped buffer, so this throws NullPointerException when nothing is
        // wrapped, and the format written is that of the wrapped class.
        if (depth() == Depth.BP1)
            return _buf.writeBuffer(output) ;
        else if (depth() == Depth.BP8)
            return _buf.writeBuffer(output) ;
        else if (depth() == Depth.BP16)
            return _buf.writeBuffer(output) ;
        else if (depth() == Depth.BP32)
            return _buf.writeBuffer(output) ;
        else if (depth() == Depth.BP64D)
            return _buf.writeBuffer(output) ;
        else
            throw new IOException("invalid depth") ;
    }
    //////////////////////////////////////////////////////////////////////
    //
    ///// implements HMemory
    //
    public void chgByteOrder(){
        // Byte-order swapping is not forwarded, even when the wrapped buffer supports it, as the
        // BP64D class does.
        throw new UnsupportedOperationException() ;
    }
}
