package hpkg.fund.bbox;

import java.io.Serializable;

/**
 * Axis-aligned integer rectangle whose start (x0,y0) and end (x1,y1) corners are both inclusive,
 * the 2-D sibling of HBBox3i.
 */
public final
class HBBox2i implements Cloneable , Serializable {
    // ===================================================================
    // data member
    // ===================================================================
    private   int       x0,y0;   // start point
    private   int       x1,y1;   // end point
    // ===================================================================
    // method
    // ===================================================================
    public HBBox2i(int x0,int y0,int x1,int y1) {
        // No order is enforced: a start above the end gives xsize or ysize of zero or less, and
        // area then has no meaning.
        this.x0 = x0; this.y0 = y0;
        this.x1 = x1; this.y1 = y1;
    }
    
    public String toString() {
        return(x0 + " " + y0 + " " + x1 + " " + y1);
    }
    
    // get start and end point
    public int xs() { return(this.x0); }
    public int ys() { return(this.y0); }
    public int xe() { return(this.x1); }
    public int ye() { return(this.y1); }
    
    /**
     * Plus one because both ends are inclusive: box 0..9 has xsize 10.
     */
    public int xsize() { return((this.x1 - this.x0) + 1); }
    /**
     * Same inclusive rule as xsize: box 0..4 has ysize 5.
     */
    public int ysize() { return((this.y1 - this.y0) + 1); }
    
    /**
     * Product of the two inclusive sizes: box 0..9 by 0..4 gives 50.
     */
    public int area() { return(xsize() * ysize()); }
    // ===================================================================
}
// ===========================================================================
// end of HBBox2i.java
// ===========================================================================
