package hpkg.fund.voxels;

/**
 * メモリ上のボクセルバッファを表す．
 * 内部的に二次元配列(3次元の場合は2次元配列の配列)で保持するか、一次元配列で保持するかは実装による．
 */
public interface HMemoryVoxelBuffer extends HVoxelBuffer {
}
