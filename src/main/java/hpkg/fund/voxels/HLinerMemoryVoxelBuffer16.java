/*
 * Stores a 16-bit voxel volume as one flat short array with x varying fastest, then y, then z, so
 * voxel (x, y, z) sits at z*xsize*ysize + y*xsize + x. For a 4 by 3 by 2 volume, (1, 2, 1) maps to
 * 12 + 8 + 1 = 21. Every constructor and make call goes through one of three makeLocal overloads,
 * which allocate a zeroed array, adopt a caller's array, or copy values from another voxel source.
 * The depth-taking variants reject anything other than BP16 first. readBuffer and writeBuffer move
 * the array through Data streams as big-endian shorts in that same order, so each can read what
 * the other wrote.
 */
package hpkg.fund.voxels;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;

/**
 * 1次元配列にデータを持つ16bit用バッファ
 */
public class HLinerMemoryVoxelBuffer16 extends HAbstVoxels implements HLinerMemoryVoxelBuffer {

    /**
     * The sizes are kept only here, and all index arithmetic uses them together with _buff, so
     * they must match its length.
     */
    private int _xsize;
    private int _ysize;
    private int _zsize;
    /**
     * Null until a make call, a sizing constructor or readBuffer runs; isAvailable tests exactly
     * this.
     */
    private short[] _buff = null;

    /* constructor */

    private final void makeLocal(int xsize, int ysize, int zsize) throws HVoxelMakingFailureException {
        _xsize = xsize;
        _ysize = ysize;
        _zsize = zsize;
        // A new Java array is zero-filled, so a freshly made volume reads 0 everywhere. A negative
        // size makes the allocation throw NegativeArraySizeException.
        _buff = new short[zsize * ysize * xsize];
    }

    private final void makeLocal(int xsize, int ysize, int zsize, short[] buff) throws HVoxelMakingFailureException {
        _xsize = xsize;
        _ysize = ysize;
        _zsize = zsize;
        // The caller's array is kept by reference, not copied, so later changes on either side are
        // shared. Its length is not checked against xsize*ysize*zsize.
        _buff = buff;
    }

    /**
     * Does not check the source depth. The constructors that call it directly therefore accept any
     * depth, while the makeVoxels paths check for BP16 first.
     */
    private final void makeLocal(HConstVoxels voxel) throws HVoxelMakingFailureException {
        int xsize = voxel.xsize();
        int ysize = voxel.ysize();
        int zsize = voxel.zsize();

        // Allocation happens before copying, so the loops below write into the new zeroed array.
        makeLocal(xsize, ysize, zsize);

        for (int z = 0; z < zsize; z++) {
            for (int y = 0; y < ysize; y++) {
                for (int x = 0; x < xsize; x++) {
                    // setValue casts to short and keeps only the low 16 bits: a source value of
                    // 70000 is stored as 4464, and 40000 as -25536.
                    setValue(x, y, z, voxel.getValue(x, y, z));
                }
            }
        }
    }

    /**
     * デフォルトコンストラクタ。
     */
    public HLinerMemoryVoxelBuffer16() {
    }

    public HLinerMemoryVoxelBuffer16(int x, int y, int z)
            throws HVoxelMakingFailureException {
        makeLocal(x, y, z);
    }

    public HLinerMemoryVoxelBuffer16(int x, int y, int z, short[] buff)
            throws HVoxelMakingFailureException {
        makeLocal(x, y, z, buff);
    }

    public HLinerMemoryVoxelBuffer16(HConstVoxels voxel)
            throws HVoxelMakingFailureException {
        makeLocal(voxel);
    }

    /**
     * 引数のバッファのボクセルの値で初期化されるォブジェクトを生成する．
     *
     * @param buff ボクセルの値で初期化される，このォブジェクトを初期化するバッファ．
     * @throws HVoxelMakingFailureException バッファの生成に失敗したとき．
     */
    public HLinerMemoryVoxelBuffer16(HVoxelBuffer buff)
            throws HVoxelMakingFailureException {
        // No makeLocal takes an HVoxelBuffer, so this call resolves to the HConstVoxels copy
        // overload and copies every voxel value.
        makeLocal(buff);
    }

    /* implementation */

    @SuppressWarnings({"deprecation", "deprecation"})
    @Deprecated
    public void mkVoxels(int xsize, int ysize, int zsize)
            throws HVoxelMakingFailureException {
        makeLocal(xsize, ysize, zsize);
    }

    @SuppressWarnings({"deprecation", "deprecation"})
    @Deprecated
    public void mkVoxels(int xsize, int ysize, int zsize, boolean volumedata, ByteOrder byteOrder)
            throws HVoxelMakingFailureException {
        // The volume flag and byte order are ignored; the buffer is always sized and zeroed the
        // same way.
        makeLocal(xsize, ysize, zsize);
    }

    @Override
    @SuppressWarnings({"deprecation", "deprecation"})
    @Deprecated
    public void mkVoxels(int xsize, int ysize, int zsize, HConstVoxels.Depth depth)
            throws HVoxelMakingFailureException {
        // Checked before makeLocal, so a rejected depth leaves the current sizes and array
        // unchanged.
        if (depth != HConstVoxels.Depth.BP16)
            throw new HVoxelMakingFailureException("bit per pixel is not 16");
        makeLocal(xsize, ysize, zsize);
    }

    @SuppressWarnings({"deprecation", "deprecation"})
    @Deprecated
    public void mkVoxels(int x, int y, int z, HConstVoxels.Depth depth, boolean v, ByteOrder byteOrder)
            throws HVoxelMakingFailureException {
        if (depth != HConstVoxels.Depth.BP16)
            throw new HVoxelMakingFailureException("bit per pixel is not 16");

        // As in the other deprecated overload, v and byteOrder have no effect.
        makeLocal(x, y, z);
    }

    @Override
    @SuppressWarnings({"deprecation", "deprecation"})
    @Deprecated
    public void mkVoxels(HConstVoxels voxel) throws HVoxelMakingFailureException {
        if (voxel.depth() != HConstVoxels.Depth.BP16)
            throw new HVoxelMakingFailureException("bit per pixel is not 16");
        makeLocal(voxel);
    }

    @Override
    @SuppressWarnings({"deprecation", "deprecation"})
    @Deprecated
    public void mkVoxels(HVoxelBuffer buff) throws HVoxelMakingFailureException {
        if (buff.depth() != HConstVoxels.Depth.BP16)
            throw new HVoxelMakingFailureException("bit per pixel is not 16");
        makeLocal(buff);
    }

    public void makeVoxels(int x, int y, int z)
            throws HVoxelMakingFailureException {
        makeLocal(x, y, z);
    }

    public void makeVoxels(int x, int y, int z, short[] buff) throws HVoxelMakingFailureException {
        // Same sharing rule as the array-taking constructor: the array is used in place.
        makeLocal(x, y, z, buff);
    }

    @Override
    public void makeVoxels(int x, int y, int z, HConstVoxels.Depth depth) throws HVoxelMakingFailureException {
        if (depth != HConstVoxels.Depth.BP16)
            throw new HVoxelMakingFailureException("bit per pixel is not 16");

        makeLocal(x, y, z);
    }

    @Override
    public void makeVoxels(HConstVoxels voxel) throws HVoxelMakingFailureException {
        if (voxel.depth() != HConstVoxels.Depth.BP16)
            throw new HVoxelMakingFailureException("bit per pixel is not 16");
        makeLocal(voxel);
    }

    @Override
    public void makeVoxels(HVoxelBuffer buff) throws HVoxelMakingFailureException {
        if (buff.depth() != HConstVoxels.Depth.BP16)
            throw new HVoxelMakingFailureException("bit per pixel is not 16");
        makeLocal(buff);
    }

    /**
     * このボクセルが使用できるかどうかを応答する．
     *
     * @return ボクセルバッファが生成されていれば true，さもなければ false．
     */
    @Override
    public boolean isAvailable() {
        return _buff != null;
    }

    /**
     * 指定された座標のボクセルの値を応答する．
     *
     * @param x x座標
     * @param y y座標
     * @param z z座標
     * @return 指定されたx, y, z の位置に於けるボクセルの値
     */
    @Override
    public int getValue(int x, int y, int z) {
        // The stored short is sign-extended to int, so a stored bit pattern 0xFFFF comes back as
        // -1. Coordinates are checked only by Java's array bounds.
        return _buff[(z * _xsize * _ysize) + (y * _xsize) + x];
    }

    @Override
    public int getUnsignedValue(int x, int y, int z) {
        // Reads the same element as getValue but passes the raw short to
        // HVoxelMacro.unsignedShortValue for conversion.
        return HVoxelMacro.unsignedShortValue(_buff[(z * _xsize * _ysize) + (y * _xsize) + x]);
    }

    /**
     * 指定されたボクセルの値を詰め替える。
     * （指定されたインデックスにあるボクセルの値を指定された値に変更する。）
     */
    @Override
    public void setValue(int x, int y, int z, int value) {
        // Only the low 16 bits of value survive the cast.
        _buff[(z * _xsize * _ysize) + (y * _xsize) + x] = (short) value;
    }

    /**
     * リニアな配列を応答する。
     * 派生クラス以外では使用しないこと。
     *
     * @return ボクセルの画像バッファ。
     */
    @Override
    public Object getBuffer() {
        // This is the live array, not a copy, so writes through it are seen by getValue.
        return _buff;
    }

    /**
     * この画像バッファのx軸方向のサイズを応答する．
     *
     * @return x軸方向のサイズ．
     */
    @Override
    public int xsize() {
        return _xsize;
    }

    /**
     * この画像バッファのy軸方向のサイズを応答する．
     *
     * @return y軸方向のサイズ．
     */
    @Override
    public int ysize() {
        return _ysize;
    }

    /**
     * この画像バッファのz軸方向のサイズを応答する．
     *
     * @return z軸方向のサイズ．
     */
    @Override
    public int zsize() {
        return _zsize;
    }

    /**
     * 各ボクセルの持つ値のデプスを応答する。
     *
     * @return 常に BP16
     */
    @Override
    public HConstVoxels.Depth depth() {
        // The depth is a constant, whatever way the buffer was made, which is why the make paths
        // refuse any other depth.
        return HConstVoxels.Depth.BP16;
    }


    /**
     * ボクセルのデプスを変更させる。
     * （通常 保持するボクセルのbit数を変更させることができない場合には“例外を発行させる”）
     *
     * @param depth 変更するボクセルのデプス
     * @throws HCannotChgDepthException ボクセルのデプスを変更することに失敗した場合に発行される例外。
     */
    @Override
    public void chgDepth(HConstVoxels.Depth depth)
            throws HCannotChgDepthException {
        throw new HCannotChgDepthException();
    }

    /**
     * このハンドルのコピーを取る．
     * しかし，ここでは {@code CloneNotSupportedException} を返すようになっている．
     *
     * @throws java.lang.CloneNotSupportedException 常に発行される．
     */
    @Override
    public Object clone()
            throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * ボクセルを読み込む。
     * 実装されていないため，常に例外を発行する。
     *
     * @throws java.io.IOException 常に発行される。
     * @throws hpkg.fund.voxels.HVoxelMakingFailureException
     *
     * @see hpkg.fund.voxels.HVoxelBuffer#readVoxels(java.io.InputStream)
     */
    @Override
    public int readVoxels(InputStream i)
            throws IOException, HVoxelMakingFailureException {
        throw new IOException("not implemented");
    }

    /**
     * ボクセルを書き込む。
     * 実装されていないため，常に例外を発行する。
     *
     * @throws java.io.IOException 常に発行される。
     *
     * @see hpkg.fund.voxels.HVoxelBuffer#writeVoxels(java.io.OutputStream)
     */
    @Override
    public int writeVoxels(OutputStream o)
            throws IOException {
        throw new IOException("not implemented");
    }

    /**
     * ボクセルバッファを読み込む。
     *
     * @return 成功した場合は"1"。
     * @throws java.io.IOException
     * @throws hpkg.fund.voxels.HVoxelMakingFailureException
     */
    @Override
    public int readBuffer(int x, int y, int z, HConstVoxels.Depth depth, InputStream i)
            throws IOException, HVoxelMakingFailureException {
        // Sizes are validated before any field changes, so an invalid or oversized header throws
        // with the previous volume still intact.
        int len = bufferLength(x, y, z);
        _xsize = x;
        _ysize = y;
        _zsize = z;

        // The old array is replaced only after validation. If the stream ends partway, readShort
        // throws EOFException and the object keeps the new sizes with a partly filled array.
        _buff = new short[len];
        // The stream must be a DataInputStream. The depth argument is not consulted, and each
        // voxel consumes two bytes, read big-endian.
        DataInputStream di = (DataInputStream) i;
        for (int iz = 0; iz < z; iz++) {
            for (int iy = 0; iy < y; iy++) {
                for (int ix = 0; ix < x; ix++) {
                    _buff[(iz * _xsize * _ysize) + (iy * _xsize) + ix] = di.readShort();
                }
            }
        }

        return 1;
    }

    /**
     * Computes xsize*ysize*zsize without int overflow by forming x*y as a long and comparing it
     * with Integer.MAX_VALUE / z before multiplying. For 1000, 1000, 2000 the limit is 1073741, so
     * 1000000 passes and the result is 2000000000. For 65536, 65536, 1 the product 4294967296 is
     * rejected. A zero z skips the division and yields 0.
     */
    private static int bufferLength(int x, int y, int z) throws HVoxelMakingFailureException {
        if (x < 0 || y < 0 || z < 0) {
            throw new HVoxelMakingFailureException("invalid voxel size");
        }
        long xy = (long) x * y;
        if (z != 0 && xy > Integer.MAX_VALUE / z) {
            throw new HVoxelMakingFailureException("voxel size is too large");
        }
        return (int) (xy * z);
    }

    /**
     * ボクセルバッファを書き込む。
     *
     * @return 成功した場合は"1"。
     * @throws java.io.IOException
     */
    @Override
    public int writeBuffer(OutputStream o)
            throws IOException {
        // The cast requires a DataOutputStream. writeShort emits two bytes per voxel, high byte
        // first, in the order readBuffer consumes them.
        DataOutputStream dout = (DataOutputStream) o;
        int xn = xsize();
        int yn = ysize();
        int zn = zsize();

        for (int z = 0; z < zn; z++) {
            for (int y = 0; y < yn; y++) {
                for (int x = 0; x < xn; x++) {
                    dout.writeShort(_buff[(z * _xsize * _ysize) + (y * _xsize) + x]);
                }
            }
        }

        // Returns 1 on completion; write errors surface as IOException rather than a status value.
        return 1;
    }

    /**
     * データのバイトオーダを変更する．
     * ここでは何もしない．
     */
    @Override
    public void chgByteOrder() {
    }

    /* end implementation */
}
