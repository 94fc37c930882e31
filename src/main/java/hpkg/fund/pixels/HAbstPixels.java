package hpkg.fund.pixels;

import hpkg.fund.voxels.HAbstVoxels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  Pixelのデフォルト実装
 *
 */
public abstract class HAbstPixels extends HAbstVoxels
implements HPixels, HVoxels {

    /**
     * Z slice that every two-argument accessor of this class reads and writes. It starts at 0 and
     * is reset to 0 by each makePixels overload, but not by the deprecated mkPixels ones.
     */
    protected int _currentZ = 0;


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
    public void mkPixels(int xsize, int ysize, HConstVoxels.Depth depth)
    throws HVoxelMakingFailureException {
	// Unlike makePixels, this leaves _currentZ as it was, so a slice chosen earlier with fixZ
	// still applies after rebuilding.
	makeVoxels(xsize, ysize, 1, depth);
    }


    /**
     *  HPixelインスタンスの初期化をします．<BR>
     *  初期化に際して古いデータは消去されます．
     *  @param xsize	x軸における寸法
     *  @param ysize	y軸における寸法
     *  @param depth	深さ
     */
    public void makePixels(int xsize, int ysize, HConstVoxels.Depth depth)
    throws HVoxelMakingFailureException {
	// The Z size is always 1, so the only valid slice after rebuilding is 0 and the reset that
	// follows keeps later accessors in range.
	makeVoxels(xsize, ysize, 1, depth);
	_currentZ = 0;
    }

    @Override
    public void makePixels(int xsize, int ysize, int depth)
    throws HVoxelMakingFailureException,HUnknownDepthSpecifiedException {
	// Same as the Depth overload, but the depth comes as an int, which the base class may reject
	// with HUnknownDepthSpecifiedException.
	makeVoxels(xsize, ysize, 1, depth);
	_currentZ = 0;
    }

    /**
     *  HPixelインスタンスの初期化をします．<BR>
     *  初期化に際して古いデータは消去されます．<BR>
     *  指定されたHConstPixelsインスタンスからのコピーになります．
     *  @param pix	初期化の元となるHConstPixels
     *  @deprecated HVoxels/HPixelBuffer#makePixelsを利用してください
     */
    @Deprecated
    public void mkPixels(HConstPixels pix)
    throws HVoxelMakingFailureException {
	// Copies from pix but keeps _currentZ, so a nonzero slice set earlier can point outside a
	// one-slice copy.
	makeVoxels(pix);
    }


    /**
     *  HPixelインスタンスの初期化をします．<BR>
     *  初期化に際して古いデータは消去されます．<BR>
     *  指定されたHConstPixelsインスタンスからのコピーになります．
     *  @param pix	初期化の元となるHConstPixels
     */
    public void makePixels(HConstPixels pix)
    throws HVoxelMakingFailureException {
	// Copies size, depth and data from pix through the base class, then selects slice 0.
	makeVoxels(pix);
	_currentZ = 0;
    }


    //	----------------------------------------------------------------------
    //	ピクセル値へのアクセスに関するメソッド
    //	----------------------------------------------------------------------


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルの
     *  値を戻します．
     *  @param x	X座標
     *  @param y	Y座標
     *  @return 指定された座標における値
     */
    public int getValue(int x, int y) {
	// The slice is read through currentZ() rather than the field, so a subclass that overrides
	// currentZ() controls which slice is used.
	return getValue(x, y, currentZ());
    }


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルの
     *  値をfloat型で戻します．
     *  @param x	X座標
     *  @param y	Y座標
     *  @return 指定された座標における値
     */
    public float getFloatValue(int x, int y) {
	return getFloatValue(x, y, currentZ());
    }


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルの
     *  値をdouble型で戻します．
     *  @param x	X座標
     *  @param y	Y座標
     *  @return 指定された座標における値
     */
    public double getDoubleValue(int x, int y) {
	return getDoubleValue(x, y, currentZ());
    }


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルの
     *  値を非負値として戻します．
     *  @param x	X座標
     *  @param y	Y座標
     *  @return 指定された座標における値
     */
    public int getUnsignedValue(int x, int y) {
	return getUnsignedValue(x, y, currentZ());
    }


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルに
     *  対して，指定された値をセットします．
     *  @param x	X座標
     *  @param y	Y座標
     *  @param val	セットしたい値
     */
    public void setValue(int x, int y, int val) {
	setValue(x, y, currentZ(), val);
    }


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルに
     *  対して，指定された値をセットします．
     *  @param x	X座標
     *  @param y	Y座標
     *  @param val	セットしたい値
     */
    public void setFloatValue(int x, int y, float val) {
	setFloatValue(x, y, currentZ(), val);
    }


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルに
     *  対して，指定された値をセットします．
     *  @param x	X座標
     *  @param y	Y座標
     *  @param val	セットしたい値
     */
    public void setDoubleValue(int x, int y, double val) {
	setDoubleValue(x, y, currentZ(), val);
    }


    //	----------------------------------------------------------------------
    //	入出力に関するメソッド
    //	----------------------------------------------------------------------

    public int readPixels(InputStream ips)
    throws IOException, HVoxelMakingFailureException,HUnknownDepthSpecifiedException {
	// Reading goes through readVoxels, so the stream decides the dimensions. _currentZ is not
	// reset here.
	return readVoxels(ips);
    }

    public int readPixels(String fnm)
    throws IOException, HVoxelMakingFailureException,HUnknownDepthSpecifiedException {
	return readVoxels(fnm);
    }

    public int readPixels(File fd)
    throws IOException, HVoxelMakingFailureException,HUnknownDepthSpecifiedException {
	return readVoxels(fd);
    }


    public int writePixels(OutputStream ops)
    throws IOException {
	return writeVoxels(ops);
    }


    public int writePixels(String fnm)
    throws IOException {
	return writeVoxels(fnm);
    }


    public int writePixels(File fd)
    throws IOException {
	return writeVoxels(fd);
    }

    //	----------------------------------------------------------------------
    //	スライスに関する処理
    //	----------------------------------------------------------------------

    public void fixZ(int k)
	throws HInvalidZSliceException {

	// k is stored without any range check, so a later access with an out-of-range slice fails only
	// in the three-argument accessor.
	_currentZ = k;
    }


    public int currentZ() {
	return _currentZ;
    }


    //	----------------------------------------------------------------------
    //	インデックスアクセスに関するメソッド
    //	----------------------------------------------------------------------


    /**
     *  指定されたX座標・Y座標が，HPixelの有効範囲内かどうかをチェックします．<BR>
     *  @param x X座標
     *  @param y Y座標
     *  @return  有効範囲内ならtrue，さもなくばfalseが戻ります．
     *  @deprecated HPixels#checkIndexを利用してください．
     */
    @Deprecated
    public boolean chkIndex(int x, int y) {
	return checkIndex(x, y);
    }

    /**
     *  指定されたX座標・Y座標が，HPixelの有効範囲内かどうかをチェックします．<BR>
     *  @param x X座標
     *  @param y Y座標
     *  @return  有効範囲内ならtrue，さもなくばfalseが戻ります．
     */
    @Override
    public boolean checkIndex(int x, int y) {
	// Only X and Y are checked. The current Z slice is assumed to be valid. For a 10x5 image,
	// (9,4) passes and (10,0) fails.
	return 0 <= x && x < xsize() && 0 <= y && y < ysize();
    }


}
