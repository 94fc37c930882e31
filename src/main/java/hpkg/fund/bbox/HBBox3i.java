/*
 * Holds an integer axis-aligned 3D box whose start and end corners are both inclusive, so each
 * size is end minus start plus one. A box grows by taking the min of start corners and the max of
 * end corners over points or other boxes. It moves with shift, grows or shrinks with dilation and
 * erosion, and is clipped with chop. Values convert to and from six-element arrays in start-x, y,
 * z, end-x, y, z order, and toString writes them space-separated in the same order parse reads
 * them. To accumulate a box, call setNegativeLimit first, then expands once per point.
 */
package hpkg.fund.bbox;

import hpkg.fund.io.HStringTokenizer;

import java.io.Serializable;

public final
class HBBox3i implements Cloneable , Serializable {
    // ===================================================================
    // constant member
    // ===================================================================
    public    static   final   int    INFINITY           = (int)(Integer.MAX_VALUE / 10);
    // ===================================================================
    // data member
    // ===================================================================
    private   int       x0,y0,z0;   // start point
    private   int       x1,y1,z1;   // end point
    // ===================================================================
    // method
    // ===================================================================
    public HBBox3i() {}
    
    /**
     * Needs at least six entries in start-x, y, z, end-x, y, z order; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public HBBox3i(final int[] values) {
        this(
            values[0],values[1],values[2],
            values[3],values[4],values[5]
        );
    }
    
    /**
     * Same order as the int[] form; each short is widened to int.
     */
    public HBBox3i(final short[] values) {
        this(
            values[0],values[1],values[2],
            values[3],values[4],values[5]
        );
    }
    
    public HBBox3i(HBBox3i v) {
        this(v.xs(),v.ys(),v.zs(),v.xe(),v.ye(),v.ze());
    }
    
    public HBBox3i(int x0,int y0,int z0,int x1,int y1,int z1) {
        this.x0 = x0; this.y0 = y0; this.z0 = z0;
        this.x1 = x1; this.y1 = y1; this.z1 = z1;
    }
    
    public void setValues(int x0,int y0,int z0,int x1,int y1,int z1) {
        this.x0 = x0; this.y0 = y0; this.z0 = z0;
        this.x1 = x1; this.y1 = y1; this.z1 = z1;
    }
    
    /**
     * Takes six ints from toks in the order toString writes them, so a printed box parses back to
     * the same corners.
     */
    public void parse(HStringTokenizer toks) {
        this.x0 = toks.nextInt(); this.y0 = toks.nextInt(); this.z0 = toks.nextInt();
        this.x1 = toks.nextInt(); this.y1 = toks.nextInt(); this.z1 = toks.nextInt();
    }
    
    public String toString() {
        return(new String(x0 + " " + y0 + " " + z0 + " " + x1 + " " + y1 + " " + z1));
    }
    
    // get start and end point
    public int xs() { return(this.x0); }
    public int ys() { return(this.y0); }
    public int zs() { return(this.z0); }
    public int xe() { return(this.x1); }
    public int ye() { return(this.y1); }
    public int ze() { return(this.z1); }
    
    // set start and end point
    public void xs(final int v) { this.x0 = v; }
    public void ys(final int v) { this.y0 = v; }
    public void zs(final int v) { this.z0 = v; }
    public void xe(final int v) { this.x1 = v; }
    public void ye(final int v) { this.y1 = v; }
    public void ze(final int v) { this.z1 = v; }
    
    // get bbox center
    public int[] center(final int[] v) {
        // Uses integer division, which truncates toward zero: a box 0..9 gives 4 and a box -3..0
        // gives -1. It fills and returns the caller's array, which needs length three or more.
        v[0] = ((xs() + xe()) / 2);
        v[1] = ((ys() + ye()) / 2);
        v[2] = ((zs() + ze()) / 2);
        
        return(v);
    }
    
    // get bbox center
    public double[] center(final double[] v) {
        // Gives the exact midpoint, so a box 0..9 gives 4.5.
        v[0] = ((xs() + xe()) / 2.0d);
        v[1] = ((ys() + ye()) / 2.0d);
        v[2] = ((zs() + ze()) / 2.0d);
        
        return(v);
    }
    
    /**
     * Both ends are inclusive on every axis; if start exceeds end on any axis, no point is
     * included.
     */
    public boolean includes(final int x , final int y , final int z) {
        if((xs() <= x) && (x <= xe())){
            if((ys() <= y) && (y <= ye())){
                if((zs() <= z) && (z <= ze())){
                    return(true);
                }
            }
        }
        
        return(false);
    }
    
    // set negative bbox
    public void setNegativeLimit() {
        setNegativeLimit(INFINITY);
    }
    
    // set negative bbox
    public void setNegativeLimit(int limit) {
        // Start at +limit and end at -limit makes an empty box, so the first expands sets both
        // corners to that point: after setNegativeLimit(), expands(3,5,7) yields 3 5 7 3 5 7.
        this.x0 = this.y0 = this.z0 =  limit;
        this.x1 = this.y1 = this.z1 = -limit;
    }
    
    // set positive bbox
    public void setPositiveLimit() {
        setPositiveLimit(INFINITY);
    }
    
    // set positive bbox
    public void setPositiveLimit(final int limit) {
        // Covers -limit..limit on each axis; with INFINITY, each size is 429496729.
        this.x0 = this.y0 = this.z0 = -limit;
        this.x1 = this.y1 = this.z1 =  limit;
    }
    
    public void expands(final int x,final int y,final int z) {
        // Can only grow the box; a point already inside leaves it unchanged.
        this.x0 = Math.min(this.x0,x);
        this.y0 = Math.min(this.y0,y);
        this.z0 = Math.min(this.z0,z);
        this.x1 = Math.max(this.x1,x);
        this.y1 = Math.max(this.y1,y);
        this.z1 = Math.max(this.z1,z);
    }
    
    public void expands(final HBBox3i bbox) {
        // Takes the union with bbox; an argument still at its negative limit changes nothing.
        this.x0 = Math.min(this.x0,bbox.x0);
        this.y0 = Math.min(this.y0,bbox.y0);
        this.z0 = Math.min(this.z0,bbox.z0);
        this.x1 = Math.max(this.x1,bbox.x1);
        this.y1 = Math.max(this.y1,bbox.y1);
        this.z1 = Math.max(this.z1,bbox.z1);
    }
    
    public void shiftByWidthRatio(final int rx,final int ry,final int rz) {
        // Shifts by whole multiples of the size: a box 0..9 with rx 1 moves by 10, next to itself.
        shift((xsize() * rx) , (ysize() * ry) , (zsize() * rz));
    }
    
    public void shift(final int x,final int y,final int z) {
        // Moves both corners by the same amount, so sizes are kept.
        this.x0 += x; this.y0 += y; this.z0 += z;
        this.x1 += x; this.y1 += y; this.z1 += z;
    }
    
    public void dilation(final int x,final int y,final int z) {
        // Moves each face outward by the given amount, so xsize grows by 2 * x; negative values
        // shrink the box.
        this.x0 -= x; this.y0 -= y; this.z0 -= z;
        this.x1 += x; this.y1 += y; this.z1 += z;
    }
    
    public void erosion(final int x,final int y,final int z) {
        // Eroding a box 0..9 by 1 gives 1..8.
        dilation(-x,-y,-z);
    }
    
    /**
     * A box 0..0 has size 1; a box at the default negative limit gives -429496727.
     */
    public int xsize() { return((this.x1 - this.x0) + 1); }
    public int ysize() { return((this.y1 - this.y0) + 1); }
    public int zsize() { return((this.z1 - this.z0) + 1); }
    
    /**
     * Multiplies the three sizes, so a box 0..9 on every axis gives 1000.
     */
    public int area() { return(xsize() * ysize() * zsize()); }
    
    // convert from short
    public void setShorts(final short[] v) {
        this.x0 = (int)v[0];
        this.y0 = (int)v[1];
        this.z0 = (int)v[2];
        this.x1 = (int)v[3];
        this.y1 = (int)v[4];
        this.z1 = (int)v[5];
    }
    
    // get short
    public short[] getShorts() {
        // The narrowing cast keeps the low 16 bits, so values outside -32768..32767 wrap; for
        // example, 40000 becomes -25536.
        short[] bbox = new short[6];
        
        bbox[0] = (short)this.x0;
        bbox[1] = (short)this.y0;
        bbox[2] = (short)this.z0;
        bbox[3] = (short)this.x1;
        bbox[4] = (short)this.y1;
        bbox[5] = (short)this.z1;
        
        return(bbox);
    }
    
    // chopping bbox
    public void chop(int x0,int y0,int z0,int x1,int y1,int z1) {
        // Clips each face to the given bounds. If the two boxes do not overlap, start can end up
        // past end, which leaves this box empty on that axis.
        if(this.x0 < x0) this.x0 = x0;
        if(this.x1 > x1) this.x1 = x1;
        if(this.y0 < y0) this.y0 = y0;
        if(this.y1 > y1) this.y1 = y1;
        if(this.z0 < z0) this.z0 = z0;
        if(this.z1 > z1) this.z1 = z1;
    }
    
    // cloning bbox
    public Object clone() throws CloneNotSupportedException
    {
        // Object.clone's field copy is complete here because every field is an int.
        HBBox3i v = (HBBox3i)super.clone();
        
        return(v);
    }
    // ===================================================================
}
// ===========================================================================
// end of HBBox3i.java
// ===========================================================================
