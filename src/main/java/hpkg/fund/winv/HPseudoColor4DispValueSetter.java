/*
 * Mirrors each value within the range and squeezes it into the upper eight ninths before coloring,
 * so the darkest color is never used. Negative values are shown as 0.
 */
package hpkg.fund.winv;

import hpkg.fund.voxels.HVoxelMacro;

/**
 * bit per pixel 8 & 24 の driver 能力に依存する.
 * HPseudoColor2ReversedDispValueSetterより, 高度なpseudo-colorを表現する 
 * 点は同様 
 * ただし, 画像が暗くなる
 */
public class HPseudoColor4DispValueSetter 
 extends HValueNormalizer implements HPseudoColorDispValueSetter {

	public HPseudoColor4DispValueSetter(int[] minMaxValues) {
		super(minMaxValues);
	}

	public void setValue(HVoxelArea va,int x,int y,int z,int v) {
		if (v < 0) {
			va.setDispValue(x,y,0);
		} else {
			double min = minMaxValues[0];
			double max = minMaxValues[1];
			double dv = max - v;
			double mmsep = (max - min) * 1.0 / 9.0;
			// Example: with min 0 and max 90, mmsep is 10. For v=0, dv=90*8/9+10=90. For v=90,
			// dv=0+10=10.
			dv = dv * 8.0 / 9.0 + mmsep + min;
			// dv drops below min+mmsep only when v is above max, and such values are held at the
			// bottom color.
			if (dv>min+mmsep) va.setDispValue(x,y,
				HVoxelMacro.int2PseudoColor2(
					dv,min,max
				)
			);
			else va.setDispValue(x,y,
				HVoxelMacro.int2PseudoColor2(
					min+mmsep,min,max
				)
			);
		}
	}
}
