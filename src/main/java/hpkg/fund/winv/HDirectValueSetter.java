/*
 * Stores each value in memory at (x,y,z), then shows it at (x,y).
 */
package hpkg.fund.winv;

public class HDirectValueSetter implements HVoxelArea.HValueSetter {
	public void setValue(HVoxelArea va,int x,int y,int z,int v) {
		va.setMemValue(x,y,z,v);
		va.setDispValue(x,y,v);
	}
}
