/*
 * Holds a 3-D grid of 32-bit voxels in memory as one flat int array per z plane, with each voxel
 * at index y*xsize+x of its plane. Every make path ends in the private makeLocal, which sets the
 * sizes and allocates zero-filled planes, and may then copy a source voxel by voxel through
 * setValue. The public makeVoxels variants first reject any depth other than BP32. getValue and
 * setValue need a prior make or readBuffer call, since the planes start null. readBuffer and
 * writeBuffer move raw big-endian ints in z, y, x order, so one buffer's output reloads into
 * another of the same sizes.
 */
package hpkg.fund.voxels;

import hpkg.fund.debug.HExceptionWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HZPlaneMemoryVoxelBuffer32 extends HAbstVoxels
	implements HZPlaneMemoryVoxelBuffer {

	/**
	 * _xsize is also the row stride inside each plane.
	 */
	private int _xsize, _ysize, _zsize;
	/**
	 * Indexed [z][y*_xsize+x]. It stays null until a make or readBuffer call, and isAvailable
	 * reports that.
	 */
	private int _buff[][]=null;

	/**
	 * Replaces any earlier planes, so prior contents are dropped. x*y must fit in an int. Example:
	 * x=4, y=3, z=2 gives two planes of 12 ints each.
	 */
	private final void makeLocal(int x,int y,int z)
		throws HVoxelMakingFailureException {

		_xsize=x; _ysize=y; _zsize=z;
		_buff=new int[z][];
		for(int i=0;i<z;i++) {
			_buff[i]=new int[x*y];
		}
	}

	private final void makeLocal(HConstVoxels vf)
		throws HVoxelMakingFailureException {

		int xsize=vf.xsize();
		int ysize=vf.ysize();
		int zsize=vf.zsize();
		// Allocates first, so that setValue below indexes with the source's x size.
		makeLocal(xsize,ysize,zsize);
		for(int x=0;x<xsize;x++) {
			for(int y=0;y<ysize;y++) {
				for(int z=0;z<zsize;z++) {
					setValue(x,y,z,vf.getValue(x,y,z));
				}
			}
		}
	}

	public HZPlaneMemoryVoxelBuffer32() {
	}

	public
	HZPlaneMemoryVoxelBuffer32(int x,int y,int z)
		throws HVoxelMakingFailureException {

		makeLocal(x,y,z);
	}

	/**
	 * The constructors copy without a depth check, while makeVoxels throws on non-BP32 sources.
	 */
	public
	HZPlaneMemoryVoxelBuffer32(HConstVoxels vf)
		throws HVoxelMakingFailureException {

		makeLocal(vf);
	}

	public
	HZPlaneMemoryVoxelBuffer32(HVoxelBuffer vf)
		throws HVoxelMakingFailureException {

		makeLocal(vf);
	}

	/** @deprecated
	 * replaced by {@link #makeVoxels(int,int,int)} */
	@Deprecated public void mkVoxels(int x,int y,int z)
		throws HVoxelMakingFailureException {

		makeLocal(x,y,z);
	}

	/** @deprecated
	 * replaced by {@link #makeVoxels(int,int,int,HConstVoxels.Depth)} */
	@Deprecated public void mkVoxels(int x,int y,int z,HConstVoxels.Depth depth)
		throws HVoxelMakingFailureException {

		if (depth != HConstVoxels.Depth.BP32) {
			throw new HVoxelMakingFailureException(
				"bit per pixel is not 32"
			);
		}
		makeLocal(x,y,z);
	}

	/** @deprecated
	 * replaced by {@link #makeVoxels(HConstVoxels)} */
	@Deprecated public void mkVoxels(HConstVoxels vf)
		throws HVoxelMakingFailureException {

		if (vf.depth() != HConstVoxels.Depth.BP32) {
			throw new HVoxelMakingFailureException(
				"bit per pixel is not 32"
			);
		}
		makeLocal(vf);
	}

	/** @deprecated
	 * replaced by {@link #makeVoxels(HVoxelBuffer)} */
	@Deprecated public void mkVoxels(HVoxelBuffer vf)
		throws HVoxelMakingFailureException {

		if (vf.depth() != HConstVoxels.Depth.BP32) {
			throw new HVoxelMakingFailureException(
				"bit per pixel is not 32"
			);
		}
		makeLocal(vf);
	}

	public void makeVoxels(int x,int y,int z)
		throws HVoxelMakingFailureException {

		makeLocal(x,y,z);
	}

	public void makeVoxels(int x,int y,int z,HConstVoxels.Depth depth)
		throws HVoxelMakingFailureException {

		// Depth is fixed at BP32, so any other request fails before anything is reallocated, and
		// the old planes are kept.
		if (depth != HConstVoxels.Depth.BP32) {
			throw new HVoxelMakingFailureException(
				"bit per pixel is not 32"
			);
		}
		makeLocal(x,y,z);
	}

	public void makeVoxels(HConstVoxels vf)
		throws HVoxelMakingFailureException {

		if (vf.depth() != HConstVoxels.Depth.BP32) {
			throw new HVoxelMakingFailureException(
				"bit per pixel is not 32"
			);
		}
		makeLocal(vf);
	}

	public void makeVoxels(HVoxelBuffer vf)
		throws HVoxelMakingFailureException {

		if (vf.depth() != HConstVoxels.Depth.BP32) {
			throw new HVoxelMakingFailureException(
				"bit per pixel is not 32"
			);
		}
		makeLocal(vf);
	}

	public boolean isAvailable() {
		return _buff!=null;
	}

	public int getValue(int x,int y,int z) {
		// Example: with _xsize 4, voxel (1,2,z) sits at index 2*4+1=9 of plane z. x must stay
		// below _xsize, because a larger x lands in a later row instead of throwing.
		return _buff[z][y*_xsize+x];
	}

	public int getUnsignedValue(int x,int y,int z) {
		return HVoxelMacro.unsignedIntValue(_buff[z][y*_xsize+x]);
	}

	public void setValue(int x,int y,int z,int v) {
		_buff[z][y*_xsize+x]=v;
	}

	public Object getBuffer() {
		// Returns the internal int[][] itself, so writes through it change this buffer.
		return _buff;
	}

	public int xsize() { return _xsize; }
	public int ysize() { return _ysize; }
	public int zsize() { return _zsize; }
	public HConstVoxels.Depth depth() { return HConstVoxels.Depth.BP32; }
	public void chgDepth(int d) throws HCannotChgDepthException {
		throw new HCannotChgDepthException();
	}
	/**
	 * To copy this buffer, pass a source to a constructor or to makeVoxels.
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	public int readVoxels(InputStream is)
		throws IOException,HVoxelMakingFailureException {

		throw new IOException("not implemented");
	}
	public int writeVoxels(OutputStream os) throws IOException {
		throw new IOException("not implemented");
	}

	/**
	 * Stream must be a DataInputStream; the cast throws otherwise. Reads one big-endian int per
	 * voxel in z, y, x order.
	 */
	public int readBuffer(int xs,int ys,int zs,HConstVoxels.Depth d,InputStream is)
		throws IOException,HVoxelMakingFailureException {

			_xsize=xs;
			_ysize=ys;
			_zsize=zs;
			// The planes are allocated before reading, so indexing uses the new x size.
			makeLocal(xs,ys,zs);

			// The stream must hold xs*ys*zs ints. A short stream ends in an EOFException from
			// readInt and leaves the buffer partly filled.
			DataInputStream dis;
			dis=(DataInputStream)is;
			for(int z=0;z<zs;z++) {
				for(int y=0;y<ys;y++) {
					for(int x=0;x<xs;x++) {
						_buff[z][y*_xsize+x]=dis.readInt();
					}
				}
			}
			return 1;
	}

	/**
	 * Writes one big-endian int per voxel in z, y, x order, as readBuffer reads them.
	 */
	public int writeBuffer(OutputStream os) throws IOException {
		// A DataOutputStream is required, and the cast throws otherwise. Writes 4*x*y*z bytes, for
		// example 32 for a 2x2x2 grid.
		DataOutputStream dos=(DataOutputStream)os;
		int xs=xsize();
		int ys=ysize();
		int zs=zsize();
		for(int z=0;z<zs;z++) {
			for(int y=0;y<ys;y++) {
				for(int x=0;x<xs;x++) {
					dos.writeInt(_buff[z][y*_xsize+x]);
				}
			}
		}
		return 1;
	}

	public void chgByteOrder() {
		throw new HExceptionWrapper(new Exception("Not implemented"));
	}
}
