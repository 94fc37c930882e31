package hpkg.fund.winv;

import hpkg.fund.voxels.HVoxelMacro;

/**
 * bit per pixel 8 & 24 の driver 能力に依存する
 * 基本的なpseudo-colorを表現する
 * @see HVoxelMacro#int2PseudoColor(int)
 * 
 */
public class HPseudoColor1DispValueSetter 
 implements HPseudoColorDispValueSetter {

 	/** byte以下を使用 */
	public void setValue(HVoxelArea va,int x,int y,int z,int v) {
		// Colour comes straight from v with no min/max scaling.
		va.setDispValue(x,y,HVoxelMacro.int2PseudoColor(v));
	}
}
