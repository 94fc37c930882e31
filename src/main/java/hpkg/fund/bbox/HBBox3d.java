package hpkg.fund.bbox;

import java.io.Serializable;

/**
 * Axis-aligned box of double coordinates from the start (x0,y0,z0) to the end (x1,y1,z1) corner,
 * both inclusive; the double sibling of HBBox3i.
 */
public final
class HBBox3d implements Cloneable , Serializable {
    // ===================================================================
    // constant member
    // ===================================================================
    public    static   final   double INFINITY           = Double.MAX_VALUE;
    // ===================================================================
    // data member
    // ===================================================================
    private   double    x0,y0,z0;   // start point
    private   double    x1,y1,z1;   // end point
    // ===================================================================
    // method
    // ===================================================================
    public HBBox3d() {}
    
    /**
     * The corners are stored as given; nothing swaps them when the start lies above the end.
     */
    public HBBox3d(double x0,double y0,double z0,double x1,double y1,double z1) {
        this.x0 = x0; this.y0 = y0; this.z0 = z0;
        this.x1 = x1; this.y1 = y1; this.z1 = z1;
    }
    
    public String toString() {
        return(x0 + " " + y0 + " " + z0 + " " + x1 + " " + y1 + " " + z1);
    }
    
    // get start and end point
    public double xs() { return(this.x0); }
    public double ys() { return(this.y0); }
    public double zs() { return(this.z0); }
    public double xe() { return(this.x1); }
    public double ye() { return(this.y1); }
    public double ze() { return(this.z1); }
    
    // get bbox center
    public double[] center(final double[] v) {
        // Writes into the caller's array, which needs at least three elements, and returns that
        // same array.
        v[0] = ((xs() + xe()) / 2.0d);
        v[1] = ((ys() + ye()) / 2.0d);
        v[2] = ((zs() + ze()) / 2.0d);
        
        return(v);
    }
    
    /**
     * Length of the diagonal from start to end: a box 2 by 2 by 1 gives 3.
     */
    public double diagonalLength() {
        double dx = xe() - xs(), dy = ye() - ys(), dz = ze() - zs();
        return(Math.sqrt(dx * dx + dy * dy + dz * dz));
    }
    
    public boolean includes(final double x , final double y , final double z) {
        // Bounds are inclusive. After setNegativeLimit with no expands call, no point is included,
        // because every start lies above its end.
        return((xs() <= x) && (x <= xe()) && (ys() <= y) && (y <= ye()) && (zs() <= z) && (z <= ze()));
    }
    
    // set negative bbox
    public void setNegativeLimit() {
        // Start is set above end, so the first expands call sets every bound to the added point.
        this.x0 = this.y0 = this.z0 =  INFINITY;
        // -INFINITY is the most negative finite double, so any finite point passed to expands
        // replaces it.
        this.x1 = this.y1 = this.z1 = -INFINITY;
    }
    
    /**
     * Grows each axis on its own with min and max, so the points may come in any order.
     */
    public void expands(final double x,final double y,final double z) {
        this.x0 = Math.min(this.x0,x);
        this.y0 = Math.min(this.y0,y);
        this.z0 = Math.min(this.z0,z);
        this.x1 = Math.max(this.x1,x);
        this.y1 = Math.max(this.y1,y);
        this.z1 = Math.max(this.z1,z);
    }
    // ===================================================================
}
// ===========================================================================
// end of HBBox3d.java
// ===========================================================================
