/*
 * Stands in for a voxel buffer by recording only the x, y and z sizes and the depth, with no voxel
 * values. Every constructor and every mkVoxels or makeVoxels overload goes through makeLocal,
 * which just overwrites those four fields. Value reads return 0, writes are dropped and getBuffer
 * yields null. readBuffer adopts the header it is given and then advances the stream past the
 * voxel payload, so a caller reading volumes in sequence can move on to the next one without
 * storing this one. The other stream methods, chgDepth and chgByteOrder throw.
 */
package hpkg.fund.voxels;

import hpkg.fund.debug.HExceptionWrapper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * サイズとデプスだけを保持し、ボクセルの値を持たないバッファ。
 * 読み込み時にはデータを読み飛ばす。
 */
public class HDummyVoxelBuffer extends HAbstVoxels implements HVoxelBuffer {

    /**
     * Until a make call or readBuffer runs, the buffer reports 0 by 0 by 0 with depth BPU.
     */
    private int xsize = 0;
    private int ysize = 0;
    private int zsize = 0;
    private HConstVoxels.Depth depth = HConstVoxels.Depth.BPU;

    /**
     * Only assigns the four fields. It neither validates the sizes nor allocates anything, so
     * negative or very large sizes are accepted as given.
     */
    private final void makeLocal(int xsize, int ysize, int zsize, HConstVoxels.Depth depth) {
        this.xsize = xsize;
        this.ysize = ysize;
        this.zsize = zsize;
        this.depth = depth;
    }

    /* constructor */
    public HDummyVoxelBuffer() {
    }

    public HDummyVoxelBuffer(int xsize, int ysize, int zsize, HConstVoxels.Depth depth)
            throws HVoxelMakingFailureException {
        makeLocal(xsize, ysize, zsize, depth);
    }

    /**
     * Copies only the shape and depth of the source; none of its voxel values are read.
     */
    public HDummyVoxelBuffer(HConstVoxels voxels) throws HVoxelMakingFailureException {
        makeLocal(voxels.xsize(), voxels.ysize(), voxels.zsize(), voxels.depth());
    }

    public HDummyVoxelBuffer(HVoxelBuffer buff) throws HVoxelMakingFailureException {
        makeLocal(buff.xsize(), buff.ysize(), buff.zsize(), buff.depth());
    }

    /* start implementation of class HAbstVoxels */
    @Override
    @SuppressWarnings({"deprecation", "deprecation"})
    @Deprecated
    public void mkVoxels(int xsize, int ysize, int zsize, HConstVoxels.Depth depth) throws HVoxelMakingFailureException {
        makeLocal(xsize, ysize, zsize, depth);
    }

    @Override
    @SuppressWarnings({"deprecation", "deprecation"})
    @Deprecated
    public void mkVoxels(HConstVoxels voxels) throws HVoxelMakingFailureException {
        makeLocal(voxels.xsize(), voxels.ysize(), voxels.zsize(), voxels.depth());
    }

    @Override
    @SuppressWarnings({"deprecation", "deprecation"})
    @Deprecated
    public void mkVoxels(HVoxelBuffer buff) throws HVoxelMakingFailureException {
        makeLocal(buff.xsize(), buff.ysize(), buff.zsize(), buff.depth());
    }

    @Override
    public void makeVoxels(int xsize, int ysize, int zsize, HConstVoxels.Depth depth) throws HVoxelMakingFailureException {
        makeLocal(xsize, ysize, zsize, depth);
    }

    @Override
    public void makeVoxels(HConstVoxels voxels) throws HVoxelMakingFailureException {
        makeLocal(voxels.xsize(), voxels.ysize(), voxels.zsize(), voxels.depth());
    }

    @Override
    public void makeVoxels(HVoxelBuffer buff) throws HVoxelMakingFailureException {
        makeLocal(buff.xsize(), buff.ysize(), buff.zsize(), buff.depth());
    }

    @Override
    public boolean isAvailable() {
        // Reports true even in the 0-size default state, since there is no storage whose absence
        // could be detected.
        return true;
    }

    @Override
    public int getValue(int x, int y, int z) {
        // Coordinates are not checked, so any x, y, z yields 0.
        return 0;
    }

    @Override
    public int getUnsignedValue(int x, int y, int z) {
        return 0;
    }

    /**
     * Written values are discarded.
     */
    @Override
    public void setValue(int x, int y, int z, int value) {
    }
    /**
     * Returns 0 for any argument, matching the all-zero reads of this class.
     */
    public static final int getUnsignedByteValue(int value) { return 0; }

    @Override
    public Object getBuffer() {
        return null;
    }

    @Override
    public int xsize() {
        return xsize;
    }

    @Override
    public int ysize() {
        return ysize;
    }

    @Override
    public int zsize() {
        return zsize;
    }

    @Override
    public HConstVoxels.Depth depth() {
        return depth;
    }

    @Override
    public void chgDepth(HConstVoxels.Depth depth) throws HCannotChgDepthException {
        // The depth can only change through a make call or readBuffer.
        throw new HCannotChgDepthException();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        HDummyVoxelBuffer ret;
        // The cast requires super.clone to return an object of this runtime class, otherwise a
        // ClassCastException is thrown.
        ret = (HDummyVoxelBuffer) super.clone();
        return ret;
    }

    @Override
    public int readVoxels(InputStream i) throws IOException, HVoxelMakingFailureException {
        throw new IOException("not implemented");
    }

    @Override
    public int writeVoxels(OutputStream o) throws IOException {
        throw new IOException("not implemented");
    }

    @Override
    public int readBuffer(int xsize, int ysize, int zsize, HConstVoxels.Depth depth, InputStream i) throws IOException, HVoxelMakingFailureException {
        // Logs the header to standard error on each call, before anything else happens.
        System.err.println(getClass().getName() + "#readBuffer(" + xsize + "," + ysize + "," + zsize + "," + depth + ")");
        // The header is stored first so that the depth() checks below test the depth just passed
        // in.
        makeLocal(xsize, ysize, zsize, depth);
        // Voxel count for the whole-byte depths. With xsize 10, ysize 4 and zsize 2 it is 80, so
        // BP16 skips 160 bytes and BP64D skips 640.
        int len = xsize * ysize * zsize;
        // BPU skips nothing. BP1 rows are packed, ceil(xsize/8) bytes each.
        if (depth() == HConstVoxels.Depth.BP1) {
            // For xsize 10, ysize 4, zsize 2 this is (10+7)/8 = 2 bytes per row times 8 rows, so
            // 16 bytes are skipped.
            skipInputStream(i, (xsize + 7) / 8 * ysize * zsize);
        } else if (depth() == HConstVoxels.Depth.BP8) {
            skipInputStream(i ,len);
        } else if (depth() == HConstVoxels.Depth.BP16) {
            skipInputStream(i ,len * 2);
        } else if (depth() == HConstVoxels.Depth.BP32) {
            skipInputStream(i,len * 4);
        } else if (depth() == HConstVoxels.Depth.BP64D) {
            // A depth that matches none of these branches leaves the stream position untouched.
            skipInputStream(i, len * 8);
        }
        // Returns 1 once the skip is done, the same success value the memory buffers return.
        return 1;
    }

    private static void skipInputStream(InputStream i, int len) throws IOException {
        // The stream must actually be a DataInputStream; any other InputStream makes this cast
        // throw ClassCastException.
        DataInputStream di = (DataInputStream)i;
        di.skipBytes(len);
    }

    @Override
    public int writeBuffer(OutputStream o) throws IOException {
        // Writing is refused outright, so a dummy can be read through but never serialized back.
        throw new IOException("Dummy Voxel Buffer is used");
    }

    @Override
    public void clear() {
    }

    @Override
    public void chgByteOrder() {
        // HExceptionWrapper is thrown without a throws clause, so it must be unchecked. Callers
        // get a runtime failure rather than a no-op.
        throw new HExceptionWrapper(new Exception());
    }
    /* end implementation of class HAbstVoxels */
}
