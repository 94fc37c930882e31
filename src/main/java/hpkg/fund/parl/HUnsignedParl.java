/*
 * A parl volume whose getValue and isSigned report unsigned voxel values; everything else is
 * inherited.
 */
package hpkg.fund.parl;

import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMakingFailureException;

public class HUnsignedParl extends HParl {

	public HUnsignedParl( ) throws HVoxelMakingFailureException { super( ); }
	public HUnsignedParl( int xs, int ys, int zs, HConstVoxels.Depth d )
		throws HVoxelMakingFailureException { super( xs, ys, zs, d ); }
	public HUnsignedParl( HConstVoxels inParl )
		throws HVoxelMakingFailureException { super( inParl ); }

	/**
	 * Overridden so that code calling getValue gets the unsigned reading of the buffer.
	 */
	public int getValue( int x, int y, int z ) {
		return( super.getUnsignedValue( x, y, z ) );
	}

	/**
	 * super.clone keeps the runtime class, so this cast holds.
	 */
	public Object clone( ) throws CloneNotSupportedException {
		return( (HUnsignedParl)super.clone( ) );
	}

	public boolean isSigned( ) { return(false); }

}
