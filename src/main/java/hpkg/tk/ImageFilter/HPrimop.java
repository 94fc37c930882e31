/*
 * Applies one arithmetic or bitwise operation voxel by voxel, writing the combination of a second
 * image into the first in place. string2mode turns an operation name into one of the mode
 * constants, and primop switches on that constant. The image primop returns is the same object it
 * was given and changed.
 */
package hpkg.tk.ImageFilter;

import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxels;

public final class HPrimop {
	public static final int MODE_NULL=0;
	public static final int MODE_ADD=MODE_NULL+1;
	public static final int MODE_SUB=MODE_NULL+2;
	public static final int MODE_MUL=MODE_NULL+3;
	public static final int MODE_DIV=MODE_NULL+4;
	public static final int MODE_SURPLUS=MODE_NULL+5;
	public static final int MODE_AND=MODE_NULL+6;
	public static final int MODE_OR=MODE_NULL+7;

	public static int string2mode(String s){
		// Names match case-insensitively by prefix, so "Subtract" gives MODE_SUB, but "and" and
		// "or" must match whole; the checks run in order.
		if(s.matches("(?i)add.*")) {return MODE_ADD;}
		else if(s.matches("(?i)sub.*")) {return MODE_SUB;}
		else if(s.matches("(?i)mul.*")) {return MODE_MUL;}
		else if(s.matches("(?i)div.*")) {return MODE_DIV;}
		else if(s.matches("(?i)sur.*")) {return MODE_SURPLUS;}
		else if(s.matches("(?i)and")) {return MODE_AND;}
		else if(s.matches("(?i)or")) {return MODE_OR;}
		// Unknown names give MODE_NULL, which matches no case in primop, so nothing changes.
		return MODE_NULL;
	}

	/**
	 * Binary operation on one image to another image.
	 */
	public static final HVoxels primop(int mode, HVoxels img, HConstVoxels imask){
		int x,y,z,lx=0,ly=0,lz=0;
		// Only the overlap of the two images is processed: a 10x10x10 image with a 5x20x10 mask
		// updates x 0..4 only, and voxels outside the overlap keep their values.
		lx=Math.min(img.xsize(), imask.xsize());
		ly=Math.min(img.ysize(), imask.ysize());
		lz=Math.min(img.zsize(), imask.zsize());
		switch(mode){
		case MODE_ADD:
			for(z=0;z<lz;z++)
				for(y=0;y<ly;y++)
					for(x=0;x<lx;x++)
						img.setValue(x, y, z, img.getValue(x, y, z)+imask.getValue(x, y, z));
			break;
		case MODE_SUB:
			for(z=0;z<lz;z++)
				for(y=0;y<ly;y++)
					for(x=0;x<lx;x++)
						img.setValue(x, y, z, img.getValue(x, y, z)-imask.getValue(x, y, z));
			break;
		case MODE_MUL:
			for(z=0;z<lz;z++)
				for(y=0;y<ly;y++)
					for(x=0;x<lx;x++)
						img.setValue(x, y, z, img.getValue(x, y, z)*imask.getValue(x, y, z));
			break;
		case MODE_DIV:
			for(z=0;z<lz;z++)
				for(y=0;y<ly;y++)
					for(x=0;x<lx;x++)
						img.setValue(x, y, z, (int)(Math.rint((double)img.getValue(x, y, z)/imask.getValue(x, y, z))));
			break;
		case MODE_SURPLUS:
			for(z=0;z<lz;z++)
				for(y=0;y<ly;y++)
					for(x=0;x<lx;x++)
						img.setValue(x, y, z, img.getValue(x, y, z)%imask.getValue(x, y, z));
			break;
		case MODE_AND:
			for(z=0;z<lz;z++)
				for(y=0;y<ly;y++)
					for(x=0;x<lx;x++)
						img.setValue(x, y, z, img.getValue(x, y, z)&imask.getValue(x, y, z));
			break;
		case MODE_OR:
			for(z=0;z<lz;z++)
				for(y=0;y<ly;y++)
					for(x=0;x<lx;x++)
						img.setValue(x, y, z, img.getValue(x, y, z)|imask.getValue(x, y, z));
			break;
		}
		return img;
	}

};
