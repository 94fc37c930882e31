/*
 * Colors the same way as HPseudoColor2DispValueSetter, but first mirrors the value within the min
 * and max range.
 */
package hpkg.fund.winv;

import hpkg.fund.voxels.HVoxelMacro;

/**
 * bit per pixel 8 & 24 の driver 能力に依存する
 * 高度なpseudo-colorを表現する(つかえない・遅い・・)
 * 中心が最大で赤にフェードし, 他の部分は冷色系(色相的に) 
 */
public class HPseudoColor2ReversedDispValueSetter 
 extends HValueNormalizer implements HPseudoColorDispValueSetter {

	public HPseudoColor2ReversedDispValueSetter(int[] minMaxValues) {
		super(minMaxValues);
	}

	public void setValue(HVoxelArea va,int x,int y,int z,int v) {
		// With min 0 and max 100, a value of 30 becomes 70, so min maps to max and max maps to
		// min.
		v=minMaxValues[0]+minMaxValues[1]-v;

		va.setDispValue(x,y,
			HVoxelMacro.int2PseudoColor2(
				v,minMaxValues[0],minMaxValues[1]
			)
		);
	}
}
