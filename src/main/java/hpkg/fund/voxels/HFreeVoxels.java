/*
 * Wraps an existing HVoxels and exposes it through HAbstVoxels with bounds-tolerant access. Reads
 * and writes first ask img.checkIndex: coordinates it rejects read as 0, and writes to them are
 * ignored. Sizes, depth and availability are read from the wrapped object on every call, so they
 * follow any change made to it. Creating, reshaping, streaming and depth changes are refused with
 * exceptions, which leaves the wrapped volume's shape under its owner's control.
 */
package hpkg.fund.voxels;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HFreeVoxels extends HAbstVoxels {/* start implementation */
    /**
     * Set only by the constructor. A null argument makes the forwarding methods throw
     * NullPointerException.
     */
    private HVoxels img = null;

    /* constructor */
    public HFreeVoxels(HVoxels img) {
        this.img = img;
    }

    @Override
    public void makeVoxels(int xsize, int ysize, int zsize, HConstVoxels.Depth depth) throws HVoxelMakingFailureException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void makeVoxels(HConstVoxels voxels) throws HVoxelMakingFailureException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void makeVoxels(HVoxelBuffer buff) throws HVoxelMakingFailureException {
        throw new UnsupportedOperationException();
    }


    @Override
    public boolean isAvailable() {
        return img.isAvailable();
    }

    @Override
    public int getValue(int x, int y, int z) {
        // For example, if checkIndex rejects x = -1, the read returns 0 instead of reaching the
        // wrapped volume.
        if (img.checkIndex(x, y, z)) {
            return img.getValue(x, y, z);
        } else {
            return 0;
        }
    }

    @Override
    public int getUnsignedValue(int x, int y, int z) {
        if (img.checkIndex(x, y, z)) {
            return img.getUnsignedValue(x, y, z);
        } else {
            return 0;
        }
    }


    @Override
    public void setValue(int x, int y, int z, int value) {
        // Out-of-range writes are dropped without raising an error.
        if (img.checkIndex(x, y, z)) {
            img.setValue(x, y, z, value);
        }
    }


    @Override
    public Object getBuffer() {
        // Returns the wrapped HVoxels object itself rather than a primitive array, unlike the
        // linear memory buffers.
        return img;
    }


    @Override
    public int xsize() {
        return img.xsize();
    }


    @Override
    public int ysize() {
        return img.ysize();
    }


    @Override
    public int zsize() {
        return img.zsize();
    }


    @Override
    public HConstVoxels.Depth depth() {
        return img.depth();
    }

    @Override
    public void chgDepth(HConstVoxels.Depth depth) throws HCannotChgDepthException {
        throw new HCannotChgDepthException();
    }


    @Override
    public int writeVoxels(OutputStream o) throws IOException {
        throw new UnsupportedOperationException();
    }

    public int readBuffer(int xsize, int ysize, int zsize, HConstVoxels.Depth depth, InputStream i) throws IOException, HVoxelMakingFailureException {
        throw new UnsupportedOperationException();
    }

    public int writeBuffer(OutputStream o) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void chgByteOrder() {
    }


    /* end implementation */
}
