/*
 * Marker subtype of HDispValueSetter that declares no methods.
 */
package hpkg.fund.winv;

public interface HPseudoColorDispValueSetter extends HDispValueSetter {}
