/*
 * Draws values in gray from the range held by HValueNormalizer.
 */
package hpkg.fund.winv;

import hpkg.fund.voxels.HVoxels;

/** 8bit 正規化(HValueNormalizer#normalizeValue()でする) version */
public class HNormalizedGrayDispValueSetter 
 extends HValueNormalizer implements HGrayDispValueSetter {

	public HNormalizedGrayDispValueSetter(int[] minMaxValues) {
		super(minMaxValues);
	}

	public HNormalizedGrayDispValueSetter(int min,int max) {
		this(new int[] { min,max });
	}


	public HNormalizedGrayDispValueSetter(HVoxels vox) {
		this(calMinMaxValues(vox));
	}

	public void setValue(HVoxelArea va,int x,int y,int z,int v) {
		// Values for any plane other than the area's current z are dropped without drawing.
		if (z != va.currentZ()) {
			return ;
		}
		// Multiplying by 0x10101 copies one byte into all three color bytes, so a normalized 0x80
		// becomes 0x808080.
		va.setDispValue(x,y,normalizeValue(v)*0x10101);
	}
}
