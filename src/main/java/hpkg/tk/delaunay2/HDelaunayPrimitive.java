/*
 * Simplex contract: three points in 2D or four in 3D with indexed access; newDPrimitive lets a
 * prototype create new instances of its own type for the builder.
 */
package hpkg.tk.delaunay2;

import hpkg.fund.item10.HItem;

public interface HDelaunayPrimitive extends HItem
{
	public abstract void setDPoints(HDelaunayPoint p1, HDelaunayPoint p2, HDelaunayPoint p3);		/* dim=2 */
	public abstract void setDPoints(HDelaunayPoint p1, HDelaunayPoint p2, HDelaunayPoint p3, HDelaunayPoint p4);	/* dim=3 */
	public abstract int dpointNumber();
	public abstract HDelaunayPoint getDPoint(int i);

	public abstract HDelaunayPrimitive newDPrimitive();
}
