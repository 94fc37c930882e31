/*
 * Wraps another display setter. Each value goes first to that setter and then, unchanged, into
 * memory at (x,y,z).
 */
package hpkg.fund.winv;

public class HMemValueDuplicator implements
	HVoxelArea.HValueSetter, HDispValueSetter, HMemValueSetter {

	private HDispValueSetter dvs=null;

    public HMemValueDuplicator(HDispValueSetter dvs) {
		this.dvs=dvs;
    }

    public void setValue(HVoxelArea va,int x,int y,int z,int v) {
		dvs.setValue(va,x,y,z,v);
		va.setMemValue(x,y,z,v);
	}
}
