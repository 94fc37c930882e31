/*
 * Wraps another HPixels so that reads come back unsigned: both getValue forms call
 * getUnsignedValue on the wrapped object, and the value limits come from its unsigned limits.
 * Writes, sizes and depth pass straight through, so the wrapper holds no pixel data and every
 * change made through it lands in the wrapped object.
 */
package hpkg.fund.pixels;

import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxels;

/**
 *  Signedピクセルを扱う画像データをUnsignedとして扱う場合のHPixelsの実装クラスです．<BR>
 *
 */
public final class HUnsignedPixels
extends HAbstPixels
implements HPixels, HVoxels {


    private HPixels pxl = null;


    /**
     *  指定したHPixelsのラッパーとして機能します
     */
    public HUnsignedPixels(HPixels _pxl) {
        pxl = _pxl;
    }


    @Override
    public int getValue(int x, int y) {
        // The two-argument forms read at the wrapped object's own current Z slice, not at the
        // _currentZ this wrapper inherits from HAbstPixels.
        return pxl.getUnsignedValue(x, y);
    }


    @Override
    public int getUnsignedValue(int x, int y) {
        return pxl.getUnsignedValue(x, y);
    }


    @Override
    public void setValue(int x, int y, int val) {
        pxl.setValue(x, y, val);
    }


    @Override
    public int getValue(int x, int y, int z) {
        return pxl.getUnsignedValue(x, y, z);
    }


    @Override
    public int getUnsignedValue(int x, int y, int z) {
        return pxl.getUnsignedValue(x, y, z);
    }


    @Override
    public void setValue(int x, int y, int z, int val) {
        pxl.setValue(x, y, z, val);
    }


    @Override
    public int xsize() {
	return pxl.xsize();
    }


    @Override
    public int ysize() {
	return pxl.ysize();
    }


    @Override
    public int zsize() {
	return pxl.zsize();
    }


    @Override
    public HConstVoxels.Depth depth() {
	return pxl.depth();
    }


    @Override
    public int maxLimitValue() {
        return pxl.maxUnsignedLimitValue();
    }


    @Override
    public int minLimitValue() {
        return pxl.minUnsignedLimitValue();
    }


}
