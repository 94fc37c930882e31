package hpkg.tk.Stdlib;

import hpkg.fund.voxels.HLinerMemoryVoxelBuffer;

public final class HNLib {
    static { System.loadLibrary("HNLib"); }
    public native static long ssd(short[] b1,short[] b2);
    /**
     * Always returns 0; neither buffer is read.
     */
    public static long ssd(HLinerMemoryVoxelBuffer volu1,HLinerMemoryVoxelBuffer volu2){
		long s=0;
		return s;
    }
}
