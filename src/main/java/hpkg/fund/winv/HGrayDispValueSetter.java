/*
 * Marker subtype of HDispValueSetter that declares no methods of its own.
 */
package hpkg.fund.winv;

public interface HGrayDispValueSetter extends HDispValueSetter {
}
