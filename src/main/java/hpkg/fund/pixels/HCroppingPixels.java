package hpkg.fund.pixels;

import hpkg.fund.voxels.HCannotChgDepthException;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelBuffer;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  ある絵素マトリックスから任意に指定した矩形内を切り出すHPixelsの実装クラスです．
 *
 */
public class HCroppingPixels extends HAbstPixels {

    /**
     * The source image. This class owns no pixel data, and every access is forwarded here with the
     * (xs, ys) offset added.
     */
    private HPixels img = null;

    /**
     * Inclusive rectangle corners in source coordinates. xs..xe and ys..ye are both inclusive, so
     * the size is end minus start plus one.
     */
    private int xs;
    private int ys;
    private int xe;
    private int ye;

    /**
     * No check is made that the rectangle is ordered or lies inside the source. Bad corners give a
     * zero or negative size, or reads outside the source.
     */
    private void makeLocal(HPixels _img, int _xs, int _ys, int _xe, int _ye) {
	img = _img;
	xs = _xs;
	ys = _ys;
	xe = _xe;
	ye = _ye;
    }


    /**
     *  指定した絵素マトリックスから，指定した絵素値矩形領域を切り出します．<BR>
     *  例)<BR>
     *  <BLOCKQUOTE>
     *  <CODE>HPixels pfull = new HMemoryPixelBufferm(512, 512, HConstVoxels.Depth.BP8);</CODE><BR>
     *  ：<BR>
     *  pfullに画像データを読み込む（省略）<BR>
     *  CroppingPixels pcrop = new CroppingPixels(pfull, 100, 100, 150, 150);<BR>
     *  <BR>
     *  ↑で得た pcrop は(100, 100)-(150, 150)の正方形を指します．<BR>
     *  </BLOCKQUOTE>
     *  @param pixels	元の絵素マトリックス
     *  @param xs2      始まりのx座標
     *  @param ys2      始まりのy座標
     *  @param xe2      終わりのx座標
     *  @param ye2      終わりのy座標
     */
    public HCroppingPixels(HPixels pixels, int xs2, int ys2, int xe2, int ye2) {
        // The source is kept by reference, so writes through this crop change the source, and
        // changes to the source show up here.
        makeLocal(pixels, xs2, ys2, xe2, ye2);
    }


    /**
     *  指定した絵素マトリックスから，指定した絵素値矩形領域を切り出します．
     *  @param pixels   指定する元画像
     *  @param xs2      始まりのx座標
     *  @param ys2      始まりのy座標
     *  @param xe2      終わりのx座標
     *  @param ye2      終わりのy座標
     */
    public void makeVoxels(HPixels pixels, int xs2, int ys2, int xe2, int ye2) {
        // Retargets this crop to another source or rectangle. Unlike the other makeVoxels
        // overloads, this one succeeds.
        makeLocal(pixels, xs2, ys2, xe2, ye2);
    }


    /**
     *  このインスタンスには，絵素データがありませんから，UnsupportedOperationExceptionが
     *  投げられます．
     *  @param xsiz X座標の座標軸に関するサイズ
     *  @param ysiz Y座標の座標軸に関するサイズ
     *  @param zsiz Z座標の座標軸に関するサイズ
     *  @param dep 絵素値の深さ
     */
    public void makeVoxels(int xsiz,int ysiz, int zsiz, Depth dep)
    throws HVoxelMakingFailureException {
        // The Z size is ignored because nothing is allocated. The crop only views its source.
        throw new UnsupportedOperationException();
    }


    public void makeVoxels(HConstVoxels other)
    throws HVoxelMakingFailureException {
        throw new UnsupportedOperationException();
    }


    /**
     *  このインスタンスには，絵素データがありませんから，UnsupportedOperationExceptionが
     *  投げられます．
     *  @param buf 元となるバッファ
     */
    public void makeVoxels(HVoxelBuffer buf)
    throws HVoxelMakingFailureException {
        throw new UnsupportedOperationException();
    }


    /**
     *  このインスタンスが有効かどうかを判定します．<BR>
     *  これは設計における原則にしたがい，元画像であるプライベートフィールドHPixels imgが
     *  有効かどうかを結果を戻します．
     *  @return 有効ならtrue，無効ならfalse
     */
    public boolean isAvailable() {
        // Throws NullPointerException if the source is null, since img is dereferenced directly.
        return img.isAvailable();
    }


    /**
     *  まず，指定した座標位置をオフセットします．<BR>
     *  例)<BR>
     *  <BLOCKQUOTE>
     *  <CODE>HPixels pfull = new HMemoryPixelBufferm(512, 512, HConstVoxels.Depth.BP8);</CODE><BR>
     *  ：<BR>
     *  pfullに画像データを読み込む（省略）<BR>
     *  CroppingPixels pcrop = new CroppingPixels(pfull, 100, 100, 150, 150);<BR>
     *  <BR>
     *  int value_0_0 = pcrop.getValue(0, 0);<BR>
     *  int value_24_24 = pcrop.getValue(24, 24);<BR>
     *  <BR>
     *  value_0_0は実質pfull(100, 100)と等しくなります．<BR>
     *  value_24_24は実質pfull(124, 124)と等しくなります．<BR>
     *  </BLOCKQUOTE>
     *  @param x 指定したいx座標
     *  @param y 指定したいy座標
     *  @return 指定した座標位置における画素値
     */
    public int getValue(int x, int y) {
        // The Z slice used is the source's own current slice, not this instance's _currentZ.
        // Example: with xs=100, (24,24) reads the source at (124,124).
        return img.getValue(x+xs, y+ys);
    }

    public int getUnsignedValue(int x, int y) {
        return img.getUnsignedValue(x+xs, y+ys);
    }


    /**
     *  まず，指定した座標位置をオフセットします．<BR>
     *  その後は，当然ながら元の画像に対して値の設定がされます．<BR>
     *  例)<BR>
     *  <BLOCKQUOTE>
     *  <CODE>HPixels pfull = new HMemoryPixelBufferm(512, 512, HConstVoxels.Depth.BP8);</CODE><BR>
     *  ：<BR>
     *  pfullに画像データを読み込む（省略）<BR>
     *  CroppingPixels pcrop = new CroppingPixels(pfull, 100, 100, 150, 150);<BR>
     *  <BR>
     *  pcrop.setValue(10, 10, 0);<BR>
     *  <BR>
     *  pcrop(10, 10)は0セットされます．<BR>
     *  ⇔ pfull(110, 110)が0セットされます．<BR>
     *  </BLOCKQUOTE>
     *  @param x 指定したいx座標
     *  @param y 指定したいy座標
     *  @param val 指定した座標位置にセットしたい絵素値
     */
    public void setValue(int x, int y, int val) {
        // Coordinates are not clipped to the crop. A value past xe still writes into the source as
        // long as it is inside the source.
        img.setValue(x+xs,y+ys, val);
    }


    /***
     *  この抽象クラスは，全ての絵素座標に対するアクセスが有効であるという
     *  前提で実装されています．
     *  よって，このメソッドをたとえば派生クラスから実装して，使うつもりがある場合には
     *  定義には注意すべきです．
     *
     *  このメソッドは，指定されたX座標・Y座標が，HPixelの有効範囲内かどうかをチェックします．<BR>
     *  @param x X座標
     *  @param y Y座標
     *  @return  有効範囲内ならtrue，さもなくばfalseが戻ります．
     */
    public boolean checkIndex(int x, int y) {
        // This tests the source's bounds after the offset, not the crop's own xsize/ysize. A point
        // outside the rectangle but inside the source passes.
        return img.checkIndex(x+xs, y+ys);
    }


    /**
     *  このパッケージにおける実装方針に従い，内部に有する絵素マトリックスへの
     *  参照を戻します．
     *  @return 内部に有する絵素マトリックスへの参照．
     */
    public Object getBuffer() {
        return img;
    }


    /**
     *  指定範囲のx軸寸法を戻します．
     *  @return 指定範囲のX軸寸法
     */
    public int xsize() {
        // Example: xs=100 and xe=150 give 51, because both ends are included.
        return xe-xs+1;
    }


    /**
     *  指定範囲のy軸寸法を戻します．
     *  @return 指定範囲のY軸寸法
     */
    public int ysize() {
        return ye-ys+1;
    }


    /**
     *  このインスタンスの深さを取得します．<BR>
     *  これは，内部に保持する絵素マトリックスからそっくり取得するものです．<BR>
     *  とういうよりも，絵素マトリックスそのものに対しての定義になりますよねぇ．<BR>
     */
    public HConstVoxels.Depth depth() {
        return img.depth();
    }


    /**
     *  このインスタンスは，このインスタンスの内部に保持する絵素マトリックスのデータを
     *  参照しているに過ぎません．
     *  したがって深さを変更することはできないということにします．
     *  HCannotChgDepthExceptionを投げます．
     *  @param dep 変更したい深さ
     */
    public void chgDepth(HConstVoxels.Depth dep)
	throws HCannotChgDepthException {
        // The depth is defined by the shared source, so it is always refused here.
        throw new HCannotChgDepthException();
    }


    /**
     *  このインスタンスからの出力はサポートしていません．UnsupportedOperationExceptionを
     *  投げるにとどめます．
     *  @param ops 出力するストリーム
     *  @return 出力したバイト数
     */
    public int writeVoxels(OutputStream ops)
    throws IOException {
        throw new UnsupportedOperationException();
    }


    /**
     *  このインスタンスからの入力はサポートしていません．UnsupportedOperationExceptionを
     *  投げるにとどめます．<BR>
     *  @param wd 入力する絵素マトリックスの幅
     *  @param hi 入力する絵素マトリックスの高さ
     *  @param dep 絵素値の深さ
     *  @param ips 入力するストリーム
     *  @return 入力した絵素値の数
     */
    public int readBuffer(int wd, int hi, int depth, HConstVoxels.Depth dep, InputStream ips)
        throws IOException, HVoxelMakingFailureException {
        throw new UnsupportedOperationException();
    }


    /**
     *  何もしません．
     */
    public void chgByteOrder() {
    }


    /**
     *  このインスタンスからの出力はサポートしていません．UnsupportedOperationExceptionを
     *  投げるにとどめます．<BR>
     *  @param ops 出力するストリーム
     *  @return 出力したバイト数
     */
    public int writeBuffer(OutputStream ops)
    throws IOException {
        throw new UnsupportedOperationException();
    }


}
