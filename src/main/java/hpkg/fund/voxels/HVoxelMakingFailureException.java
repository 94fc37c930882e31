/*
 * Checked exception signalling failure to build voxels, with optional message.
 */
package hpkg.fund.voxels;

public
class HVoxelMakingFailureException extends Exception
{
    public HVoxelMakingFailureException() { super(); }
    
    public HVoxelMakingFailureException( String msg ) { super( msg ); }
}
