package hpkg.fund.winv;

import hpkg.fund.voxels.HVoxelMacro;

/**
 * 
 * bit per pixel 8 & 24 の driver 能力に依存する.
 * 高度なpseudo-colorを表現する(つかえない・遅い・・)
 * こちらは, -4000近辺がcolouerで青.
 * 0の近辺が黄色や, 3000とかは緑とか, 結構色とりどりだけど, 最低で青.
 * 6000とかは赤なので, 結構最大が, 判別がしやすい. 
 */
public class HPseudoColor3DispValueSetter 
 extends HValueNormalizer implements HPseudoColorDispValueSetter {

	public HPseudoColor3DispValueSetter(int[] minMaxValues) {
		super(minMaxValues);
	}

	public void setValue(HVoxelArea va,int x,int y,int z,int v) {
		// Same mirroring as the reversed setter, e.g. min 0, max 100, v=30 gives 70.
		v=minMaxValues[0]+minMaxValues[1]-v;

		va.setDispValue(x,y,
			HVoxelMacro.int2PseudoColor2(
				v,minMaxValues[0],minMaxValues[1]
			)
		);
	}
}
