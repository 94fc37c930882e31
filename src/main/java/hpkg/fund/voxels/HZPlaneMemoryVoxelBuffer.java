/*
 * Marker interface: adds no members to HMemoryVoxelBuffer.
 */
package hpkg.fund.voxels;

public
interface HZPlaneMemoryVoxelBuffer extends HMemoryVoxelBuffer
{
}
