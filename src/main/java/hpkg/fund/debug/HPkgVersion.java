/*
 * Reports a fixed version-control identifier string built into the class.
 */
package hpkg.fund.debug;

public final class HPkgVersion
{
	public static String version ()
	{
		return "$Id: HPkgVersion.java,v 1.1 2016/02/05 04:08:41 hdev Exp $";
	}
}
