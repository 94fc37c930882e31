/*
 * Sends each value straight to the display at (x,y), ignoring z.
 */
package hpkg.fund.winv;

public class HDirectDispValueSetter implements HDispValueSetter {
	public void setValue(HVoxelArea va,int x,int y,int z,int v) {
		va.setDispValue(x,y,v);
	}
}
