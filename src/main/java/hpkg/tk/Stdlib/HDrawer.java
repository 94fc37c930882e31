/*
 * Static raster helpers that write an int value into 2D pixel grids (HPixels) or 3D voxel grids
 * (HVoxels). Compound shapes are built from simpler ones. Squares and bands are drawn as four
 * drawSegment calls, and rectangles and cross cursors as horizontal and vertical segments. Every
 * write goes through the setValue overloads at the end, which skip out-of-range indices, so shapes
 * may extend past the grid edge.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.debug.HDebug;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.voxels.HVoxels;

public final class HDrawer {
	
	/**
	 * Outline circle. The first loop takes each column i in [ccx-r, ccx+r] and derives the rounded
	 * half-chord rt from r and the offset i-ccx, plotting the top and bottom points. The second
	 * loop repeats this per row, which fills the gaps near the left and right extremes where
	 * consecutive column points lie far apart.
	 */
	public static void drawCircle(int ccx,int ccy,int r,int v,HPixels s){
		for(int i=ccx-r;i<=ccx+r;i++){
			int rt=(int)Math.rint(Math.sqrt(r*r-HMath.mul(i-ccx)));
			setValue(s,i,(ccy-rt),v);
			setValue(s,i,(ccy+rt),v);
		}
		for(int i=ccy-r;i<=ccy+r;i++){
			int rt=(int)Math.rint(Math.sqrt(r*r-HMath.mul(i-ccy)));
			setValue(s,(ccx-rt),i,v);
			setValue(s,(ccx+rt),i,v);
		}
	}
	/**
	 * Marks every pixel in the bounding square of r1 whose distance from the centre lies in [r2,
	 * r1], with both ends inclusive. r2 is the inner radius, so r2 > r1 draws nothing.
	 */
	public static void drawRing(int ccx,int ccy,int r1,int r2,int v,HPixels s){
		for(int i=ccy-r1;i<=ccy+r1;i++){
			for(int j=ccx-r1;j<=ccx+r1;j++){
				double r=Math.sqrt(HMath.mul(j-ccx)+HMath.mul(i-ccy));
				if(r2<=r && r<=r1){	setValue(s,j,i,v);}
			}
		}
	}
	/**
	 * Fills vertical spans per column and then horizontal spans per row; the second pass covers
	 * pixels that rounding of rt leaves out of the first.
	 */
	public static void drawFilledCircle(int ccx,int ccy,int r,int v,HPixels s){
		for(int i=ccx-r;i<=ccx+r;i++){
			int rt=(int)Math.rint(Math.sqrt(r*r-HMath.mul(i-ccx)));
			for(int j=ccy-rt;j<=ccy+rt;j++){
				if(s.checkIndex(i,j,0)){
					setValue(s,i,j,v);
				}
			}
		}
		for(int i=ccy-r;i<=ccy+r;i++){
			int rt=(int)Math.rint(Math.sqrt(r*r-HMath.mul(i-ccy)));
			for(int j=ccx-rt;j<=ccx+rt;j++){
				if(s.checkIndex(j,i,0)){
					setValue(s,j,i,v);
				}
			}
		}
	}
	public static void drawSquare(int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy, int v,HPixels s){
		drawSegment(ax, ay, bx, by, v, s);
		drawSegment(bx, by, cx, cy, v, s);
		drawSegment(cx, cy, dx, dy, v, s);
		drawSegment(dx, dy, ax, ay, v, s);
	}
	public static void drawBand(int ax, int ay, int bx, int by,int w,int v,HPixels s){
		// t is the angle from HMath.rightScrewAngle2 for (1,0) and the segment direction, less
		// π/2; its cos/sin offsets the corners sideways. w/2 is integer division, so w=5 gives an
		// offset of 2. Only the outline of the band is drawn.
		double t=HMath.rightScrewAngle2( 1.0,0.0,bx-ax,by-ay)-Math.PI/2;
		drawSquare(
				ax+(int)Math.rint((w/2)*Math.cos(t)),ay+(int)Math.rint((w/2)*Math.sin(t)),
				ax-(int)Math.rint((w/2)*Math.cos(t)),ay-(int)Math.rint((w/2)*Math.sin(t)),
				bx-(int)Math.rint((w/2)*Math.cos(t)),by-(int)Math.rint((w/2)*Math.sin(t)),
				bx+(int)Math.rint((w/2)*Math.cos(t)),by+(int)Math.rint((w/2)*Math.sin(t)),
			v,s);
	}
	/**
	 * Steps one pixel at a time along the longer axis and interpolates the other coordinate.
	 * Points outside the grid are skipped, and any exception from a write goes to HDebug instead
	 * of propagating.
	 */
	public static void drawSegment(int ax, int ay, int bx, int by, int v, HPixels s) {
		int isize=s.xsize();
		int jsize=s.ysize();
		// The axis with the larger extent drives the loop, so each step moves at most one pixel on
		// the other axis and the line has no gaps. Ties, including zero-length segments, take the
		// y branch.
		if(Math.abs(ax-bx) > Math.abs(ay-by)) {
			// Endpoints are swapped so the loop always counts upward.
			if(ax>bx) {
				int tmp=bx; bx=ax; ax=tmp;
				     tmp=by; by=ay; ay=tmp;
			}
			for (int i = ax; i <= bx; i++) {
				// Adding 0.5 before the int cast rounds for non-negative values. For (0,0)-(4,2)
				// at i=1: 1/4*2+0+0.5 = 1.0, so j=1.
				int j = (int)((double)(i-ax)/(bx-ax)*(by-ay)+ay+0.5);
				try {if (0<=i&&i<isize && 0<=j&&j<jsize){ setValue(s, i, j, v); }}
				catch (Exception e) { HDebug.handleException(e); }
			}
		} else {
			if(ay>by) {
				int tmp=bx; bx=ax; ax=tmp;
				     tmp=by; by=ay; ay=tmp;
			} 
			for (int j = ay; j <= by; j++) {
				//長さ0の線分は1点として描く
				int i = (by==ay) ? ax : (int)((double)(j-ay)/(by-ay)*(bx-ax)+ax+0.5);
				try {if (0<=i&&i<isize && 0<=j&&j<jsize){ setValue(s, i, j, v); }}
				catch (Exception e) { HDebug.handleException(e); }
			}
		}
	}	
	/**
	 * Endpoints may be given in either order, and both are drawn.
	 */
	public static void drawHorizontalSegment(int ax,int bx,int y,int v,HPixels s){
		int ax2x=Math.min(ax,bx);
		int bx2x=Math.max(ax,bx);
		for(int i=ax2x;i<=bx2x;i++){
			setValue(s,i,y,v);
		}
	}
	public static void drawVerticalSegment(int x,int ay,int by,int v,HPixels s){
		int ay2y=Math.min(ay,by);
		int by2y=Math.max(ay,by);
		for(int i=ay2y;i<=by2y;i++){
			setValue(s,x,i,v);
		}
	}
	public static void drawRectangleSquare(int lt,int tp,int rt,int bt,int v,HPixels s){
		drawHorizontalSegment(lt,rt,tp,v,s);
		drawHorizontalSegment(lt,rt,bt,v,s);
		drawVerticalSegment(lt,tp,bt,v,s);
		drawVerticalSegment(rt,tp,bt,v,s);
	}
	public static void drawFilledRectangleSquare(int lt,int tp,int rt,int bt,int v,HPixels s){
		for(int i=tp;i<=bt;i++){
			for(int j=lt;j<=rt;j++){
				setValue(s,j,i,v);
			}
		}
	}
	/**
	 * Draws the line A·x + B·y + C = 0 across the grid. When |B| < 1e-3 it is treated as vertical
	 * at x = -C/A. Otherwise y is solved at x=0 and x=isize; for A=1, B=-1, C=0 that is
	 * (0,0)-(isize,isize). drawSegment clips the ends that fall outside.
	 */
	public static void drawLine(double A, double B, double C, int v,HPixels s) {
		int isize=s.xsize();
		int jsize=s.ysize();
		if(Math.abs(B)<1e-3) 
			drawSegment((int)Math.round(-C/A),0,(int)Math.round(-C/A),jsize,v,s);
		else drawSegment(0,(int)Math.round(-C/B),isize,(int)Math.round(-(A*isize+C)/B),v,s);
	}
	
	//a x^2 + b xy + d y^2 + e x + g y + f = 0 を各行・各列について解いて描く
	public static void drawEllipse(double a, double b, double d, double e, double g, double f, int v,HPixels s) {
		// For each row, treats the equation as a quadratic in x with leading coefficient a and
		// linear term b·y+e. A negative discriminant means the row misses the curve, and otherwise
		// both roots are plotted.
		for (int y = 0; y < s.ysize(); y++) {
			double p = b*y+e;
			double disc = p*p-4*a*(d*y*y+g*y+f);
			if (disc >= 0) {
				int x1 = (int)Math.rint((-p+Math.sqrt(disc))/(2*a));
				int x2 = (int)Math.rint((-p-Math.sqrt(disc))/(2*a));
				try { setValue(s,x1, y, v); setValue(s,x2, y, v); }
				catch (Exception ex) { HDebug.handleException(ex); }
			}
		}
		// The same solution per column, in y with leading coefficient d, supplies points on the
		// steep parts that the row pass spaces widely.
		for (int x = 0; x < s.xsize(); x++) {
			double p = b*x+g;
			double disc = p*p-4*d*(a*x*x+e*x+f);
			if (disc >= 0) {
				int y1 = (int)Math.rint((-p+Math.sqrt(disc))/(2*d));
				int y2 = (int)Math.rint((-p-Math.sqrt(disc))/(2*d));
				try { setValue(s,x, y1, v); setValue(s,x, y2, v); }
				catch (Exception ex) { HDebug.handleException(ex); }
			}
		}
	}
	/**
	 * Four arms at distance g to 2g from (x,y), leaving a gap of g around the centre. For g=3 and
	 * x=10, the horizontal arms cover 4..7 and 13..16.
	 */
	public static void drawCrossCursor(int x,int y,int g,int v,HPixels p) {
		drawHorizontalSegment(x-2*g, x-g,y, v,p);
		drawHorizontalSegment(x+g,x+2*g,y, v,p);
		drawVerticalSegment(x,y-2*g,y-g, v,p);
		drawVerticalSegment(x,y+g,y+2*g, v,p);
		
	}
	/**
	 * Inner arms (g..2g) use vn and outer arms (2g..4g) use vf. The pixel at distance 2g is
	 * written by both and ends as vf, because the outer arm is drawn second.
	 */
	public static void drawCrossCursor(int x,int y,int g,int vn,int vf,HPixels p) {
		drawHorizontalSegment(x-2*g,x-1*g,y,vn,p);
		drawHorizontalSegment(x-4*g,x-2*g,y,vf,p);
		drawHorizontalSegment(x+1*g,x+2*g,y,vn,p);
		drawHorizontalSegment(x+2*g,x+4*g,y,vf,p);
		drawVerticalSegment(x,y-2*g,y-1*g,vn,p);
		drawVerticalSegment(x,y-4*g,y-2*g,vf,p);
		drawVerticalSegment(x,y+1*g,y+2*g,vn,p);
		drawVerticalSegment(x,y+2*g,y+4*g,vf,p);
	}

	/**
	 * Sets every voxel whose squared distance from the centre computed through HMath.mul is at
	 * most r*r, so the boundary is included.
	 */
	public static void drawFilledSphere(int ccx,int ccy,int ccz,int r,int v,HVoxels s) {
		for(int k=ccz-r;k<=ccz+r;k++){
			for(int i=ccy-r;i<=ccy+r;i++){
				for(int j=ccx-r;j<=ccx+r;j++){
					if(HMath.mul(k-ccz)+HMath.mul(i-ccy)+HMath.mul(j-ccx)<=r*r){	setValue(s, j, i, k, v); }
				}
			}
		}
	}
	
	/**
	 * Inclusive box. Each a coordinate must not exceed the matching b coordinate, or that loop
	 * runs zero times and nothing is drawn.
	 */
	public static void drawFilledCube(int ax,int ay,int az,int bx,int by,int bz,int v,HVoxels s) {
		for(int k=az;k<=bz;k++){
			for(int i=ay;i<=by;i++){
				for(int j=ax;j<=bx;j++){
					setValue(s, j, i, k, v);
				}
			}
		}
	}
	
	/**
	 * Writes outside the grid are dropped silently.
	 */
	public static void setValue(HVoxels s,int i,int j,int k,int v){
		if(s.checkIndex(i, j, k)){ s.setValue(i, j, k, v); }
	}
	public static void setValue(HPixels s,int i,int j,int v){
		if(s.checkIndex(i, j)){ s.setValue(i, j, v); }
	}
}
