/*
 * Point contract read by the builder: indexed coordinates, a dimension of 2 or 3 that selects
 * planar or spatial processing, and the primitives the builder attaches to it.
 */
package hpkg.tk.delaunay2;

import hpkg.fund.item10.HItem;

public interface HDelaunayPoint extends HItem
{
	public abstract void addDPrimitive(HDelaunayPrimitive dPrim);
	public abstract int dprimitiveNumber();
	public abstract HDelaunayPrimitive getDPrimitive(int i);

	public abstract int dimension();						/* number of coordinates */
	public abstract double getXYZ(int i);					/* IJK ... */
	public abstract void setXYZ(int i, double value);		/* IJK ... */

	public abstract Object clone()
		throws CloneNotSupportedException;
}
