/*
 * Colors each value through HVoxelMacro.int2PseudoColor2, using the min and max held by
 * HValueNormalizer. The z argument is ignored.
 */
package hpkg.fund.winv;

import hpkg.fund.voxels.HVoxelMacro;

/**
 * bit per pixel 8 & 24 の driver 能力に依存する
 * 高度なpseudo-colorを表現する(つかえない・遅い・・)
 * 中心が最大で赤にフェードし, 他の部分は冷色系(色相的に) 
 */
public class HPseudoColor2DispValueSetter
 extends HValueNormalizer implements HPseudoColorDispValueSetter {

 	public HPseudoColor2DispValueSetter(int[] minMaxValues) {
		super(minMaxValues);
	}

	public void setValue(HVoxelArea va,int x,int y,int z,int v) {
		va.setDispValue(x,y,
			HVoxelMacro.int2PseudoColor2(
				v,minMaxValues[0],minMaxValues[1]
			)
		);
	}
}
