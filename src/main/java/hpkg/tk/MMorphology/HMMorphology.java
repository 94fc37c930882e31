/*
 * Grey-scale morphology on 2D pixel images, using a structuring element stored as an image whose
 * center is the origin. Dilation takes the max of source plus element over the neighbourhood, and
 * erosion takes the min of source minus element. Opening and closing chain these two through a
 * temporary buffer and use the point-mirrored element in the second pass, and top-hat subtracts
 * the opening from the source. Every operation writes only the inclusive rectangle x0..x1, y0..y1.
 */
package hpkg.tk.MMorphology;

import hpkg.fund.pixels.HConstPixels;
import hpkg.fund.pixels.HMemoryPixelBufferm;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.tk.Stdlib.HMath;

public final class HMMorphology {

	public enum FilterType{
		DISK,
		BALL
	};

	public static HPixels mmDilation(
			HConstPixels src, HPixels dst, HPixels ref,
			int x0, int x1,int y0,int y1){
		// A 5x5 element gives sx = sy = 2 and offsets -2..2 around center (2,2); with an even size
		// such as 4, the offset +2 falls outside the element and checkIndex skips it.
		int sx=ref.xsize()/2, sy=ref.ysize()/2;
		int x, y, xa, ya, v, tv;
		for(y=y0;y<=y1;y++){
			for(x=x0;x<=x1;x++){
				v=Integer.MIN_VALUE;
				for(ya=-sy;ya<=sy;ya++){
					for(xa=-sx;xa<=sx;xa++){
						// Neighbours outside the source are skipped, not padded; if none
						// qualifies, v stays Integer.MIN_VALUE and is written as is.
						if(ref.checkIndex(xa+sx, ya+sy)&&src.checkIndex(x+xa, y+ya)){
							tv=src.getValue(x+xa, y+ya)+ref.getValue(xa+sx, ya+sy);
							v=Math.max(v,tv);
						}
					}
				}
				// Results go only to dst, so passing the same image as src would feed
				// already-updated pixels into later neighbourhoods.
				dst.setValue(x, y, v);
			}
		}
		return dst;
	}

	public static HPixels mmErosion(
			HConstPixels src, HPixels dst, HPixels ref,
			int x0, int x1,int y0,int y1){
		int sx=ref.xsize()/2, sy=ref.ysize()/2;
		int x, y, xa, ya, v, tv;
		for(y=y0;y<=y1;y++){
			for(x=x0;x<=x1;x++){
				v=Integer.MAX_VALUE;
				for(ya=-sy;ya<=sy;ya++){
					for(xa=-sx;xa<=sx;xa++){
						if(ref.checkIndex(xa+sx, ya+sy)&&src.checkIndex(x+xa, y+ya)){
							// Like dilation but subtracting and taking the minimum, so v stays
							// Integer.MAX_VALUE when no neighbour qualifies.
							tv=src.getValue(x+xa, y+ya)-ref.getValue(xa+sx, ya+sy);
							v=Math.min(v,tv);
						}
					}
				}
				dst.setValue(x, y, v);
			}
		}
		return dst;
	}

	public static HPixels mmOpening(
			HConstPixels src, HPixels dst, HPixels ref,
			int x0, int x1,int y0,int y1)throws HVoxelMakingFailureException{
		// The erosion result goes into a fresh buffer of the source's size and depth, which leaves
		// src unchanged.
		HMemoryPixelBufferm t0=new HMemoryPixelBufferm(src.xsize(),src.ysize(),src.depth());
		HPixels rs;
		rs=mmErosion(src, t0, ref, x0, x1, y0, y1);
		// The second pass uses the reflected element, as in the standard definition of opening.
		rs=mmDilation(t0, dst, mmSymmetrizeFilter(ref), x0, x1, y0, y1);
		return rs;
	}

	public static HPixels mmClosing(
			HConstPixels src, HPixels dst, HPixels ref,
			int x0, int x1,int y0,int y1)throws HVoxelMakingFailureException{
		HMemoryPixelBufferm t0=new HMemoryPixelBufferm(src.xsize(),src.ysize(),src.depth());
		HPixels rs;
		rs=mmDilation(src, t0, ref, x0, x1, y0, y1);
		rs=mmErosion(t0, dst,mmSymmetrizeFilter(ref),x0,x1,y0,y1);
		return rs;
	}

	public static HPixels mmTophat(
			HConstPixels src, HPixels dst, HPixels ref,
			int x0, int x1,int y0,int y1)throws HVoxelMakingFailureException{
		int xs=src.xsize(),ys=src.ysize();
		int x, y;
		HMemoryPixelBufferm t0=new HMemoryPixelBufferm(xs, ys, src.depth());
		HPixels rs;
		rs=mmOpening(src, t0, ref, x0,x1,y0,y1);
		for(x=x0;x<=x1;x++)
			for(y=y0;y<=y1;y++)
				dst.setValue(x, y, src.getValue(x, y)-rs.getValue(x, y));
		return dst;
	}

	public static HPixels mmMakeFilter(FilterType fname,HConstVoxels.Depth dp, int[] pars)throws HMMorphologyException, HVoxelMakingFailureException{
		if(fname==FilterType.DISK){
			// pars[0] is the side length ds, so an empty array throws
			// ArrayIndexOutOfBoundsException; ds = 5 gives rs = 2 and center (2,2).
			int ds=pars[0];
			int rs=ds/2;
			HPixels ft=new HMemoryPixelBufferm(ds, ds, dp);
			int x,y;
			for(x=0;x<ds;x++){
				for(y=0;y<ds;y++){
					if(HMath.mul(x-ds/2)+HMath.mul(y-ds/2)<=HMath.mul(rs)){
						ft.setValue(x, y, 0);
					}else{
						// Cells outside the radius get the pixel type's minimum, so dilation adds
						// a very low value there.
						ft.setValue(x, y, ft.minLimitValue());
					}
				}
			}
			return ft;
		}else if(fname==FilterType.BALL){
			int ds=pars[0];
			int rs=ds/2;
			HPixels ft=new HMemoryPixelBufferm(ds, ds, dp);
			int x,y;
			double dt;
			for(x=0;x<ds;x++){
				for(y=0;y<ds;y++){
					dt=HMath.mul(x-ds/2)+HMath.mul(y-ds/2);
					if(dt<=HMath.mul(rs)){
						// Inside cells get the rounded square root of HMath.mul(rs) minus dt as
						// the element height.
						ft.setValue(x, y, (int)Math.round(Math.sqrt(HMath.mul(rs)-dt)));
					}else{
						ft.setValue(x, y, ft.minLimitValue());
					}
				}
			}
			return ft;
		}else throw new HMMorphologyException("Unknown Filter Name");
	}

	// point-mirrors the structuring element through its center
	public static HPixels mmSymmetrizeFilter(HConstPixels imgsrc)throws HVoxelMakingFailureException{
		HMemoryPixelBufferm imgdst;
		int xs=imgsrc.xsize();
		int ys=imgsrc.ysize();
		imgdst=new HMemoryPixelBufferm(xs,ys,imgsrc.depth());
		int x,y;
		for(x=0;x<xs;x++){
			for(y=0;y<ys;y++){
				// Pixel (x,y) moves to (xs-1-x, ys-1-y); in a 5x5 element (0,1) goes to (4,3), and
				// the center (2,2) stays put.
				imgdst.setValue(xs-x-1, ys-y-1, imgsrc.getValue(x, y));
			}
		}
		return imgdst;
	}

};
