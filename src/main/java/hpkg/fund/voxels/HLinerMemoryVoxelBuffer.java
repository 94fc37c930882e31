package hpkg.fund.voxels;

/**
 * 1次元配列で表されるメモリ上のボクセルバッファを表す．
 */
public interface HLinerMemoryVoxelBuffer extends HMemoryVoxelBuffer {
}
