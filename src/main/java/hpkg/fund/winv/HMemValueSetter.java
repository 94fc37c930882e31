/*
 * Marker subtype of HVoxelArea.HValueSetter that declares no methods.
 */
package hpkg.fund.winv;

public interface HMemValueSetter extends HVoxelArea.HValueSetter {
}
