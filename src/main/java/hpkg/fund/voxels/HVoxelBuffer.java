/*
 * Extends HVoxels with raw stream input and output of the voxel data, plus byte-order swapping.
 * readBuffer receives the sizes and depth as arguments.
 */
package hpkg.fund.voxels;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public
interface HVoxelBuffer extends HVoxels, Cloneable
{
    public int readBuffer( int xs, int ys, int zs, HConstVoxels.Depth dpt,
			   InputStream ist ) throws IOException, HVoxelMakingFailureException;
    
    public int writeBuffer( OutputStream ost ) throws IOException;
    
    /**
     * Deprecated, and the makeVoxels declaration below takes the same argument.
     */
    @Deprecated
    public void mkVoxels( HVoxelBuffer src ) throws HVoxelMakingFailureException;
    
    @Override
    public void makeVoxels( HVoxelBuffer src ) throws HVoxelMakingFailureException;
    
    @Override
    public Object getBuffer();
    
    /**
     * Swaps the byte order of the buffer contents.
     **/
    public void chgByteOrder();
}
