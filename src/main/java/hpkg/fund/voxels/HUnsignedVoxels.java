/*
 * Adapts an HVoxels so that every read is unsigned. getValue and getUnsignedValue both return the
 * wrapped getUnsignedValue, and the limits are the wrapped unsigned limits. Writes, sizes and
 * depth pass straight through. preferedSignedVoxels chooses between this wrapper and the plain
 * voxels from a sign hint and the depth.
 */
package hpkg.fund.voxels;

public final
class HUnsignedVoxels extends HAbstVoxels
{
    /**
     * Every call is delegated to this object and the wrapper holds no values of its own, so a
     * write through either object is seen through the other.
     */
    private HVoxels vxl = null;
    
    public HUnsignedVoxels( HVoxels vxl )
    { this.vxl = vxl; }
    
    /**
     * Returns the wrapped voxel value read as unsigned.
     **/
    @Override
    public int getValue( int x, int y, int z )
    { return vxl.getUnsignedValue(x, y, z); }
    
    @Override
    public int getUnsignedValue( int x, int y, int z )
    { return vxl.getUnsignedValue(x, y, z); }
    
    @Override
    public void setValue( int x, int y, int z, int value )
    { vxl.setValue(x, y, z, value); }
    
    @Override
    public int xsize() { return vxl.xsize(); }
    @Override
    public int ysize() { return vxl.ysize(); }
    @Override
    public int zsize() { return vxl.zsize(); }
    
    @Override
    public HConstVoxels.Depth depth() { return vxl.depth(); }
    
    @Override
    public int maxLimitValue()
    { return vxl.maxUnsignedLimitValue(); }
    
    @Override
    public int minLimitValue()
    { return vxl.minUnsignedLimitValue(); }
    
    /**
     * Returns the wrapped HVoxels object itself, not its storage.
     */
    @Override
    public Object getBuffer()
    { return vxl; }
    
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        HUnsignedVoxels copy = (HUnsignedVoxels)super.clone();
        // Replaces the reference copied by super.clone with a clone of the wrapped voxels, so the
        // copy does not wrap the same object as the original.
        copy.vxl = (HVoxels)vxl.clone();
        return copy;
    }
    
    //[static]//
    public static
    HVoxels preferedSignedVoxels( HVoxels vxl ) { return preferedSignedVoxels(vxl, 0); }
    
    /**
     * preferedSignedVoxels().
     * <DL>
     * <DT> sign &gt; 0 : new HUnsignedVoxels( vxl )
     * <DT> sign &lt; 0 : vxl
     * <DT> sign == 0 : new HUnsignedVoxels( vxl ) for BP8, otherwise vxl
     * </DL>
     **/
    public static
    HVoxels preferedSignedVoxels( HVoxels vxl, int sign )
    {
        // For example, sign 0 with BP16 depth returns vxl unchanged, because by default only BP8
        // gets the unsigned view.
        if ( sign > 0 ) return new HUnsignedVoxels(vxl);
        else if ( sign < 0 ) return vxl;
        else if ( vxl.depth() == HConstVoxels.Depth.BP8 )
            return new HUnsignedVoxels(vxl);
        else return vxl;
    }
}
