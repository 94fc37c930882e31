package hpkg.fund.voxels;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** 
 *Implementations of HVoxelBuffer class with bit per pixel by 1 bit.
 *It uses small amount of memory capacity compared with HMemoryVoxelBuffer8. 
 *The read and write operations may be slow comparing with HMemoryVoxelBuffer8.
 */

public class HMemoryVoxelBuffer1 extends HMemoryVoxelBuffer8 {


	/*
	 * 	[0] 	[1]		[2]		[3]		[4]		[5]		[6]		[7]	
	 *	00000001 00000010 00000100 00001000 00010000 00100000 01000000 10000000
	 */
	public static final int[] MASK = {1,2,4,8,16,32,64,128};


	private int _xsize = 0;



	/** constructor */
	public HMemoryVoxelBuffer1() {
		super();
	}


	/**
	 *constructor: {@link #makeVoxels(int,int,int) makeVoxels()}
	 */
	public HMemoryVoxelBuffer1(
			int xsize,
			int ysize,
			int zsize) throws HVoxelMakingFailureException
	{
		makeVoxels(xsize,ysize,zsize);
	}


	/**
	 *constructor: {@link #makeVoxels(HConstVoxels) makeVoxels()}
	 */
	public HMemoryVoxelBuffer1(HConstVoxels voxels) throws HVoxelMakingFailureException {
		makeVoxels(voxels);
	}


	/**
	 *constructor: {@link #makeVoxels(HVoxelBuffer) makeVoxels()}
	 */
	public HMemoryVoxelBuffer1(HVoxelBuffer buffer) throws HVoxelMakingFailureException {
		makeVoxels(buffer);
	}


	/**
	 * Makes voxels.
	 * This method is implemented in super class,
	 * but must be overriden because the xsize() works.
	 *
	 * @exception HVoxelMakingFailureException
	 * 		 If some trouble happens.
	 */
	public void makeVoxels(int xsize,int ysize,int zsize) throws HVoxelMakingFailureException {

		// Each stored byte packs 8 voxels, so the parent holds ceil(xsize/8) bytes per row; e.g.
		// xsize 10 gives (10-1)/8+1 = 2 bytes. The real width is kept in _xsize because
		// super.xsize() returns the byte count.
		super.makeVoxels((xsize-1)/8+1,ysize,zsize);
		// Set after super.makeVoxels so a failure there leaves the previous width untouched.
		_xsize = xsize;
	}


	/**
	 * Makes voxels with bit per pixel. The bpp must be 1.
	 *
	 * @exception HVoxelMakingFailureException
	 * 		 If some trouble happens.
	 */
	public void makeVoxels(
				int xsize,
				int ysize,
				int zsize,
				HConstVoxels.Depth depth)
		throws HVoxelMakingFailureException
	{
		if(depth != HConstVoxels.Depth.BP1)
			throw new HVoxelMakingFailureException("bit per pixel is not 1");

		makeVoxels(xsize,ysize,zsize);
	}


	/**
	 * Makes voxels with voxels.
	 *
	 * @exception HVoxelMakingFailureException
	 * 		 If some trouble happens.
	 */
	public void makeVoxels(HConstVoxels voxels) throws HVoxelMakingFailureException {

		makeVoxels(voxels.xsize(),voxels.ysize(),voxels.zsize());
		// Sizing runs first so copyVoxels writes into a buffer of the source dimensions.
		HVoxelMacro.copyVoxels(voxels,this);
	}


	/**
	 * Makes voxels with HVoxelBuffer object.
	 *
	 * @exception HVoxelMakingFailureException
	 * 		 If some trouble happens.
	 */
	public void makeVoxels(HVoxelBuffer buffer) throws HVoxelMakingFailureException {

		makeVoxels((HConstVoxels)buffer);
	}



	/**
	 * Returns present value of the voxel on the argument point.
	 *
	 * @return Present value
	 */
	public int getValue(int x,int y,int z) {

		int idx = x/8;
		int shift = x%8;

		// The value is 0 or 1: voxel x=10 is bit 2 of byte 1.
		return (super.getValue(idx,y,z) & MASK[shift]) != 0 ? 1 : 0;
	}


	/**
	 * The same as getValue();
	 *
	 * @return Present value
	 */
	public int getUnsignedValue(int x,int y,int z) {

		return getValue(x,y,z);
	}


	/**
	 * Sets value of the voxel on the argument point.
	 */
	public void setValue(int x,int y,int z,int value) {

		int idx = x/8;
		int shift = x%8;

		// Read-modify-write of the shared byte, so the other seven voxels in it keep their values.
		int cur_val = super.getValue(idx,y,z);

		// Any nonzero value sets the bit; only 0 clears it.
		if(value != 0)
			cur_val |= MASK[shift];
		else
			cur_val &= (~MASK[shift]);

		// Only the low 8 bits are stored, since the parent holds bytes.
		super.setValue(idx,y,z,(0xff&cur_val));
	}


	/**
	 * Returns the number of voxels along the x axis.
	 *
	 * @return The number of voxels along the x axis.
	 */
	public int xsize() { return _xsize; }


	/**
	 * Returns the depth of image.
	 *
	 * @return BP1
	 * @see HConstVoxels
	 */
	public HConstVoxels.Depth depth() { 
		return HConstVoxels.Depth.BP1; 
	}


	/**
	 * Reads and sets buffer.
	 *
	 * @return 1 if success
	 * @exception java.io.IOException If some trouble happens.
	 */
	public int readBuffer(
				int xsize,
				int ysize,
				int zsize,
				HConstVoxels.Depth depth,
				InputStream istr)
			throws java.io.IOException, HVoxelMakingFailureException
	{
		makeVoxels(xsize,ysize,zsize);
		// The stream must actually be a DataInputStream, or the cast throws ClassCastException.
		DataInputStream data_in_str = (DataInputStream)istr;
		for(int k=0;k<zsize;k++) {
			for(int j=0;j<ysize;j++) {
				// super.xsize() is the packed byte count, so each row reads ceil(xsize/8) bytes,
				// not xsize.
				for(int i=0;i<super.xsize();i++) {

					super.setValue(i,j,k,data_in_str.readByte());
				}
			}
		}

		return 1;
	}


	/** 
	 * Writes buffer.
	 *
	 * @return 1 if success
	 * @exception java.io.IOException 
	 *  If an I/O error occurs.
	 */
	public int writeBuffer(OutputStream ostr) throws java.io.IOException {

		DataOutputStream data_out_str = (DataOutputStream)ostr;

		final int xsize = super.xsize();
		final int ysize = ysize();
		final int zsize = zsize();

		for(int k=0;k<zsize;k++) {
			for(int j=0;j<ysize;j++) {
				// Rows are written as packed bytes, matching the layout readBuffer expects.
				for(int i=0;i<xsize;i++) {

					data_out_str.writeByte(super.getValue(i,j,k));
				}
			}
		}

		return 1;
	}
}
