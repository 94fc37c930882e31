/*
 * Reads and writes raw voxel volumes whose size, sample type, byte order and header length are
 * encoded in the file name. readRaw takes those fields from the name through getMatcher, keeping
 * its own arguments when the name does not match, loads the header and sample bytes into one
 * buffer, skips the header and fills an HMappedImage with x varying fastest, then y, then z.
 * writeRaw walks the voxels in the same order after a zero-filled header and builds a name with
 * suffixes that getMatcher can parse back.
 */
package hpkg.fund.nraw;

import hpkg.fund.io.HIOMacro;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HNamedRaw
{
	/**
	 * raw file name has following form.
	 * <br>&lt;filename&gt;_&lt;xsize&gt;_&lt;ysize&gt;_&lt;zsize&gt;_&lt;p[b/s/i/ub/us/ui]&gt;_&lt;buffer-order[B/L]&gt;_&lt;header-size&gt;
	 */
	public static HVoxels readRaw( String fileName ) throws
			HVoxelMakingFailureException, FileNotFoundException, IOException,
			HUnknownDepthSpecifiedException
	{
		// The zero sizes and null type and order are only overwritten when the name matches
		// getMatcher's pattern, so the name must carry every field.
		return readRaw( fileName, 0, 0, 0, null, null, 0 );
	}

	static public Matcher getMatcher( String fileName ){
		// Case-insensitive; groups 1 to 3 are the x, y and z sizes, group 4 the sample type, group
		// 5 the byte order and group 6 the header size. For example "head_256_256_100_US_LE_0.raw"
		// gives 256, 256, 100, "US", "LE" and 0.
		String regex = "(?i).*_(\\d+)_(\\d+)_(\\d+)_([b|s|i|u.*b|u.*s|u.*i].*)_([B|L].*)_(\\d+).*";
		Pattern pattern = Pattern.compile( regex );
		return pattern.matcher( fileName );
	}

	static public HVoxels readRaw( String fileName,
			int xsizeToRead, int ysizeToRead, int zsizeToRead,
			String bufferDepth, String bufferOrder, int headerSize )
			throws HVoxelMakingFailureException, FileNotFoundException,
			IOException, HUnknownDepthSpecifiedException
	{
		Matcher mc = getMatcher( fileName );

		// On no match, the caller's arguments are used unchanged.
		if ( mc.matches() ) {
			xsizeToRead = Integer.parseInt( mc.group( 1 ) );
			ysizeToRead = Integer.parseInt( mc.group( 2 ) );
			zsizeToRead = Integer.parseInt( mc.group( 3 ) );
			bufferDepth = mc.group( 4 );
			bufferOrder = mc.group( 5 );
			headerSize = Integer.parseInt( mc.group( 6 ) );
		}

		int i, j, k;
		int buffer = 0;
		HConstVoxels.Depth depth = HConstVoxels.Depth.BPU;
		boolean unsigned = false;

		Object pixelType = null;
		// matches() must cover the whole token, so a "u"-prefixed type such as "US" fails the
		// three signed tests and reaches the unsigned branches below.
		if ( bufferDepth.matches( "(?i)b.*" ) ) { // signed byte
			unsigned = false;
			depth = HConstVoxels.Depth.BP8;

		} else if ( bufferDepth.matches( "(?i)s.*" ) ) { // signed short
			unsigned = false;
			depth = HConstVoxels.Depth.BP16;

		} else if ( bufferDepth.matches( "(?i)i.*" ) ) {
			unsigned = false;
			depth = HConstVoxels.Depth.BP32;

		} else if ( bufferDepth.matches( "(?i)u.*b.*" ) ) {
			unsigned = true;
			depth = HConstVoxels.Depth.BP8;

		} else if ( bufferDepth.matches( "(?i)u.*s.*" ) ) { // unsigned short
			unsigned = true;
			depth = HConstVoxels.Depth.BP16;

		} else if ( bufferDepth.matches( "(?i)u.*i.*" ) ) {
			unsigned = true;
			depth = HConstVoxels.Depth.BP32;

		} else throw new IOException( "unknown pixel type : " + bufferDepth );

		ByteOrder byteOrder = null;
		// Only the first letter counts, so "B", "BE" and "big" all select big-endian.
		if ( bufferOrder.matches( "(?i)b.*" ) )
			byteOrder = ByteOrder.BIG_ENDIAN;
		else if ( bufferOrder.matches( "(?i)l.*" ) )
			byteOrder = ByteOrder.LITTLE_ENDIAN;
		else throw new IOException( "unknown byte-order type : " +
				bufferOrder );

		FileInputStream fis = new FileInputStream( fileName );
		FileChannel fc = fis.getChannel();

		// Header plus one sample per voxel, in int arithmetic; 256 x 256 x 100 voxels of 16 bits
		// with no header need 13,107,200 bytes.
		ByteBuffer bb = ByteBuffer.allocate( headerSize + xsizeToRead *
				ysizeToRead * zsizeToRead *
				( HVoxelMacro.Depth2int( depth ) / 8 ) );

		fc.read( bb );
		// Rewinds after the channel read so decoding starts at byte 0, and sets the order before
		// any multi-byte get.
		bb.position( 0 );
		bb.order( byteOrder );

		/* skip some bytes */
		for ( i = 0; i < headerSize; i++ )
			bb.get();

		/* Read voxel data */
		HMappedImage myVoxels =
				new HMappedImage( xsizeToRead, ysizeToRead, zsizeToRead,
						depth );
		// Same z, y, x loop order as writeRaw, so a written file reads back voxel for voxel.
		for ( k = 0; k < zsizeToRead; k++ )
			for ( j = 0; j < ysizeToRead; j++ )
				for ( i = 0; i < xsizeToRead; i++ ) {
					if ( depth == HConstVoxels.Depth.BP8 ) {
						buffer = HIOMacro.unsignedByteValue( bb.get(),
								unsigned );

					} else if ( depth == HConstVoxels.Depth.BP16 ) {
						buffer = HIOMacro.unsignedShortValue(
								bb.getShort(), unsigned );

					} else if ( depth == HConstVoxels.Depth.BP32 ) {
						buffer = HIOMacro.unsignedIntValue( bb.getInt(),
								unsigned );
					}

					myVoxels.setValue( i, j, k, buffer );
				}

		fc.close();
		return myVoxels;
	}

	static public void writeRaw( HConstVoxels voxels, String fileName )
			throws FileNotFoundException, IOException,
			HUnknownDepthSpecifiedException
	{
		// Writes signed samples, big-endian, with no header.
		writeRaw( voxels, fileName, false, ByteOrder.BIG_ENDIAN, 0 );
	}

	/**
	 * @param voxels
	 * 		source voxels
	 * @param fileName
	 * 		file-name to write by omitting suffiks naming rules
	 * @param isUnsigned
	 * 		“U” or “” depending on unsigned or signed a pixel number
	 * @param byteOrder
	 * 		“B” or “L” depending on writting binary-buffer order
	 * @param headerSize
	 * 		a number of bytes to put before pixel data
	 *
	 * @see #readRaw(String, int, int, int, String, String, int)
	 */
	static public void writeRaw( HConstVoxels voxels, String fileName,
			boolean isUnsigned, ByteOrder byteOrder, int headerSize )
			throws FileNotFoundException, IOException,
			HUnknownDepthSpecifiedException
	{
		int i, j, k;
		ByteBuffer bb;

		int xsize = voxels.xsize();
		int ysize = voxels.ysize();
		int zsize = voxels.zsize();
		HConstVoxels.Depth depth = voxels.depth();

		// For base name "vol", 64 x 64 x 10 voxels, unsigned, 16-bit, little-endian and header 0,
		// the name becomes "vol_64_64_10_US_LE_0.raw".
		StringBuffer usedFileName = new StringBuffer (
				fileName + "_" + xsize + "_" + ysize + "_" + zsize );
		usedFileName.append( "_" + ( isUnsigned ? "U" : "" ) );

		if ( depth == HConstVoxels.Depth.BP8 )
			usedFileName.append( "B" );
		else if ( depth == HConstVoxels.Depth.BP16 )
			usedFileName.append( "S" );
		else if ( depth == HConstVoxels.Depth.BP32 )
			usedFileName.append( "I" );

		// A null order falls back to the platform's native order before the suffix is chosen.
		if ( byteOrder == null ) byteOrder = ByteOrder.nativeOrder();
		if ( byteOrder == ByteOrder.BIG_ENDIAN )
			usedFileName.append( "_BE" );
		else
			usedFileName.append( "_LE" );

		usedFileName.append( "_" + headerSize + ".raw" );

		// The voxel count is multiplied as a long before the cast back to int.
		bb = ByteBuffer.allocate( headerSize + (int) ( (long) xsize * ysize * zsize *
				HVoxelMacro.Depth2int( depth ) / 8 ) );
		bb.order( byteOrder );
		// The header is filled with zero bytes.
		for ( i = 0; i < headerSize; i++ )
			bb.put( (byte) 0 );

		for ( k = 0; k < zsize; k++ )
			for ( j = 0; j < ysize; j++ )
				for ( i = 0; i < xsize; i++ ) {
					int v = voxels.getValue( i, j, k );
					if ( depth == HConstVoxels.Depth.BP8 ) {
						// The casts keep only the low 8 or 16 bits of each value.
						bb.put( (byte) v );

					} else if ( depth == HConstVoxels.Depth.BP16 ) {
						bb.putShort( (short) v );

					} else if ( depth == HConstVoxels.Depth.BP32 ) {
						bb.putInt( v );

					}
				}

		// Rewinds so the channel writes the buffer from its first byte up to the limit.
		bb.position( 0 );

		FileOutputStream fos = new FileOutputStream( usedFileName.toString() );
		FileChannel fc = fos.getChannel();
		fc.write( bb );
		fc.close();
	}
}
