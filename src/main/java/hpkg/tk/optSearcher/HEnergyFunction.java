/*
 * Declares an energy computed over a line of XData, with arbitrary user data.
 */
package hpkg.tk.optSearcher;

import hpkg.fund.oline3.HObjLine;

/**
	<P>HEnergyFunction.java
**/

public interface HEnergyFunction <T extends HXData>
{
	public double efunc(HObjLine<T> line, Object userData) throws HXDataDomainException;
}
