/*
 * Mutable voxel contract over HConstVoxels. It declares writers for integer and double values,
 * storage allocation from sizes and depth or from existing voxels, and readers from streams,
 * files, names and gzip data. It also declares clearing and depth change. Deprecated mkVoxels and
 * int-depth makeVoxels overloads sit beside the current makeVoxels forms.
 */
package hpkg.fund.voxels;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public
interface HVoxels extends Cloneable, HConstVoxels
{
    //[ set ]
    public void setValue( int x, int y, int z, int value );
    
    public void setDoubleValue( int x, int y, int z, double value );
    
    /**
     * Deprecated, and makeVoxels takes the same sizes and Depth.
     */
    @Deprecated
    public void mkVoxels( int sx, int sy, int sz, Depth dpt )
        throws HVoxelMakingFailureException;
    
    /**
     * Clone-Voxels-Version
     **/
    @Deprecated
    public void mkVoxels( HConstVoxels spec )
        throws HVoxelMakingFailureException;
    
    /**
     * An Wrapper.
     **/
    public void makeVoxels( int x, int y, int z, Depth d )
        throws HVoxelMakingFailureException;

    /**
     * An Wrapper.
     **/
    @Deprecated
    public void makeVoxels( int x, int y, int z, int sd )
        throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException;

    /**
     * Make Voxels( Clone ).
     * @throws HVoxelMakingFailureException
     **/
    public void makeVoxels( HConstVoxels v )
        throws HVoxelMakingFailureException;

    /**
     * makeVoxels(). HVoxelBuffer Version.
     * @throws HVoxelMakingFailureException
     **/
    public void makeVoxels( HVoxelBuffer buf )
        throws HVoxelMakingFailureException;
    
    //init - read
    public int readVoxels( InputStream ist )
        throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException;

    /**
     * An Wrapper.
     **/
    public int readVoxels( File ist )
        throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException;

    /**
     * An Wrapper.
     **/
    public int readVoxels( String ist )
        throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException;


    /**
     * Takes a plain InputStream, while the deprecated overload below takes a GZIPInputStream.
     */
    public int readGZippedVoxels( InputStream ist )
        throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException;
    
    @Deprecated
    public int readGZippedVoxels( GZIPInputStream ist )
        throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException;

    /**
     * An Wrapper.
     **/
    public int readGZippedVoxels( String ist )
        throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException;

    //init - clear
    public void clear();
    
    /**
     * Changes the depth.
     **/
    public void chgDepth( HConstVoxels.Depth dpt )
        throws HCannotChgDepthException;
}
