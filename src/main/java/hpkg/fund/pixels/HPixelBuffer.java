/*
 * Combines the voxel-buffer and HPixels roles for 2D buffers. readBuffer here takes no Z size, and
 * HMemoryPixelBufferm passes it on with a Z size of 1. makePixels rebuilds this buffer from
 * another pixel buffer.
 */
package hpkg.fund.pixels;

import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelBuffer;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.IOException;
import java.io.InputStream;


/**
 *  グレースケール画像を保持するようなヴォクセルデータを保持するすべてのクラスが実装する
 *  インターフェイスです．<BR>
 */
public interface HPixelBuffer
    extends HVoxelBuffer, HPixels {


    //	----------------------------------------------------------------------
    //	Pixel Buffer構築に関するメソッド
    //	----------------------------------------------------------------------


    public int readBuffer(int wd, int hi, HConstVoxels.Depth dep, InputStream ips)
    throws IOException, HVoxelMakingFailureException;


    @Deprecated public void mkPixels(HPixelBuffer buf)
    throws HVoxelMakingFailureException;

    public void makePixels(HPixelBuffer buf)
    throws HVoxelMakingFailureException;


}
