package hpkg.fund.pixels;

import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * ほとんどの用途において現在Zスライスとして選択されているZ座標を用いて画像処理を
 * 行う．
 *
 */
public interface HPixels
    extends HConstPixels, HVoxels, Cloneable {

    //	----------------------------------------------------------------------
    //	スライスに関する処理
    //	----------------------------------------------------------------------

    /**
     	現在焦点を当てているZ座標をセットします．
     	@param k Z座標
     	@exception HInvalidZSliceException 定義されている範囲より大きな数字が指定された場合。
    */
    public void fixZ(int k)
    throws HInvalidZSliceException;

    //	----------------------------------------------------------------------
    //	ピクセル値へのアクセスに関するメソッド
    //	----------------------------------------------------------------------


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルに
     *  対して，指定された値をセットします．
     *  @param x	X座標
     *  @param y	Y座標
     *  @param val	セットしたい値
     */
    public void setValue(int x, int y, int val);


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルに
     *  対して，指定された値をセットします．
     *  @param x	X座標
     *  @param y	Y座標
     *  @param val	セットしたい値
     */
    public void setDoubleValue(int x, int y, double val);


    //	----------------------------------------------------------------------
    //	Pixels構築に関するメソッド
    //	----------------------------------------------------------------------


    /**
     *  HPixelインスタンスの初期化をします．<BR>
     *  初期化に際して古いデータは消去されます．
     *  @param xsize	x軸における寸法
     *  @param ysize	y軸における寸法
     *  @param depth	深さ
     *  @deprecated HVoxels/HPixelBuffer#makePixelsを利用してください
     */
    @Deprecated
    public void mkPixels(int xsize,int ysize,HConstVoxels.Depth depth)
    throws HVoxelMakingFailureException;

    /**
     *  HPixelインスタンスの初期化をします．<BR>
     *  初期化に際して古いデータは消去されます．
     *  @param xsize	x軸における寸法
     *  @param ysize	y軸における寸法
     *  @param depth	深さ
     */

    public void makePixels(int xsize,int ysize,HConstVoxels.Depth depth)
    throws HVoxelMakingFailureException;


    /**
     *  HPixelインスタンスの初期化をします．<BR>
     *  初期化に際して古いデータは消去されます．
     *  @param xsize	x軸における寸法
     *  @param ysize	y軸における寸法
     *  @param depth	深さ
     */
    @Deprecated
    public void makePixels(int xsize,int ysize,int depth)
    	throws HVoxelMakingFailureException,HUnknownDepthSpecifiedException;

    /**
     *  HPixelインスタンスの初期化をします．<BR>
     *  初期化に際して古いデータは消去されます．<BR>
     *  指定されたHConstPixelsインスタンスからのコピーになります．
     *  @param pix	初期化の元となるHConstPixels
     *  @deprecated HVoxels/HPixelBuffer#makePixelsを利用してください
     */
    @Deprecated
    public void mkPixels(HConstPixels pix)
    throws HVoxelMakingFailureException;


    /**
     *  HPixelインスタンスの初期化をします．<BR>
     *  初期化に際して古いデータは消去されます．<BR>
     *  指定されたHConstPixelsインスタンスからのコピーになります．
     *  @param pix	初期化の元となるHConstPixels
     */
    public void makePixels(HConstPixels pix)
    throws HVoxelMakingFailureException;

    //	----------------------------------------------------------------------
    //	入出力に関するメソッド
    //	----------------------------------------------------------------------

    public int readPixels(InputStream ips)
    	throws IOException,HVoxelMakingFailureException,HUnknownDepthSpecifiedException;

    /**
     * Reads a file by name. Size and depth come from the file's contents.
     */
    public int readPixels(String fnm)
    	throws IOException,HVoxelMakingFailureException,HUnknownDepthSpecifiedException;

    public int readPixels(File fd)
    	throws IOException,HVoxelMakingFailureException,HUnknownDepthSpecifiedException;



    /**
     * Redeclared so the result can be used as an HPixels without going through HConstPixels.
     */
    public Object clone()
    throws CloneNotSupportedException;


}
