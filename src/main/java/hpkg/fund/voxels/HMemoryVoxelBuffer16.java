package hpkg.fund.voxels;

import hpkg.fund.debug.HExceptionWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Implementations of HVoxelBuffer class with bit per pixel by 16 short */


public class HMemoryVoxelBuffer16 extends HAbstVoxels implements HMemoryVoxelBuffer {


	private short[][][] _buff  = null;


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
	 	_buff = new short[zsize][][];
	
		for(int k=0;k<zsize;k++) {
	
		 	_buff[k] = new short[ysize][];

			for(int j=0;j<ysize;j++)
		 		_buff[k][j] = new short[xsize];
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
 			
					// setValue narrows each value to short, so source values outside the short
					// range lose their high bits.
					setValue(i,j,k,voxels.getValue(i,j,k));
				}
			}
		}
	}


	private final void makeLocal(short[][][] intervoxels) {

		// The array is adopted, not copied; later changes through either reference show in both.
		_buff = intervoxels;
	}


	// Public methods


	/**
	 * Constructs HMemoryVoxelBuffer16 
	 */
	public HMemoryVoxelBuffer16() { super(); }


	/**
	 * Makes 0 filled voxels 
	 *
	 * @exception HVoxelMakingFailureException 
	 */
	public HMemoryVoxelBuffer16(int xsize,int ysize,int zsize) throws HVoxelMakingFailureException {

		makeLocal(xsize,ysize,zsize);
	}


	/**
	 * Makes voxels by copying the argument voxels
	 *
	 * @exception HVoxelMakingFailureException 
	 */
	public HMemoryVoxelBuffer16(HConstVoxels voxels) throws HVoxelMakingFailureException {

		makeLocal(voxels);
	}


	/**
	 * Makes voxels by copying the argument voxels
	 *
	 * @exception HVoxelMakingFailureException 
	 */
	public HMemoryVoxelBuffer16(HVoxelBuffer buffer) throws HVoxelMakingFailureException {

		makeLocal(buffer);
	}


	/** constructs with the argument buffer */
	public HMemoryVoxelBuffer16(short[][][] shortvoxels) { makeLocal(shortvoxels); }

	
	/**
	 * Makes 0 filled voxels 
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
	 * Makes 0 filled voxels.
	 * The bpp must be 16.
	 *
	 * @exception HVoxelMakingFailureException 
	 * @deprecated
	 */
	public void mkVoxels(
					int xsize,
					int ysize,
					int zsize,
					Depth depth) 
		throws HVoxelMakingFailureException
	{
		if(depth != Depth.BP16)
			throw new HVoxelMakingFailureException("bit per pixel is not 16");

		makeLocal(xsize,ysize,zsize);
	}


	
	/**
	 * Makes voxels by copying the argument voxels
	 *
	 * @deprecated
	 */
	public void mkVoxels(HConstVoxels voxels) throws HVoxelMakingFailureException {

		if(voxels.depth() != Depth.BP16)
			throw new HVoxelMakingFailureException("bit per pixel is not 16");

		makeLocal(voxels);
	}


	
	/**
	 * Makes voxels by copying the argument voxels
	 *
	 * @deprecated
	 */
	public void mkVoxels(HVoxelBuffer buffer) throws HVoxelMakingFailureException {

		if(buffer.depth() != Depth.BP16)
			throw new HVoxelMakingFailureException("bit per pixel is not 16");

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
	 * Makes 0 filled voxels with bpp 16.
	 *
	 * @exception HVoxelMakingFailureException 
	 */
	public void makeVoxels(
					int xsize,
					int ysize,
					int zsize,
					Depth depth) 
		throws HVoxelMakingFailureException
	{
		if(depth != Depth.BP16)
			throw new HVoxelMakingFailureException("bit per pixel is not 16");

		makeLocal(xsize,ysize,zsize);
	}


	
	/**
	 * Makes voxels by copying argument voxels.
	 * The bpp of parent must be 16.
	 *
	 * @exception HVoxelMakingFailureException 
	 */
	public void makeVoxels(HConstVoxels voxels) throws HVoxelMakingFailureException {

		if(voxels.depth() != Depth.BP16)
			throw new HVoxelMakingFailureException("bit per pixel is not 16");

		makeLocal(voxels);
	}


	
	/**
	 * Makes voxels by copying argument voxels.
	 * The bpp of parent must be 16.
	 *
	 * @exception HVoxelMakingFailureException 
	 */
	public void makeVoxels(HVoxelBuffer buffer) throws HVoxelMakingFailureException {

		if(buffer.depth() != Depth.BP16)
			throw new HVoxelMakingFailureException("bit per pixel is not 16");

		makeLocal(buffer);
	}



	/** 
	 * Returns if this voxels has meaningful data 
	 *
	 * @return if true then has meaningful data
	 */
	public boolean isAvailable() { return _buff != null; }



	/**
	 * returns value of the voxel on the argument point 
	 *
	 * @return present value
	 */
	public int getValue(int x,int y,int z) { return _buff[z][y][x]; }


	/**
	 * returns value of the voxel on the argument point ( unsigned )
	 *
	 * @return present value
	 */
	public int getUnsignedValue(int x,int y,int z) {

		// Raw values are signed shorts; this maps them into 0..65535, e.g. stored -1 returns
		// 65535.
		return HVoxelMacro.unsignedShortValue(_buff[z][y][x]);
	}


	/** sets value of the voxel on the argument point */
	public void setValue(int x,int y,int z, int val) { _buff[z][y][x] = (short)val; }


	/**
	 * returns the buffer array 
	 *
	 * @see HVoxelBuffer
	 */
	public Object getBuffer() { return _buff; }


	/** returns x size of the voxels */
	public int xsize() { return _buff[0][0].length; }


	/** returns y size of the voxels */
	public int ysize() { return _buff[0].length; }


	/** returns z size of the voxels */
	public int zsize() { return _buff.length; }


	/**
	 * returns the depth of image 
	 *
	 * @see HImage
	 */
	public Depth depth() { return Depth.BP16; }


	/** 
	 * changes depth ( not implemented ) 
	 *
	 * @exception HCannotChgDepthException 
	 */
	public void chgDepth(int depth) throws HCannotChgDepthException {

		throw new HCannotChgDepthException();
	}
	

	/**
	 * Clones itself
	 *
	 * @exception CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {

		HMemoryVoxelBuffer16 ret = null;

		// super.clone() copies the _buff reference; makeLocal below gives the clone its own arrays
		// so the two do not share voxels.
		ret = (HMemoryVoxelBuffer16)super.clone();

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
	 * Writes voxels ( not implemented ).
	 *
	 * @exception IOException Always.
	 */
	public int writeVoxels(OutputStream ostr) throws java.io.IOException {

		throw new java.io.IOException("not implemented");
	}


	/**
	 * Reads and sets buffer. DataInputStream#readShort is used.
	 *
	 * @exception IOException 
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

		// Requires a real DataInputStream; values are read big-endian, z then y then x.
		DataInputStream data_in_str = (DataInputStream)istr;

	 	for(int k=0;k<zsize;k++)
			for(int j=0;j<ysize;j++)
				for(int i=0;i<xsize;i++)

					_buff[k][j][i] = data_in_str.readShort();

		return 1;
	}


	/** 
	 * Writes buffer. DataOutputSream.writeShort is used.
	 *
	 * @exception IOException
	 */
	public int writeBuffer(OutputStream ostr) throws java.io.IOException {

		DataOutputStream data_out_str = (DataOutputStream)ostr;

		final int xsize = xsize();
		final int ysize = ysize();
		final int zsize = zsize();

	 	for(int k=0;k<zsize;k++)
			for(int j=0;j<ysize;j++)
				for(int i=0;i<xsize;i++)

					data_out_str.writeShort(_buff[k][j][i]);

		return 1;
	}


	/**
	 * Deletes memory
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
 			
					setValue(i,j,k,HVoxelMacro.chgByteOrder((short)getValue(i,j,k)));
	}
}
