/*
 * Holds a 3-D voxel buffer plus a list of keyed extra elements, and reads and writes them as a
 * stream of records, each led by a short key. Reading checks the tag record, then loops over keys
 * until the stream ends: a size record builds the buffer, a buffer record fills it, comment
 * records merge into one comment element, and any other key goes to a registered element or
 * becomes a raw byte element. Writing emits the tag, the size, every element, then the buffer, and
 * closes the stream. Voxel access delegates to the buffer, so a buffer must exist before use.
 */
package hpkg.fund.mi;

import hpkg.fund.debug.HDebug;
import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.pixels.HAbstPixels;
import hpkg.fund.pixels.HInvalidZSliceException;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.uimg.HUniversalImage;
import hpkg.fund.voxels.HCannotChgDepthException;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HMemoryVoxelBuffer16;
import hpkg.fund.voxels.HMemoryVoxelBuffer32;
import hpkg.fund.voxels.HMemoryVoxelBuffer8;
import hpkg.fund.voxels.HMemoryVoxelBufferm;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelBuffer;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class HMappedImage extends HAbstPixels implements HVoxels, HPixels
{
	/**
	 * parseMITag needs a length equal to this array's and compares its first MI_TAG_PREFIX_LENGTH
	 * bytes.
	 */
	public static final byte[]	MI_TAG = {
		'H', 'M', 'A', 'P', 'I', 'M', 'G', '1'
	};
	public static final int	MI_TAG_PREFIX_LENGTH = 8;
	public static final short MIK_TAG = 0;
	public static final short MIK_SIZE = 1;
	public static final short MIK_BUFF = 2;
	public static final short MIK_CMNT = 3;
	/**
	 * As a short this is -1, which lies inside the reserved range below.
	 */
	public static final short MIK_UNDEF = (short) 0xFFFF;
	/**
	 * Keys from -1023 to 1023 belong to the format; addElement refuses them for user elements.
	 */
	public static final short MIK_MIN_RESERVED = -1023;
	public static final short MIK_MAX_RESERVED = 1024-1;
	public static final int SIZE_OF_BYTE = 1;
	public static final int SIZE_OF_INT = 4;
	public static final int SIZE_OF_LONG = 8;
	public static final int SIZE_OF_DOUBLE = 8;

	/**
	 * Stays null after the no-argument constructor or clear, until a makeVoxels call or a size
	 * record supplies it.
	 */
	private HVoxelBuffer _buf = null;
	/**
	 * Created on the first added element; every makeLocal resets it, so rebuilding the voxels also
	 * drops comments and extra elements.
	 */
	private List<HMIElement> _elements = null;
	private final void makeLocal( int xsize, int ysize, int zsize, HConstVoxels.Depth depth) throws HVoxelMakingFailureException {
		_buf = new HMemoryVoxelBufferm( xsize, ysize, zsize, depth);
		_elements = null;
	}
	private final void makeLocal( HConstVoxels voxels) throws HVoxelMakingFailureException
	{
		_buf = new HMemoryVoxelBufferm( voxels);
		_elements = null;
	}
	private final void makeLocal( HVoxelBuffer buffer) throws HVoxelMakingFailureException
	{
		_buf = buffer;
		_elements = null;
	}

	/**
	 * Leaves the image empty; isAvailable is false and the size accessors need a buffer, so read
	 * or makeVoxels must come first.
	 */
	public HMappedImage( )
	{
		//	Do Nothing.
	}
	public HMappedImage( int xsize, int ysize, int zsize, HConstVoxels.Depth depth) throws HVoxelMakingFailureException
	{
		makeLocal( xsize, ysize, zsize, depth);
	}
	@Deprecated
	public HMappedImage( int xsize, int ysize, int zsize, int depthCode) throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException
	{
		makeLocal( xsize, ysize, zsize, HVoxelMacro.int2Depth( depthCode));
	}
	public HMappedImage( HConstVoxels voxels) throws HVoxelMakingFailureException
	{
		makeLocal( voxels);
	}
	public HMappedImage( HVoxelBuffer buffer) throws HVoxelMakingFailureException
	{
		makeLocal( buffer);
	}
	public HMappedImage( byte[][][] buffer) throws HVoxelMakingFailureException
	{
		makeLocal( new HMemoryVoxelBuffer8( buffer));
	}
	public HMappedImage( short[][][] buffer) throws HVoxelMakingFailureException
	{
		makeLocal( new HMemoryVoxelBuffer16( buffer));
	}
	public HMappedImage( int[][][] buffer) throws HVoxelMakingFailureException
	{
		makeLocal( new HMemoryVoxelBuffer32( buffer));
	}
	@Deprecated
	public void mkVoxels( int xsize, int ysize, int zsize, HConstVoxels.Depth depth) throws HVoxelMakingFailureException
	{
		makeLocal( xsize, ysize, zsize, depth);
	}
	@Deprecated
	public void mkVoxels( HConstVoxels voxels) throws HVoxelMakingFailureException
	{
		makeLocal( voxels);
	}
	@Deprecated
	public void mkVoxels( HVoxelBuffer buffer) throws HVoxelMakingFailureException
	{
		makeLocal( buffer);
	}
	public void makeVoxels( int xsize, int ysize, int zsize, HConstVoxels.Depth depth) throws HVoxelMakingFailureException
	{
		makeLocal( xsize, ysize, zsize, depth);
	}
	public void makeVoxels( HConstVoxels voxels) throws HVoxelMakingFailureException
	{
		makeLocal( voxels);
	}
	public void makeVoxels( HVoxelBuffer buffer) throws HVoxelMakingFailureException
	{
		makeLocal( buffer);
	}
	/**
	 * Always throws, so subclasses calling super.clone get the same exception.
	 */
	public Object clone( ) throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException( );
	}

	private void addElementLocal( HMIElement elemental) throws HInvalidMIKeyException
	{
		if( _elements == null) _elements = new Vector<HMIElement>( );
		_elements.add( elemental);
	}
	/**
	 * Example: key 5 is rejected as reserved, while keys 1024 or -1024 are accepted.
	 */
	public void addElement( HMIElement elemental) throws HInvalidMIKeyException
	{
		if( MIK_MIN_RESERVED <= elemental.key() && elemental.key() <= MIK_MAX_RESERVED)
		{
			String msg = "" + elemental.key() + "" + MIK_MIN_RESERVED + "" + MIK_MAX_RESERVED + "";
			throw new HInvalidMIKeyException( msg);
		}
		addElementLocal( elemental);
	}
	/**
	 * Linear search that returns the first element with the key, or null when none matches or no
	 * list exists yet.
	 */
	public HMIElement getElement( short key) throws HInvalidMIKeyException
	{
		if( _elements != null) for( int i = 0; i < _elements.size( ); i++)
		{
			HMIElement tmp = _elements.get( i);
			if( key == tmp.key( )) return tmp;
		}
		return null;
	}
	public boolean isAvailable( ) { return _buf != null; }
	public int xsize( )
	{
		return _buf.xsize( ); 
	}
	public int ysize( )
	{
		return _buf.ysize( ); 
	}
	public int zsize( )
	{
		return _buf.zsize( ); 
	}
	public HConstVoxels.Depth depth( )
	{
		return _buf.depth( ); 
	}
	/**
	 * Casts the buffer to HMemoryVoxelBufferm, so it needs a buffer of that class and throws
	 * ClassCastException otherwise.
	 */
	public void chgDepth( HConstVoxels.Depth depth) throws HCannotChgDepthException
	{
		((HMemoryVoxelBufferm) _buf).chgDepth( depth); 
	}
	public boolean isSigned( ) { return true; }
	public boolean isUnsigned( ) { return !isSigned( ); }
	/**
	 * An EOF while reading the next key ends the loop normally; any failure inside an element, an
	 * EOF included, is rethrown wrapped in HExceptionWrapper.
	 */
	protected int readVoxelsBase( DataInputStream in) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException
	{
		parseMITag( in);
		for( ;;)
		{
			short key = MIK_UNDEF;
			try { key = in.readShort( ); }
			catch( EOFException e) { HDebug.treatException( e, 0); break; }
			try { parseElement( key, in); }
			catch( Exception e) { throw new HExceptionWrapper( e); }
		}
		return 1; 
	}
	private void parseMITag( DataInputStream in) throws IOException
	{
		// Tag record layout: short key 0, int length 8, then the tag bytes.
		if( in.readShort( ) != MIK_TAG) throw new IOException( "");
		int len = in.readInt( );
		if( len != MI_TAG.length) throw new IOException( "");
		byte[] buf = new byte[len];
		in.read( buf);
		for( int i = 0; i < MI_TAG_PREFIX_LENGTH; i++) if( MI_TAG[i] != buf[i]) throw new IOException( "");
	}

	private void parseElement( short key, DataInputStream in) throws IOException, HUnknownDepthSpecifiedException, HVoxelMakingFailureException, HInvalidMIKeyException
	{
		if( key == MIK_SIZE)
		{
			int size = in.readInt( );
			// Length 16 carries x, y, z and depth; length 12 omits z, which becomes 1, so a
			// 640x480 slice written with length 12 reads back as 640x480x1.
			if( size == 16 || size == 12)
			{
				int xs = in.readInt( );
				int ys = in.readInt( );
				int zs = ( size == 16) ? in.readInt( ) : 1;
				HConstVoxels.Depth depth = HVoxelMacro.int2Depth( in.readInt( ));
				if( xs < 0 || ys < 0 || zs < 0) throw new IOException( "");
				// Reuses an existing buffer through makeVoxels instead of replacing it.
				_buf = makeVoxelBuffer( xs, ys, zs, depth);
			}
			else throw new IOException( "");
		}
		else if( key == MIK_BUFF)
		{
			// The stored length is ignored, because the size record already fixed the dimensions
			// and depth; the buffer record therefore needs an earlier size record or an existing
			// buffer.
			in.readInt( );	//	skip the buffer length
			_buf.readBuffer( _buf.xsize( ), _buf.ysize( ), _buf.zsize( ), _buf.depth( ), in);
		}
		else if( key == MIK_CMNT)
		{
			int len = in.readInt( );
			byte[] buf = readBytes( in, len);
			// Goes through addCmt, so several comment records join into one element.
			addCmt( new String( buf));
		}
		else
		{
			// A registered element with the same key must consume exactly its own payload, since
			// the next read expects a key.
			boolean handled = false;
			if( _elements != null) for( int i = 0; i < _elements.size( ); i++)
			{
				HMIElement tmp = _elements.get( i);
				if( key == tmp.key( ))
				{
					tmp.readElement( in);
					handled = true;
					break;
				}
			}
			if( !handled)
			{
				int len = in.readInt( );
				byte[] buf = readBytes( in, len);
				// addElement rejects reserved keys, so an unknown reserved key such as 7 makes the
				// whole read fail.
				addElement( new HMIByteArray( key, buf));
			}
		}
	}
	/**
	 * Reads in chunks of at most 8192 bytes so a large declared length does not allocate its full
	 * size up front; a length of 0 returns an empty array and a premature end throws EOFException.
	 */
	private static byte[] readBytes( DataInputStream in, int len) throws IOException
	{
		if( len < 0) throw new IOException( "");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream( Math.min( len, 8192));
		byte[] chunk = new byte[Math.min( len, 8192)];
		int remaining = len;
		while( remaining > 0)
		{
			int n = in.read( chunk, 0, Math.min( remaining, chunk.length));
			if( n < 0) throw new EOFException( );
			bytes.write( chunk, 0, n);
			remaining -= n;
		}
		return bytes.toByteArray( );
	}
	private HVoxelBuffer makeVoxelBuffer( int xsize, int ysize, int zsize, HConstVoxels.Depth depth) throws HVoxelMakingFailureException
	{
		if( _buf == null) _buf = new HMemoryVoxelBufferm( xsize, ysize, zsize, depth); 
		else _buf.makeVoxels( xsize, ysize, zsize, depth);
		return _buf;
	}
	public int writeVoxelsBase( DataOutputStream out) throws IOException
	{
		out.writeShort( MIK_TAG);
		out.writeInt( MI_TAG.length);
		out.write( MI_TAG);

		int xsize = _buf.xsize( );
		int ysize = _buf.ysize( );
		int zsize = _buf.zsize( );
		int byte_depth = 0;
		try { byte_depth = HVoxelMacro.Depth2int( _buf.depth( )); }
		catch( Exception e) { throw new HExceptionWrapper( e); }
		out.writeShort( MIK_SIZE);
		// A single slice is written in the 12-byte form, which the reader expands back to z = 1.
		if( this.zsize( ) >= 2)
		{
			out.writeInt( SIZE_OF_INT * 4);
			out.writeInt( this.xsize( ));
			out.writeInt( this.ysize( ));
			out.writeInt( this.zsize( ));
			out.writeInt( byte_depth);
		}
		else
		{
			out.writeInt( SIZE_OF_INT * 3);
			out.writeInt( this.xsize( ));
			out.writeInt( this.ysize( ));
			out.writeInt( byte_depth);
		}
		// Elements go before the buffer in list order, each key followed by whatever writeElement
		// writes.
		if( _elements != null) for( int i = 0; i < _elements.size( ); i++)
		{
			HMIElement tmp = _elements.get( i);
			out.writeShort( tmp.key( ));
			tmp.writeElement( out);
		}
		out.writeShort( this.MIK_BUFF);
		// Computed in long and then narrowed to int; for 256x256x10 with depth code 16 it gives
		// 655360 * 16 / 8 = 1310720.
		out.writeInt( (int)( (long) xsize * ysize * zsize * byte_depth / 8));
		_buf.writeBuffer( out);
		// Closes the caller's stream, so nothing more can be written to it afterwards.
		out.flush( );  out.close( );
		return 1;
	}
	public void setValue( int xp, int yp, int zp, int value) { _buf.setValue( xp, yp, zp, value); }
	public int getUnsignedValue( int xp, int yp, int zp) { return _buf.getUnsignedValue( xp, yp, zp); }
	public int getValue( int xp, int yp, int zp) { return _buf.getValue( xp, yp, zp); }
	public void fixZ( int zf) throws HInvalidZSliceException
	{
		// Rejects slices outside 0 to zsize-1 before the base class records the fixed slice.
		if( zf < 0 || zf >= _buf.zsize( )) throw new HInvalidZSliceException( );
		super.fixZ( zf);
	}
	public Object getBuffer( ) { return _buf; }
	/**
	 * Each cast succeeds only when the buffer's backing array has that element type.
	 */
	public byte[][][] getBuffer8( ) { return (byte[][][]) _buf.getBuffer( ); }
	public short[][][] getBuffer16( ) { return (short[][][]) _buf.getBuffer( ); }
	public int[][][] getBuffer32( ) { return (int[][][]) _buf.getBuffer( ); }
	/**
	 * The comment is the MIK_CMNT element decoded with the platform default charset; null when
	 * there is none.
	 */
	public String getCmt( ) throws HInvalidMIKeyException
	{
		HMIByteArray tmp = (HMIByteArray)( getElement( MIK_CMNT));
		return tmp == null ? null : new String( tmp.getBytes( ));
	}
	public void addCmt( String cmt) throws HInvalidMIKeyException
	{
		HMIByteArray tmp = (HMIByteArray)( getElement( MIK_CMNT));
		// Uses addElementLocal because MIK_CMNT is reserved and addElement would refuse it; later
		// calls append bytes to the same element.
		if( tmp == null) addElementLocal( new HMIByteArray( MIK_CMNT, cmt.getBytes( )));
		else tmp.addBytes( cmt.getBytes( ));
	}
	public void addCmt( HMappedImage mi) throws HInvalidMIKeyException { String cmt = mi.getCmt( ); if( cmt != null) addCmt( cmt); }
	/**
	 * For an HUniversalImage the comment is taken from its inner buffer, and only when that buffer
	 * is an HMappedImage; other inputs add nothing.
	 */
	public void addCmt( HVoxels data) throws HInvalidMIKeyException
	{
		if( data instanceof HMappedImage) addCmt( (HMappedImage) data);
		else if( data instanceof HUniversalImage)
		{
			HVoxels buf = (HVoxels) data.getBuffer( );
			if( buf instanceof HMappedImage) addCmt( (HMappedImage) buf);
		}
	}
	public void addArgs( String label, String[] _args) throws HInvalidMIKeyException
	{
		String argString = HIOMacro.toArgString( label, _args, null);
		// Formats the label and arguments with HIOMacro and ends the entry with its line
		// separator.
		addCmt( argString + HIOMacro.LSEP);
	}
	@Deprecated
	public void extractExData( HVoxels data)
	{
		addExtraDataOf( data);
	}
	public void addExtraDataOf( HVoxels data)
	{
		if( data instanceof HMappedImage) addExtraDataOf( (HMappedImage) data);
		else if( data instanceof HUniversalImage)
		{
			HVoxels buf = (HVoxels) data.getBuffer( );
			if( buf instanceof HMappedImage) addExtraDataOf( (HMappedImage) buf);
		}
	}
	/**
	 * Replaces this image's list with a new one holding the same element objects, skipping nulls;
	 * own elements and comments are dropped, and nothing changes when the source has no list.
	 */
	private void addExtraDataOf( HMappedImage data)
	{
		if( data._elements != null)
		{
			_elements = new Vector<HMIElement>( );
			for( int i = 0; i < data._elements.size( ); i++)
			{
				HMIElement el = data._elements.get( i);
				if( el != null)
				{
					_elements.add( el);
				}
			}
		}
	}
	public void clear( )
	{
		_buf = null;
		_elements = null;
	}
	/**
	 * Returns null after reporting any failure through HDebug.
	 */
	public static HMappedImage read( String path)
	{
		HMappedImage mi = null;
		try
		{
			mi = new HMappedImage( );
			mi.readVoxels( path);
		}
		catch( Exception e) { HDebug.treatException( e); mi = null; }
		return mi;
	}
	public static void write( String path, HMappedImage mi)
	{
		try { mi.writeVoxels( path); }
		catch( Exception e) { HDebug.treatException( e); }
	}
	/**
	 * Builds a new image from the data, so its elements and comments are not written.
	 */
	public static void write( String path, HVoxels data)
	{
		try { write( path, new HMappedImage( data)); }
		catch( Exception e) { HDebug.treatException( e); }
	}
}
