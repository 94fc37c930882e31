/*
 * Mapped image that reports itself unsigned and makes getValue return unsigned readings; storage,
 * file format and elements all come from the parent class.
 */
package hpkg.fund.mi;

import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMakingFailureException;

public class HUnsignedMappedImage extends HMappedImage
{
	public HUnsignedMappedImage( ) throws HVoxelMakingFailureException
	{
		super( );
	}
	public HUnsignedMappedImage( int xsize, int ysize, int zsize, HConstVoxels.Depth depth) throws HVoxelMakingFailureException
	{
		super( xsize, ysize, zsize, depth);
	}
	public HUnsignedMappedImage( HConstVoxels voxels) throws HVoxelMakingFailureException
	{
		super( voxels);
	}
	/**
	 * Every read through getValue goes to the unsigned accessor.
	 */
	public int getValue( int xp, int yp, int zp) { return super.getUnsignedValue( xp, yp, zp); }
	public Object clone( ) throws CloneNotSupportedException { return (HUnsignedMappedImage) super.clone( ); }
	public boolean isSigned( ) { return false; }
}
