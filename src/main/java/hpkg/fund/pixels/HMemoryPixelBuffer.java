package hpkg.fund.pixels;

import hpkg.fund.voxels.HMemoryVoxelBuffer;

/**
 *  メモリ中に直接かつ線形に絵素マトリックスを保持するHPixelBufferの実装系です．<BR>
 *
 */
public interface HMemoryPixelBuffer
    extends HPixels, HMemoryVoxelBuffer, HPixelBuffer {
}
