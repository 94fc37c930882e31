/*
 * Loads the native library HNLib when the class initialises and exposes a native ssd over two
 * short arrays. The wrapper passes the raw buffers of two voxel buffers, and the cast throws
 * ClassCastException unless both hold short[].
 */
package hpkg.tk.Stdlib;

import hpkg.fund.voxels.HLinerMemoryVoxelBuffer;

public final class HNLib {
    static { System.loadLibrary("HNLib"); }
    public native static long ssd(short[] b1,short[] b2);
    public static long ssd(HLinerMemoryVoxelBuffer volu1,HLinerMemoryVoxelBuffer volu2){
		return ssd((short[])volu1.getBuffer(),(short[])volu2.getBuffer());
    }
}
