/*
 * A voxel volume that pairs a header holding sizes, depth and extra-data records with a voxel
 * buffer holding the values. Every constructor and makeVoxels overload replaces both parts
 * together, so the header's sizes come from the same source as the buffer. Reading goes through
 * readVoxelsBase: the header is read first, and its sizes and depth drive the buffer read.
 * writeVoxels writes the header and then the buffer to one stream. Values read through getValue
 * are signed here; HUnsignedParl switches them to unsigned.
 */
package hpkg.fund.parl;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.pixels.HAbstPixels;
import hpkg.fund.pixels.HInvalidZSliceException;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.voxels.HCannotChgDepthException;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HMemoryVoxelBufferm;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelBuffer;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class HParl extends HAbstPixels implements HVoxels, HPixels {

	//
	//  for instance
	//
	private HParlHdr _head = null;   /** header data of this volumetric data set. */
	private HVoxelBuffer _buf = null; /** voxels data */

	//
	//  support methods
	//
	private final void makeLocal( ) throws HVoxelMakingFailureException {
		_head = new HParlHdr( 0, 0, 0, HConstVoxels.Depth.BPU ); _buf = new HMemoryVoxelBufferm( );
	}
	private final void makeLocal( int xs, int ys, int zs, HConstVoxels.Depth d )
		throws HVoxelMakingFailureException {
		_head = new HParlHdr( xs, ys, zs, d ); _buf = new HMemoryVoxelBufferm( xs, ys, zs, d );
	}
	/**
	 * When inParl is not available, the header falls back to the empty default (BPU, all sizes 0),
	 * but the buffer is still built from inParl.
	 */
	private final void makeLocal( HConstVoxels inParl )
		throws HVoxelMakingFailureException {
		if(inParl.isAvailable()) {
			_head = new HParlHdr( inParl.xsize(), inParl.ysize(), inParl.zsize(), inParl.depth() ); _buf = new HMemoryVoxelBufferm( inParl );
		} else {
			_head = new HParlHdr(); _buf = new HMemoryVoxelBufferm( inParl );
		}
	}
	/**
	 * The given buffer is kept as is, not wrapped in a new memory buffer, so later changes through
	 * either reference are seen by both.
	 */
	private final void makeLocal( HVoxelBuffer vb )
		throws HVoxelMakingFailureException {
		if(vb.isAvailable()) {
			_head = new HParlHdr( vb.xsize(), vb.ysize(), vb.zsize(), vb.depth() ); _buf = vb;
		} else {
			_head = new HParlHdr(); _buf = vb;
		}
	}

	public HParl( ) throws HVoxelMakingFailureException {
		makeLocal( );
	}
	public HParl( int xs, int ys, int zs, HConstVoxels.Depth d )
		throws HVoxelMakingFailureException {
		makeLocal( xs, ys, zs, d );
	}
	public HParl( HConstVoxels inParl )
		throws HVoxelMakingFailureException {
		makeLocal( inParl );
	}
	public HParl( HVoxelBuffer vb )
		throws HVoxelMakingFailureException {
		makeLocal( vb );
	}

	@Deprecated
	public void mkVoxels( int xs, int ys, int zs, HConstVoxels.Depth d )
		throws HVoxelMakingFailureException {
		makeLocal( xs, ys, zs, d );
	}
	@Deprecated
	public void mkVoxels( HConstVoxels inParl )
		throws HVoxelMakingFailureException {
		makeLocal( inParl );
	}
	@Deprecated
	public void mkVoxels( HVoxelBuffer vb )
		throws HVoxelMakingFailureException {
		makeLocal( vb );
	}
	public void makeVoxels( int x, int ys, int zs, HConstVoxels.Depth d )
		throws HVoxelMakingFailureException {
		makeLocal( x, ys, zs, d );
	}
	public void makeVoxels( HConstVoxels vx )
		throws HVoxelMakingFailureException {
		makeLocal( vx );
	}
	public void makeVoxels( HVoxelBuffer vb )
		throws HVoxelMakingFailureException {
		makeLocal( vb );
	}

	/**
	 * This is true after any constructor or makeVoxels call and false after clear(); the size and
	 * depth getters below throw NullPointerException once it is false.
	 */
	public boolean isAvailable( ) { return ((_head!=null) && (_buf!=null)); }

	public int xsize( ) { return _head.xsize(); }
	public int ysize( ) { return _head.ysize(); }
	public int zsize( ) { return _head.zsize(); }
	public HConstVoxels.Depth depth( ) { return _head.depth(); }

	/**
	 * The header's depth is changed before the buffer's. The buffer must be an
	 * HMemoryVoxelBufferm: one of another class passed to the HVoxelBuffer constructor makes this
	 * cast throw ClassCastException.
	 */
	public void chgDepth( HConstVoxels.Depth d )
		throws HCannotChgDepthException {
		_head.chgDepth( d ); ((HMemoryVoxelBufferm)_buf).chgDepth( d );
	}

	public boolean isSigned( ) { return(true); }
	public boolean isUnsigned( ) { return(!isSigned()); }

	/**
	 * The header has to come first, because the buffer read needs its x, y and z sizes and depth.
	 * HNotParlException is not in this method's throws list, so it is wrapped. The result is 1 on
	 * any path that returns.
	 */
	protected int readVoxelsBase( DataInputStream inStream )
		throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
		try {
			_head.readHdr( inStream );
		} catch (HNotParlException e) {
			throw new HExceptionWrapper( e );
		}
		_buf.readBuffer( _head.xsize(), _head.ysize(), _head.zsize(), _head.depth(), inStream );
		return(1);
	}

	/**
	 * The DataOutputStream is closed, which also closes outStream, so the caller cannot write
	 * after this. The returned count is the buffer's own; header bytes are not added to it.
	 */
	public int writeVoxels( OutputStream outStream )
		throws IOException {
		DataOutputStream dos = new DataOutputStream( outStream );
		_head.writeHdr( dos ); int noWritten = _buf.writeBuffer( dos );
		dos.flush(); dos.close();
		return( noWritten );
	}

	public void setValue( int x, int y, int z, int v ) {
		_buf.setValue( x, y, z, v );
	}

	//
	// usigned pixels
	//
	public int getUnsignedValue( int x, int y, int z ) {
		return( _buf.getUnsignedValue( x, y, z ) );
	}

	//
	// signed pixels
	//
	public int getValue( int x, int y, int z ) {
		return( _buf.getValue( x, y, z ) );
	}
	/**
	 * The z range is checked against the buffer's zsize, not the header's. For example, with zsize
	 * 10, z=9 is passed to the superclass and z=10 or -1 throws.
	 */
	public void fixZ( int z )
		throws HInvalidZSliceException {
		if( (0<=z)&&(z<_buf.zsize()) ) {
			super.fixZ( z );
		} else throw new HInvalidZSliceException( );
	}
	/**
	 * This is the live buffer, so writes through it change this volume.
	 */
	public Object getBuffer( ) { return(_buf); }

	//
	// parl specific methods
	//
	public void readHdr( InputStream inStream )
		throws IOException, HNotParlException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
		_head.readHdr( inStream );
	}
	public void readHdr( String hdrFileName )
		throws IOException, HNotParlException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
		_head.readHdr( hdrFileName );
	}
	public String[] getCmts( ) { return _head.getCmts( ); }
	public void addCmt( String cmt ) { _head.addCmt( cmt ); }
	public void addCmts( String[] cmts ) { _head.addCmts( cmts ); }
	public void addArgs( String modName, String[] args ) { _head.addArgs( modName, args ); }
	public void addArgs( Object obj, String[] args ) { _head.addArgs( obj, args ); }
	public Vector getExData( ) { return _head.getExData(); }
	public void addExData( Vector exData ) { _head.addExData( exData ); }

	//
	// object interface
	//
	public Object clone( ) throws CloneNotSupportedException {
		HParl v = (HParl)super.clone( ); v._head = (HParlHdr)_head.clone( ); v._buf = (HVoxelBuffer)_buf.clone( );
		return( v );
	}
	/**
	 * After this call isAvailable() is false. A second call throws NullPointerException, because
	 * _buf is already null.
	 */
	public void clear( ) {
		_head = null; _buf.clear( ); _buf = null;
	}
}
