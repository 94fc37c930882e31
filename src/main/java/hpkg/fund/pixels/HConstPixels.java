package hpkg.fund.pixels;

import hpkg.fund.voxels.HConstVoxels;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 非Zスライスに関するアクセスを持つHVoxels/getValueなどのようなconst系のメソッドから
 * 構成されるロール．
 *
 */
public interface HConstPixels extends HConstVoxels, Cloneable {

    //	----------------------------------------------------------------------
    //	スライスに関する処理
    //	----------------------------------------------------------------------

    /**
     	現在焦点を当てているZ座標を取得します．
     	@return 現在焦点を当てているZ座標
    */
    public int currentZ();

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
    public int getValue(int x, int y);


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルの
     *  値をdouble型で戻します．
     *  @param x	X座標
     *  @param y	Y座標
     *  @return 指定された座標における値
     */
    public double getDoubleValue(int x, int y);


    /**
     *  現在のZスライスにおいて，指定されたX座標・Y座標のピクセルの
     *  値を非負値として戻します．
     *  @param x	X座標
     *  @param y	Y座標
     *  @return 指定された座標における値
     */
    public int getUnsignedValue(int x, int y);


    //	----------------------------------------------------------------------
    //	入出力に関するメソッド
    //	----------------------------------------------------------------------

    public int writePixels(OutputStream ops)
    throws IOException;


    /**
     * Writes the whole buffer. The returned count is whatever the voxel writer reports.
     */
    public int writePixels(String fnm)
    throws IOException;

    public int writePixels(File fd)
    throws IOException;

    //	----------------------------------------------------------------------
    //	インデックスアクセスに関するメソッド
    //	----------------------------------------------------------------------

    /**
     *  指定されたX座標・Y座標が，HPixelの有効範囲内かどうかをチェックします．<BR>
     *  @param x X座標
     *  @param y Y座標
     *  @return  有効範囲内ならtrue，さもなくばfalseが戻ります．
     */
    public boolean checkIndex(int x, int y);


    /**
     * Redeclared as public so callers holding an HConstPixels can clone without a cast.
     * Implementations may still throw.
     */
    public Object clone()
    throws CloneNotSupportedException;


}
