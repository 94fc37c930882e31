/*
 * Writes the pixel buffer as PostScript in one of two layouts; reading is not supported.
 * writeVoxels emits a minimal picture sized one point per pixel and always writes one grey byte
 * per pixel, turning colour into luminance. _writeVoxels emits an EPSF-2.0 header with the
 * physical width taken from setHorizontalSize, keeps colour through colorimage, and records the
 * dimensions under the %%Dimension tag. Both writers share the depth rule, the inverse flag and
 * the wrapping of pixels per line, so size, creator and inversion must be set before writing.
 */
package hpkg.fund.eps;

import hpkg.fund.pixels.HMemoryPixelBufferm;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public  class HEps extends HMemoryPixelBufferm{
	public HEps(){
		super();
	}
	public HEps(int xsize, int ysize, HConstVoxels.Depth depth)
			throws HVoxelMakingFailureException{
		super(xsize, ysize, depth);
	}
	
	private static final String DIM_TAG = "%%Dimension:";
	//%%Dimension: Width Height Depth
	
	private static final int CHARNUM_PER_LINE = 20;
	
	public int _writeVoxels(OutputStream out) throws IOException{
		int xsize = xsize(), ysize = ysize();
		int depth;
		// Depth 8 covers both 8-bit and 16-bit buffers; 32-bit buffers become 24-bit RGB written
		// as three 8-bit components.
		if(depth() == HConstVoxels.Depth.BP8 || depth() == HConstVoxels.Depth.BP16)
			depth = 8;
		else if(depth() == HConstVoxels.Depth.BP32)
			depth = 24;
		else
			throw new IOException("Invalid Depth : " + depth());
		// millimetres to points
		double hsize = this.hsize * 2.8346;
		// Height keeps the pixel aspect ratio: the default 76.2 mm gives 216.0 pt wide, so a
		// 640x480 buffer gets 162.0 pt tall.
		double vsize = hsize * ((double) ysize / xsize);
		PrintWriter w = new PrintWriter(out);
		w.println("%!PS-Adobe-2.0 EPSF-2.0");
		w.println("%%Creator: " + creator);
		w.println("%%Pages: 1");
		w.println("%%BoundingBox: 0.000 0.000 " + hsize + ' ' + vsize);
		w.println("%%EndComments");
		w.println("%%EndProlog");
		w.println("%%Page 1 1");
		w.println(DIM_TAG + ' ' + xsize + ' ' + ysize + ' ' + depth);
		w.println("0.0 0.0 translate");
		w.println("/picstr 2 string def");
		w.println(hsize + " " + vsize + " scale");
		// The matrix [w 0 0 -h 0 h] puts image row 0 at the top of the unit square, which the
		// preceding scale stretches to hsize by vsize points.
		w.println(xsize + " " + ysize + " " + (depth == 24 ? 8 : depth) + " [" +
				xsize + " 0 0 " + (-ysize) + " 0 " + ysize + "] { currentfile picstr readhexstring pop }");
		w.println(depth == 24 ? "false 3 colorimage" : "image");
		for(int k = 0, j = 0; j < ysize; j++)
			for(int i = 0; i < xsize; i++, k++){
				int v = getValue(i, j);
				if(depth == 8)
					printhex8(v, w);
				else if(depth == 24)
					printhex32(v, w);
				// The counter k counts pixels, not characters, so each line holds 20 pixels: 40
				// hex digits at depth 8 and 120 at depth 24.
				if(0 == (k + 1) % CHARNUM_PER_LINE)
					w.println();
			}
		// Ends the last partial line; when the pixel count is a multiple of 20, the loop has
		// already ended it.
		if(0 != ((xsize * ysize) % CHARNUM_PER_LINE))
			w.println();
		w.println("showpage");
		w.flush();
		// Returns 1 on every successful path; the stream is flushed but left open.
		return 1;
	}

	/**
	 * Only the low 8 bits of v are printed, as two hex digits; inversion flips them first, so 0x30
	 * becomes 0xcf.
	 */
	private void printhex8(int v, PrintWriter w){
		if(inverseMode)
			v ^= 0xff;
		w.print(Integer.toHexString((v >> 4) & 0x0f) +
				Integer.toHexString(v & 0x0f));		
	}
	
	private void printhex32(int v, PrintWriter w){
		// Prints red, green and blue as one byte each, so v becomes six hex digits.
		printhex8(HVoxelMacro.int2red(v), w);
		printhex8(HVoxelMacro.int2green(v), w);
		printhex8(HVoxelMacro.int2blue(v), w);
	}
	
	@Override
	public int writeVoxels(OutputStream out) throws java.io.IOException{
		int	i, j, k, val, r, g, b;

		int xsize = xsize(), ysize = ysize();
		int depth;
		if(depth() == HConstVoxels.Depth.BP8 || depth() == HConstVoxels.Depth.BP16)
			depth = 8;
		else if(depth() == HConstVoxels.Depth.BP32)
			depth = 24;
		else
			throw new IOException("Invalid Depth : " + depth());

		PrintWriter w = new PrintWriter(out);
		// The bounding box is in pixels, so each pixel is drawn as one point square.
		w.println("%!\n%%BoundingBox: 0 0 " + xsize + " " + ysize);
		w.print("1 dict begin gsave");
		// The string holds one row of xsize bytes, since every pixel is written as a single grey
		// byte.
		w.println(
				"/str " + (depth == 24 ? xsize: (xsize * depth / 8)) + " string def");
		w.println(
				xsize + " " + ysize + " scale");
		w.println(
				+ xsize + " " + ysize + " " + (depth == 24 ? 8: depth) );
		w.println(
				"[" + xsize + " 0 0 " + (-ysize) + " 0 " + ysize + ']');
		w.println("{ currentfile str readhexstring pop } image");
		for(k = 0, j = 0; j < ysize; j++)
			for(i = 0; i < xsize; i++, k++){
				val = getValue(i, j);
				r = HVoxelMacro.int2red(val); g = HVoxelMacro.int2green(val); b = HVoxelMacro.int2blue(val);
				// At depth 8 the red component is used as the grey level.
				val = r;
				if(24 == depth){
					// Integer luminance with weights 0.299, 0.587 and 0.114: pure red (255,0,0)
					// gives 76245/1000 = 76, which is written as 4c.
					val = (r * 299 + g * 587 + b * 114) / 1000;
				}
				if(inverseMode)
					val ^= 0xff;
				w.format("%02x", val);
				if(0 == (k + 1) % CHARNUM_PER_LINE)
					w.println();
			}
		if(0 != k % CHARNUM_PER_LINE)
			w.println();
		w.println("\ngrestore\nend");
		w.flush();
		return 1;
	}
	
	/**
	 * Printed width in millimetres, used only by _writeVoxels; 76.2 mm is three inches.
	 */
	private double hsize = 76.2;
	
	public void setHorizontalSize(double hsize){
		this.hsize = hsize;
	}
	
	private boolean inverseMode = false;

	/**
	 * Toggles the flag, so two calls cancel out; the flag affects every later write.
	 */
	public void inverse(){
		if(inverseMode)
			inverseMode = false;
		else
			inverseMode = true;
	}
	
	private String creator = null;
	
	public void setCreator(String creator){
		this.creator = creator;
	}

	@Override
	public int readVoxels(InputStream ins)
			throws java.io.IOException, HVoxelMakingFailureException{
		// Only writing is supported, so reading always throws.
		throw new UnsupportedOperationException();
	}
}
