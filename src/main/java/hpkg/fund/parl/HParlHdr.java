/*
 * Holds and serialises a parl header: x, y and z sizes, voxel depth, a kind word, and a list of
 * extra-data records. The binary layout, read and written with DataInput/DataOutput big-endian
 * ints, is an 8-byte tag, the depth in bytes, x, y, z, kind, two zero ints, then (id, length,
 * bytes) records ended by an id of 0. readHdr and writeHdr keep this layout in the same order.
 * Comments are stored as records with id YICOMENT and are turned back into strings by getCmts.
 */
package hpkg.fund.parl;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public final class HParlHdr implements HParlExDataIdentifier, Cloneable {

	public static final String PARLTAG = new String("PaRLif00");
	public static final String LSEP = System.getProperty("line.separator");

	private int _xsize, _ysize, _zsize, _kind;
	private HConstVoxels.Depth _depth;
	private Vector _exData = new Vector();

	private final void makeLocal( HConstVoxels.Depth d, int xs, int ys, int zs, int k )
		throws HVoxelMakingFailureException {
		_depth = d; _xsize = xs; _ysize = ys; _zsize = zs; _kind = k;
	}
	HParlHdr( ) throws HVoxelMakingFailureException { makeLocal( HConstVoxels.Depth.BPU, 0, 0, 0, 0 ); }
	HParlHdr( int xs, int ys, int zs, HConstVoxels.Depth d )
		throws HVoxelMakingFailureException { makeLocal( d, xs, ys, zs, 0 ); }

	@Deprecated
	final void mkParlHdr( int xs, int ys, int zs, HConstVoxels.Depth d )
		throws HVoxelMakingFailureException { makeLocal( d, xs, ys, zs, 0 ); }

	final void makeParlHdr( int xs, int ys, int zs, HConstVoxels.Depth d )
		throws HVoxelMakingFailureException { makeLocal( d, xs, ys, zs, 0 ); }

	final int xsize( ) { return(_xsize); }
	final int ysize( ) { return(_ysize); }
	final int zsize( ) { return(_zsize); }
	final HConstVoxels.Depth depth( ) { return(_depth); }
	final void chgDepth( HConstVoxels.Depth d ) { _depth = d; } 

	public void readHdr( String fName )
		throws IOException, HNotParlException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
		FileInputStream fIn;
		// a null name or "-" reads from standard input
		if( (( fName != null ))&&(!( fName.equals("-") )) ) fIn = new FileInputStream( fName );
		else fIn = new FileInputStream( FileDescriptor.in );
		BufferedInputStream bIn = new BufferedInputStream( fIn );
		readHdr( new DataInputStream( bIn ) );
	}
	public void readHdr( InputStream inStream )
		throws IOException, HNotParlException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
		DataInputStream dIn = ( inStream instanceof DataInputStream ) ? (DataInputStream)inStream : new DataInputStream( inStream );
		// The header must start with the 8 characters of PARLTAG, or HNotParlException is thrown
		// before any field changes.
		int pTagLen = PARLTAG.length(); byte[] tagBuf = new byte[( pTagLen )];
		dIn.read( tagBuf, 0, pTagLen );
		if( PARLTAG.compareTo( new String( tagBuf ) ) != 0 ) throw new HNotParlException( "invalid parl-tag" );

		// The scalar fields are reset but _exData is not, so records read here are added after any
		// already held.
		makeLocal( HConstVoxels.Depth.BPU, 0, 0, 0, 0 );

		// depth is stored in bytes per voxel; BP1 (bits packed) is written as 0
		int depthBytes = dIn.readInt();
		// For example, 2 bytes maps to int2Depth(16), and 0 maps to int2Depth(1).
		_depth = HVoxelMacro.int2Depth( ( depthBytes == 0 ? 1 : 8*depthBytes ) );
		_xsize = dIn.readInt();
		_ysize = dIn.readInt();
		_zsize = dIn.readInt(); _kind = dIn.readInt();
		// These are the two ints that writeHdr fills with 0; their values are ignored on reading.
		dIn.readInt(); dIn.readInt();
		int idx;
		// An id of 0 ends the record list; each record that follows is a length and then that many
		// bytes.
		while( (idx=dIn.readInt()) != 0 ) {
			HParlExData pE = new HParlExData(); pE.setId( idx );
			byte[] buf;
			int bLn = dIn.readInt();
			if( bLn < 0 ) throw new HNotParlException( "invalid ex-data length" );
			buf = readExBytes( dIn, bLn );
			// setData pads the body to a multiple of 4, so rewriting the header writes the padded
			// length.
			pE.setData( buf ); _exData.addElement( pE );
		}
	}

	/**
	 * Reads exactly len bytes in chunks of at most 8192, so a large declared length does not
	 * allocate a full buffer before the data arrives. For example, len 20000 gives reads of up to
	 * 8192, 8192 and 3616 bytes. A len of 0 returns an empty array, and a stream that ends early
	 * throws EOFException.
	 */
	private static byte[] readExBytes( DataInputStream dIn, int len )
		throws IOException {
		byte[] chunk = new byte[( Math.min( len, 8192 ) )];
		ByteArrayOutputStream bOut = new ByteArrayOutputStream( chunk.length );
		int rest = len;
		while( rest > 0 ) {
			int n = dIn.read( chunk, 0, Math.min( rest, chunk.length ) );
			if( n < 0 ) throw new EOFException( );
			bOut.write( chunk, 0, n ); rest -= n;
		}
		return( bOut.toByteArray() );
	}

	private static final int largerThan1( int i ) {
		if( 1 < i ) return(1); else return(0);
	}
	private final void calKind( ) {
		_kind = 0x300+(0xff&( largerThan1( _xsize )+largerThan1( _ysize )+largerThan1( _zsize ) ));
	}
	/**
	 * outStream must be a DataOutputStream or the cast throws ClassCastException;
	 * HParl.writeVoxels passes one.
	 */
	public void writeHdr( OutputStream outStream )
		throws IOException {
		DataOutputStream dOut = (DataOutputStream)outStream;
		int pTagLen = PARLTAG.length();
		int index;
		// Only the low 8 bits of each tag character are written, one byte each.
		for( index = 0; index < pTagLen; index++ ) dOut.writeByte( PARLTAG.charAt( index ) );
		int depthBytes;
		try {
			// The depth is written as bits divided by 8; for example, 16 becomes 2, and 1 becomes
			// 0, which readHdr maps back to 1.
			depthBytes = HVoxelMacro.Depth2int( _depth )/0x8;
		} catch( Exception e ) {
			throw new HExceptionWrapper( e );
		}
		dOut.writeInt( depthBytes );
		dOut.writeInt( _xsize ); dOut.writeInt( _ysize ); dOut.writeInt( _zsize );
		dOut.writeInt( _kind );
		dOut.writeInt( 0 ); dOut.writeInt( 0 );
		Enumeration eE = _exData.elements();
		while( eE.hasMoreElements() ) {
			HParlExData pE = (HParlExData)eE.nextElement();
			int eId = pE.getId(); byte[] eDat = pE.getData();
			dOut.writeInt( eId ); dOut.writeInt( eDat.length );
			dOut.write( eDat, 0, eDat.length );
		}
		// This final 0 is the end marker that the readHdr loop stops on.
		dOut.writeInt( 0 );
	}

	/**
	 * The record list is copied, so adding records to the clone leaves this header unchanged, but
	 * the HParlExData objects inside are shared.
	 */
	public Object clone( ) throws CloneNotSupportedException {
		HParlHdr h = (HParlHdr)super.clone( );
		h._depth = this._depth; h._xsize = this._xsize; h._ysize = this._ysize; h._zsize = this._zsize; h._kind = this._kind;
		h._exData = (Vector)this._exData.clone( );
		return( h );
	}

	/**
	 * The first pass counts comment records to size the array, and the second fills it in list
	 * order. The bytes are decoded with the default charset, padding included, so "abc" comes back
	 * as "abc" followed by one NUL char.
	 */
	public String[] getCmts( ) {
		int cNo = 0;
		Enumeration eE = _exData.elements( );
		while( eE.hasMoreElements( ) ) {
			HParlExData pE = (HParlExData)eE.nextElement(); int eId = pE.getId();
			if( eId == HParlExDataIdentifier.YICOMENT ) cNo++;
		}
		String[] cmts = new String[( cNo )]; int idx = 0;
		eE = _exData.elements( );
		while( eE.hasMoreElements( ) ) {
			HParlExData pE = (HParlExData)eE.nextElement( ); int eId = pE.getId( );
			if( eId == HParlExDataIdentifier.YICOMENT ) {
				byte[] cb = pE.getData(); cmts[( idx++ )] = new String( cb );
			}
		}
		return( cmts );
	}
	public void addCmt( String cmt ) {
		HParlExData pE = new HParlExData();
		pE.setId( HParlExDataIdentifier.YICOMENT );
		pE.setData( cmt.getBytes() );
		_exData.addElement( pE );
	}
	public void addCmts( String[] cmts ) {
		for( int index = 0; index < cmts.length; index++ ) {
			addCmt( cmts[( index )] );
		}
	}
	/**
	 * The parts are joined with single spaces; for example, "M" with {"a","b"} gives "M a b", and
	 * a null modName gives " a b".
	 */
	public void addArgs( String modName, String[] args ) {
		StringBuffer sBuf = new StringBuffer();
		if( modName != null ) sBuf.append( modName );
		if( args != null ) {
			for( int index = 0; index < args.length; index++ ) sBuf.append( " "+args[( index )] );
		}
		addCmt( sBuf.toString() );
	}
	public void addArgs( Object obj, String[] args ) {
		addArgs( obj.getClass().getName(), args );
	}
	/**
	 * This returns the live list, so changes to it change what writeHdr writes.
	 */
	public Vector getExData( ) { return(_exData); }
	/**
	 * Elements are appended without a type check; writeHdr and getCmts cast each one to
	 * HParlExData.
	 */
	public void addExData( Vector exData ) {
		for( int index = 0; index < exData.size(); index++ ) _exData.add( exData.elementAt( index ) );
	}

}
