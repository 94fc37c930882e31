/*
 * Marker subtype of HVoxelArea.HValueSetter that declares no methods.
 */
package hpkg.fund.winv;

public interface HDispValueSetter extends HVoxelArea.HValueSetter {
}
