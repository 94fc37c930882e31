/*
 * Integer ids for extra-data records. YICOMENT and YLABEL share the value 1.
 */
package hpkg.fund.parl;

public interface HParlExDataIdentifier { 
	public static final int YINOCODE = 0x00000000;
	public static final int YICOMENT = 0x00000001;
	public static final int YLABEL = 0x00000001;
	public static final int YBINARY = 0x00000002;
	public static final int YGRAY = 0x00000003;
}
