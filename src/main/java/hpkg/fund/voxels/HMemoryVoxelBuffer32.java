package hpkg.fund.voxels;

import hpkg.fund.debug.HExceptionWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Implementations of HVoxelBuffer class with bit per pixel by 32bits int */

public class HMemoryVoxelBuffer32 extends HAbstVoxels implements HMemoryVoxelBuffer {


	private int[][][] _buff  = null;


	// Internal methods


	private final void makeLocal(
			int xsize,
			int ysize,
			int zsize) 
		throws HVoxelMakingFailureException
	{
		// With any size zero or negative nothing is allocated and the old _buff is kept, so
		// isAvailable() may still report earlier data.
		if (xsize<=0 || ysize<=0 || zsize<=0) return;
	
	 	// Layout is [z][y][x]: z outermost, x the innermost contiguous row.
	 	_buff = new int[zsize][][];
	
		for(int k=0;k<zsize;k++) {
	
		 	_buff[k] = new int[ysize][];

			for(int j=0;j<ysize;j++)
		 		_buff[k][j] = new int[xsize];
		}
	}


	private final void makeLocal(HConstVoxels voxels) throws HVoxelMakingFailureException {

		final int xsize = voxels.xsize();
		final int ysize = voxels.ysize();
		final int zsize = voxels.zsize();

		makeLocal(xsize,ysize,zsize);

		for(int k=0;k<zsize;k++) {
 			for(int j=0;j<ysize;j++) {
 				for(int i=0;i<xsize;i++) {
 			
					// Values are copied as ints with no narrowing, so every source value fits.
					setValue(i,j,k,voxels.getValue(i,j,k));
				}
			}
		}
	}


	private final void makeLocal(int[][][] intervoxels) {

		// The array is adopted, not copied; later changes through either reference show in both.
		_buff = intervoxels;
	}


	// Public methods


	/** constructor */
	public HMemoryVoxelBuffer32() { super(); }


	/**
	 * constructor: {@link #makeVoxels(int,int,int) makeVoxels()}
	 */
	public HMemoryVoxelBuffer32(int xsize,int ysize,int zsize) throws HVoxelMakingFailureException {

		makeLocal(xsize,ysize,zsize);
	}


	/**
	 * constructor: {@link #makeVoxels(HConstVoxels) makeVoxels()}
	 */
	public HMemoryVoxelBuffer32(HConstVoxels voxels) throws HVoxelMakingFailureException {

		makeLocal(voxels);
	}


	/**
	 * constructor: {@link #makeVoxels(HVoxelBuffer) makeVoxels()}
	 */
	public HMemoryVoxelBuffer32(HVoxelBuffer buffer) throws HVoxelMakingFailureException {

		makeLocal(buffer);
	}


	/** constructor */
	public HMemoryVoxelBuffer32(int[][][] intvoxels) { makeLocal(intvoxels); }

	
	/**
	 * Makes 0 filled voxels.
	 *
	 * @exception HVoxelMakingFailureException If some trouble happens.
	 * @deprecated
	 */
	public void mkVoxels(
					int xsize,
					int ysize,
					int zsize) 
		throws HVoxelMakingFailureException 
	{
		makeLocal(xsize,ysize,zsize);
	}



	/**
	 * Makes 0 filled voxels. BPP must be 32.
	 *
	 * @exception HVoxelMakingFailureException If some trouble happens.
	 * @deprecated
	 */
	public void mkVoxels(
					int xsize,
					int ysize,
					int zsize,
					Depth depth) 
		throws HVoxelMakingFailureException
	{
		if(depth != Depth.BP32)
			throw new HVoxelMakingFailureException("bit per pixel is not 32");

		makeLocal(xsize,ysize,zsize);
	}


	
	/**
	 * Makes voxels by copying argument voxels.
	 *
	 * @exception HVoxelMakingFailureException If some trouble happens.
	 * @deprecated
	 */
	public void mkVoxels(HConstVoxels voxels) throws HVoxelMakingFailureException {

		if(voxels.depth() != Depth.BP32)
			throw new HVoxelMakingFailureException("bit per pixel is not 32");

		makeLocal(voxels);
	}


	
	/**
	 * Makes voxels by copying the argument voxels.
	 *
	 * @exception HVoxelMakingFailureException If some trouble happens.
	 * @deprecated
	 */
	public void mkVoxels(HVoxelBuffer buffer) throws HVoxelMakingFailureException {

		if(buffer.depth() != Depth.BP32)
			throw new HVoxelMakingFailureException("bit per pixel is not 32");

		makeLocal(buffer);
	}



	/**
	 * Makes 0 filled voxels
	 *
	 * @exception HVoxelMakingFailureException If some trouble happens.
	 */
	public void makeVoxels(
					int xsize,
					int ysize,
					int zsize) 
		throws HVoxelMakingFailureException 
	{
		makeLocal(xsize,ysize,zsize);
	}



	/**
	 * Makes 0 filled voxels. Bpp must be 32.
	 *
	 * @exception HVoxelMakingFailureException If some trouble happens.
	 */
	public void makeVoxels(
					int xsize,
					int ysize,
					int zsize,
					Depth depth) 
		throws HVoxelMakingFailureException
	{
		if(depth != Depth.BP32)
			throw new HVoxelMakingFailureException("bit per pixel is not 32");

		makeLocal(xsize,ysize,zsize);
	}


	
	/**
	 * Makes voxels by copying argument voxels.
	 *
	 * @exception HVoxelMakingFailureException If some trouble happens.
	 */
	public void makeVoxels(HConstVoxels voxels) throws HVoxelMakingFailureException {

		if(voxels.depth() != Depth.BP32)
			throw new HVoxelMakingFailureException("bit per pixel is not 32");

		makeLocal(voxels);
	}


	
	/**
	 * Makes voxels by copying the argument voxels.
	 *
	 * @exception HVoxelMakingFailureException If some trouble happens.
	 */
	public void makeVoxels(HVoxelBuffer buffer) throws HVoxelMakingFailureException {

		if(buffer.depth() != Depth.BP32)
			throw new HVoxelMakingFailureException("bit per pixel is not 32");

		makeLocal(buffer);
	}


	/** Returns false if no data */
	public boolean isAvailable() { return _buff != null; }



	/**
	 * Returns present value of the voxel on the argument point
	 *
	 * @return Present value
	 */
	public int getValue(int x,int y,int z) { return _buff[z][y][x]; }



	/**
	 * Returns present value of the voxel on the argument point. (unsigned)
	 *
	 * @return Present value
	 */
	public int getUnsignedValue(int x,int y,int z) {

		// Maps the signed int to its unsigned reading, so negative stored values read as large
		// positives.
		return HVoxelMacro.unsignedIntValue(_buff[z][y][x]);
	}


	/** Sets value of the voxel on the argument point. */
	public void setValue(int x,int y,int z, int val) { _buff[z][y][x] = val; }


	/**
	 * Returns the buffer itself.
	 *
	 * @see HVoxelBuffer
	 */
	public Object getBuffer() { return _buff; }


	/** Returns x size of the voxels */
	public int xsize() { return _buff[0][0].length; }


	/** Returns y size of the voxels */
	public int ysize() { return _buff[0].length; }



	/** Returns z size of the voxels */
	public int zsize() { return _buff.length; }


	/**
	 * Returns the depth of image.
	 *
	 * @see HImage
	 */
	public Depth depth() { return Depth.BP32; }


	/**
	 * Changes depth. (not implemented)
	 *
	 * @exception HCannotChgDepthException 
	 */
	public void chgDepth(Depth depth) throws HCannotChgDepthException {

		throw new HCannotChgDepthException();
	}
	

	/**
	 * Clones itself. No check process are used.
	 *
	 * @exception CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {

		HMemoryVoxelBuffer32 ret = null;

		// super.clone() copies the _buff reference; makeLocal below gives the clone its own arrays
		// so the two do not share voxels.
		ret = (HMemoryVoxelBuffer32)super.clone();

		final int xsize = xsize();
		final int ysize = ysize();
		final int zsize = zsize();

		try {
			ret.makeLocal(xsize,ysize,zsize);
			
			for(int k=0;k<zsize;k++)
				for(int j=0;j<ysize;j++)
					for(int i=0;i<xsize;i++)
						ret.setValue(i,j,k,this.getValue(i,j,k));
		}

		catch(HVoxelMakingFailureException e){ throw new HExceptionWrapper(e); } 

		return ret;
	}


	/** 
	 * Writes voxels. (not implemented)
	 *
	 * @exception IOException Always.
	 */
	public int writeVoxels(OutputStream ostr) throws java.io.IOException {

		throw new java.io.IOException("not implemented");
	}


	/** 
	 * Reads and sets buffer. DataInputStream#readInt is used.
	 *
	 * @exception IOException If some trouble happens.
	 */
	public int readBuffer(
					int xsize,
					int ysize,
					int zsize,
					HConstVoxels.Depth depth,
					InputStream istr) 
		throws java.io.IOException, HVoxelMakingFailureException
	{
		makeLocal(xsize,ysize,zsize);

		// Requires a real DataInputStream; each voxel is four bytes read big-endian, z then y then
		// x.
		DataInputStream data_in_str = (DataInputStream)istr;

	 	for(int k=0;k<zsize;k++)
			for(int j=0;j<ysize;j++)
				for(int i=0;i<xsize;i++)

					_buff[k][j][i] = data_in_str.readInt();

		return 1;
	}


	/**
	 * Writes buffer. DataOutputSream#writeInt is used.
	 *
	 * @exception IOException
	 */
	public int writeBuffer(OutputStream ostr) throws java.io.IOException {

		// The stream must be a DataOutputStream; output order matches readBuffer so the two
		// round-trip.
		DataOutputStream data_out_str = (DataOutputStream)ostr;

		final int xsize = xsize();
		final int ysize = ysize();
		final int zsize = zsize();

	 	for(int k=0;k<zsize;k++)
			for(int j=0;j<ysize;j++)
				for(int i=0;i<xsize;i++)

					data_out_str.writeInt(_buff[k][j][i]);

		return 1;
	}


	/**
	 * Cleans memory.
	 */
	public void clear() {

 		// zsize() is re-read each pass while _buff is still set; _buff itself is nulled only after
 		// the loop.
 		for(int k=0;k<zsize();k++) {

			for(int j=0;j<_buff[k].length;j++) {
				_buff[k][j] = null;
			}

			_buff[k] = null;
		}

		_buff = null;
	}


	/**
	 * Changes byte order. 
	 */
	public void chgByteOrder() {

		final int xsize = xsize();
		final int ysize = ysize();
		final int zsize = zsize();

		for(int k=0;k<zsize;k++)
 			for(int j=0;j<ysize;j++)
 				for(int i=0;i<xsize;i++) 
 			
					setValue(i,j,k,HVoxelMacro.chgByteOrder(getValue(i,j,k)));
	}
}
