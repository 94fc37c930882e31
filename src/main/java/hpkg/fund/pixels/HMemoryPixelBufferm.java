package hpkg.fund.pixels;

import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HMemoryVoxelBufferm;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelBuffer;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  メモリ中に直接かつ線形に絵素マトリックスを保持するHMemoryPixelBufferの実装系です．<BR>
 *  クラス名のmは，mutableの意味です．2次元の絵素マトリックスをメモリに線形に保持します．
 *
 */
public class HMemoryPixelBufferm
    extends HMemoryVoxelBufferm
    implements HPixels, HMemoryPixelBuffer {


    /**
     * Current slice for this buffer. It is separate from HAbstPixels._currentZ because this class
     * extends the voxel buffer directly.
     */
    private int currZ = 0;


    public HMemoryPixelBufferm() {
        super();
    }


    /**
     *  指定された幅と高さ・Depthの画像バッファをHMemoryPixelBufferを構築します．<BR>
     *  @param wd 画像の幅を指定します
     *  @param hi 画像の高さを指定します
     *  @param dep 各絵素を構成するデータ型を指定します
     */
    public HMemoryPixelBufferm (int wd, int hi, Depth dep)
    throws HVoxelMakingFailureException {
	// Allocates a single Z slice, so currZ=0 is the only in-range slice.
	super(wd, hi, 1, dep);
    }


    /**
     *  指定されたHPixelsと同じサイズ，データを保持するHMemoryPixelsmの構築をします．
     *  @param pixels バッファとして利用する絵素マトリックスです．
     */
    public HMemoryPixelBufferm (HConstPixels pixels)
    throws HVoxelMakingFailureException {
        super(pixels);
    }


    /**
     *  指定されたHVoxelsと同じサイズ，データを保持するHMemoryPixelsmの構築をします．
     *  @param pixels バッファとして利用する絵素マトリックスです．
     */
    public HMemoryPixelBufferm (HConstVoxels pixels)
    throws HVoxelMakingFailureException {
        super(pixels);
    }


    /**
     *  指定されたHPixelBufferと同じサイズ，データを保持するHMemoryPixelsmの構築をします．
     *  @param buf バッファとして利用する絵素マトリックスです．
     */
    public HMemoryPixelBufferm(HPixelBuffer buf)
    throws HVoxelMakingFailureException {
	super(buf);
    }


    /**
     *  指定されたHVoxelBufferと同じサイズ，データを保持するHMemoryPixelsmの構築をします．
     *  @param buf バッファとして利用する絵素マトリックスです．
     */
    public HMemoryPixelBufferm(HVoxelBuffer buf)
    throws HVoxelMakingFailureException {
	super(buf);
    }


    //	----------------------------------------------------------------------
    //	Pixels構築に関するメソッド
    //	----------------------------------------------------------------------

    /**
     *  HPixelインスタンスの初期化をします．<BR>
     *  初期化に際して古いデータは消去されます．
     *  @param wd	x軸における寸法
     *  @param hi	y軸における寸法
     *  @param dep	深さ
     *  @deprecated HVoxels/HPixelBuffer#makePixelsを利用してください
     */
    @Deprecated
    public void mkPixels(int wd, int hi, HConstVoxels.Depth dep)
    throws HVoxelMakingFailureException {
        super.makeVoxels(wd, hi, 1, dep);
    }


    /**
     *  HPixelインスタンスの初期化をします．<BR>
     *  初期化に際して古いデータは消去されます．<BR>
     *  指定されたHConstPixelsインスタンスからのコピーになります．
     *  @param pix	初期化の元となるHConstPixels
     */
    @Deprecated
    public void mkPixels(HConstPixels pix)
    throws HVoxelMakingFailureException {
	// Allocates with pix's size and depth, then copies values signed through
	// HPixelMacro.copyPixels, one pixel at a time.
	super.makeVoxels(pix.xsize(), pix.ysize(), 1, pix.depth());

	//	この行注意ですね！
	HPixelMacro.copyPixels(pix, this);
    }


    @Deprecated
    public void mkPixels(HPixelBuffer buf)
    throws HVoxelMakingFailureException {
	super.makeVoxels(buf);
    }


    @Deprecated
    public void mkVoxels(int xsiz,int ysiz,int zsiz,HConstVoxels.Depth dep)
    throws HVoxelMakingFailureException {
        // zsiz is ignored and 1 is always used, so this buffer can never hold more than one slice.
        super.makeVoxels(xsiz,ysiz,1,dep);
    }


    /**
     *  HPixelインスタンスの初期化をします．<BR>
     *  初期化に際して古いデータは消去されます．
     *  @param wd	x軸における寸法
     *  @param hi	y軸における寸法
     *  @param dep	深さ
     */
    public void makePixels(int wd, int hi, HConstVoxels.Depth dep)
    throws HVoxelMakingFailureException {
        // Unlike HAbstPixels, currZ is not reset here. A slice chosen earlier with fixZ stays
        // selected after rebuilding.
        super.makeVoxels(wd, hi, 1, dep);
    }

    @Override
    public void makePixels(int wd, int hi, int dep)
    throws HVoxelMakingFailureException,HUnknownDepthSpecifiedException {
        super.makeVoxels(wd, hi, 1, dep);
    }


    /**
     *  HPixelインスタンスの初期化をします．<BR>
     *  初期化に際して古いデータは消去されます．<BR>
     *  指定されたHConstPixelsインスタンスからのコピーになります．
     *  @param pix	初期化の元となるHConstPixels
     */
    public void makePixels(HConstPixels pix)
    throws HVoxelMakingFailureException {
	super.makeVoxels(pix.xsize(), pix.ysize(), 1, pix.depth());

	//	この行注意ですね！
	HPixelMacro.copyPixels(pix, this);
    }


    public void makePixels(HPixelBuffer buf)
    throws HVoxelMakingFailureException {
	super.makeVoxels(buf);
    }


    public void makeVoxels(int xsiz,int ysiz,int zsiz,HConstVoxels.Depth dep)
    throws HVoxelMakingFailureException {
        // Forces Z size to 1 even when zsiz differs, keeping this buffer a single-slice image.
        super.makeVoxels(xsiz,ysiz,1,dep);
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
	// Uses the field currZ directly, so an override of currentZ() would not change which slice is
	// read.
	return super.getValue(x, y, currZ);
    }


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルの
     *  値をfloat型で戻します．
     *  @param x	X座標
     *  @param y	Y座標
     *  @return 指定された座標における値
     */
    public float getFloatValue(int x, int y) {
	return super.getFloatValue(x, y, currZ);
    }


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルの
     *  値をdouble型で戻します．
     *  @param x	X座標
     *  @param y	Y座標
     *  @return 指定された座標における値
     */
    public double getDoubleValue(int x, int y) {
	return super.getDoubleValue(x, y, currZ);
    }


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルの
     *  値を非負値として戻します．
     *  @param x	X座標
     *  @param y	Y座標
     *  @return 指定された座標における値
     */
    public int getUnsignedValue(int x, int y) {
	return super.getUnsignedValue(x, y, currZ);
    }


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルに
     *  対して，指定された値をセットします．
     *  @param x	X座標
     *  @param y	Y座標
     *  @param val	セットしたい値
     */
    public void setValue(int x, int y, int val) {
	super.setValue(x, y, currZ, val);
    }


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルに
     *  対して，指定された値をセットします．
     *  @param x	X座標
     *  @param y	Y座標
     *  @param val	セットしたい値
     */
    public void setFloatValue(int x, int y, float val) {
	super.setFloatValue(x, y, currZ, val);
    }


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルに
     *  対して，指定された値をセットします．
     *  @param x	X座標
     *  @param y	Y座標
     *  @param val	セットしたい値
     */
    public void setDoubleValue(int x, int y, double val) {
	super.setDoubleValue(x, y, currZ, val);
    }


    //	----------------------------------------------------------------------
    //	入出力に関するメソッド
    //	----------------------------------------------------------------------

    public int readPixels(InputStream ips)
    throws IOException, HVoxelMakingFailureException,HUnknownDepthSpecifiedException {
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


    @Override
    public int readBuffer(int wd, int hi, HConstVoxels.Depth dep, InputStream ips)
    throws IOException, HVoxelMakingFailureException {
        // The Z size is fixed at 1, so a stream can only fill a single-slice image.
        return super.readBuffer(wd, hi, 1, dep, ips);
    }


    //	----------------------------------------------------------------------
    //	クローンに関する処理
    //	----------------------------------------------------------------------

    @Override
    public Object clone()
    throws CloneNotSupportedException {
	// The cast only narrows the result. What super.clone copies is decided by the voxel buffer.
	return (HMemoryPixelBufferm) super.clone();
    }

    //	----------------------------------------------------------------------
    //	スライスに関する処理
    //	----------------------------------------------------------------------

    public void fixZ(int k)
	throws HInvalidZSliceException {

	// Slices outside the buffer are refused, so later accesses stay in range.
	if (k < 0 || zsize() <= k) {
	    throw new HInvalidZSliceException();
	}
	currZ = k;
    }


    public int currentZ() {
	return currZ;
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
    @Deprecated public boolean chkIndex(int x, int y) {
	return 0 <= x && x < xsize() && 0 <= y && y < ysize();
    }


    /**
     *  指定されたX座標・Y座標が，HPixelの有効範囲内かどうかをチェックします．<BR>
     *  @param x X座標
     *  @param y Y座標
     *  @return  有効範囲内ならtrue，さもなくばfalseが戻ります．
     */
    @Override
    public boolean checkIndex(int x,int y) {
	return 0 <= x && x < xsize() && 0 <= y && y < ysize();
    }


    /**
     *  指定されたX座標・Y座標が，HPixelの有効範囲内かどうかをチェックします．<BR>
     *  @param x X座標
     *  @param y Y座標
     *  @param z Z座標
     *  @return  有効範囲内ならtrue，さもなくばfalseが戻ります．
     */
    @Override
    public boolean checkIndex(int x,int y,int z) {
	// z is not checked, so this returns true for any z as long as x and y are in range.
	return 0 <= x && x < xsize() && 0 <= y && y < ysize();
    }


}
