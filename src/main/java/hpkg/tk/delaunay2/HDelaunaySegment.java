/*
 * Declares a segment item with two endpoints chosen by index, its length, segment comparison,
 * endpoint setting and a factory.
 */
package hpkg.tk.delaunay2;

import hpkg.fund.item10.HItem;

public
interface HDelaunaySegment extends HItem{
   public HDelaunayPoint getDPoint(int ab);
   public double length();
   public boolean equals(HDelaunaySegment segment);
   public void setDPoints(HDelaunayPoint dp0, HDelaunayPoint dp1);
   
   public HDelaunaySegment newDSegment();
}
