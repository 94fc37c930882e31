/*
 * Holds a two-dimensional image and converts it to and from the netpbm text and binary formats.
 * Every pixel access delegates to the pixel buffer held in buf, which a constructor or make method
 * must set before pixel access; z coordinates are ignored. Reading parses the header with
 * nextToken, picks a depth from the magic number and maxval, allocates the buffer, then fills it
 * row by row; writing chooses P2 or P3 from the current depth. Color pixels are packed with red in
 * bits 0 to 7, green in 8 to 15 and blue in 16 to 23, both when reading and when writing.
 */
package hpkg.fund.pnm;

import hpkg.fund.debug.HDebug;
import hpkg.fund.pixels.HAbstPixels;
import hpkg.fund.pixels.HConstPixels;
import hpkg.fund.pixels.HMemoryPixelBufferm;
import hpkg.fund.pixels.HPixelBuffer;
import hpkg.fund.voxels.HCannotChgDepthException;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HUnsignedVoxels;
import hpkg.fund.voxels.HVoxelBuffer;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public class HPnm extends HAbstPixels {
	//-------------------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------------------
	private static final int UNDEF = 0;
	private static final int P1 = 1; // PBM, ASCII
	private static final int P2 = 2; // PGM, ASCII (< 256)
	/**
	 * Internal tag only, never read from a file: a P2 whose maxval exceeds 255 is switched to it
	 * so pixels get 16 bits.
	 */
	private static final int P2Short = 20; //PGM, ASCII (>=256)
	private static final int P3 = 3; // PPM, ASCII
	private static final int P4 = 4; // PBM, binary
	private static final int P5 = 5; // PGM, binary
	private static final int P6 = 6; // PPM, binary
	//-------------------------------------------------------------------------
	public static final String LSEP = System.getProperty("line.separator");
	//-------------------------------------------------------------------------
	private HPixelBuffer buf = null;
	//-------------------------------------------------------------------------
	public HPnm() {
	}
	//-------------------------------------------------------------------------
	public HPnm(
	final int xsize, final int ysize, final HConstVoxels.Depth depth)
	throws HVoxelMakingFailureException {
		// The in-memory buffer fixes width, height and depth; later make calls replace it.
		buf = new HMemoryPixelBufferm(xsize, ysize, depth);
	}
	//-------------------------------------------------------------------------
	public HPnm(
	final int xsize, final int ysize, final int depthCode)
	throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
		// The integer depth code is turned into a Depth by HVoxelMacro.int2Depth, which declares
		// HUnknownDepthSpecifiedException.
		buf = new HMemoryPixelBufferm(xsize, ysize, HVoxelMacro.int2Depth(depthCode));
	}
	//-------------------------------------------------------------------------
	public HPnm(final HConstPixels pixels)
	throws HVoxelMakingFailureException {
		buf = new HMemoryPixelBufferm(pixels);
	}
	//-------------------------------------------------------------------------
	public HPnm(final HPixelBuffer buf)
	throws HVoxelMakingFailureException {
		// Keeps the caller's buffer itself, so pixel writes through this object change that
		// buffer.
		this.buf = buf;
	}
	//-------------------------------------------------------------------------
	@Override
	@Deprecated
	public void mkVoxels(
	final int xsize, final int ysize, final int zsize,
	final HConstVoxels.Depth depth)
	throws HVoxelMakingFailureException {
		buf = new HMemoryPixelBufferm(xsize, ysize, depth);
	}
	//-------------------------------------------------------------------------
	@Override
	@Deprecated
	public void mkVoxels(final HConstVoxels voxels)
	throws HVoxelMakingFailureException {
		buf = new HMemoryPixelBufferm(voxels);
	}
	//-------------------------------------------------------------------------
	@Deprecated
	public void mkVoxels(final HVoxelBuffer buf)
	throws HVoxelMakingFailureException {
		// The cast throws ClassCastException when the given buffer is not an HPixelBuffer.
		this.buf = (HPixelBuffer) buf;
	}
	//-------------------------------------------------------------------------
	@Override
	public void makeVoxels(
	final int xsize, final int ysize, final int zsize,
	final HConstVoxels.Depth depth)
	throws HVoxelMakingFailureException {
		buf = new HMemoryPixelBufferm(xsize, ysize, depth);
	}
	//-------------------------------------------------------------------------
	public void makeVoxels(final HConstPixels pixels)
	throws HVoxelMakingFailureException {
		buf = new HMemoryPixelBufferm(pixels);
	}
	//-------------------------------------------------------------------------
	public void makeVoxels(final HPixelBuffer buf)
	throws HVoxelMakingFailureException {
		this.buf = buf;
	}
	//-------------------------------------------------------------------------
	// HPixels
	//-------------------------------------------------------------------------
	@Override
	public int getValue(final int x, final int y, final int z) {
		// z is not used: every call reads the single plane at (x, y).
		return buf.getValue(x, y);
	}
	//-------------------------------------------------------------------------
	@Override
	public int getUnsignedValue(final int x, final int y, final int z) {
		return buf.getUnsignedValue(x, y);
	}
	//-------------------------------------------------------------------------
	@Override
	public void setValue(final int x, final int y, final int z, final int v) {
		buf.setValue(x, y, v);
	}
	//-------------------------------------------------------------------------
	@Override public int xsize() { return buf.xsize(); }
	@Override public int ysize() { return buf.ysize(); }
	@Override public int zsize() { return buf.zsize(); }
	//-------------------------------------------------------------------------
	@Override
	public HConstVoxels.Depth depth() {
		return buf.depth();
	}
	//-------------------------------------------------------------------------
	@Override
	public void chgDepth(final HConstVoxels.Depth newDepth)
	throws HCannotChgDepthException {
		buf.chgDepth(newDepth);
	}
	//-------------------------------------------------------------------------
	// HVoxels
	//-------------------------------------------------------------------------
	@Override public boolean isAvailable() { return buf != null; }
	@Override public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Not implemented");
	}
	//-------------------------------------------------------------------------
	@Override
	public HVoxelBuffer getBuffer() {
		return buf;
	}
	//-------------------------------------------------------------------------
	@Override
	public int writeVoxels(final OutputStream os) throws IOException {
		// Only the three depths below can be written this way; P5 and P6 output needs writeP5 or
		// writeP6 called directly.
		switch (depth()) {
		case BP8: writeP2(os); break;
		case BP16: writeP2Short(os); break;
		case BP32: writeP3(os); break;
		default: throw new IOException("Unknown depth");
		}
		return 1;
	}
	//-------------------------------------------------------------------------
	public void writeP2(final OutputStream os) throws IOException {
		// The PrintWriter wraps os, and closing it at the end also closes os, so the caller cannot
		// write to it afterward.
		PrintWriter pw = new PrintWriter(os);

		final int xsize = xsize();
		final int ysize = ysize();

		pw.println("P2");
		pw.println(xsize + " " + ysize);
		// maxval is fixed at 255 and values are masked to their low byte, so the file holds 0 to
		// 255 whatever the buffer stores.
		pw.println((int) 255);
		int nPix = 0;
		for (int y = 0; y < ysize; y++) {
			for (int x = 0; x < xsize; x++) {
				pw.print(getValue(x, y) & 0xff);
				// Values are broken into lines of ten, counted across rows: with a width of 4, the
				// first line holds row 0, row 1 and half of row 2.
				if (++nPix % 10 == 0)
					pw.println();
				else
					pw.print(" ");
			}
		}
		pw.flush();
		pw.close();
	}
	//-------------------------------------------------------------------------
	public void writeP2Short(final OutputStream os) throws IOException {
		PrintWriter pw = new PrintWriter(os);

		final int xsize = xsize();
		final int ysize = ysize();

		pw.println("P2");
		pw.println(xsize + " " + ysize);
		// maxval here is taken from the data rather than fixed; if it comes out at 255 or less,
		// readVoxelsBase reads the file back as an 8-bit image.
		pw.println(new HUnsignedVoxels(this).getMinMaxValues(0)[1]);
		int nPix = 0;
		for (int y = 0; y < ysize; y++) {
			for (int x = 0; x < xsize; x++) {
				// The low 16 bits are written as an unsigned number.
				pw.print(getValue(x, y) & 0xffff);
				if (++nPix % 10 == 0)
					pw.println();
				else
					pw.print(" ");
			}
		}
		pw.flush();
		pw.close();
	}
	//-------------------------------------------------------------------------
	public void writeP5(final OutputStream os) throws IOException {
		DataOutputStream dos = new DataOutputStream(os);

		final int xsize = xsize();
		final int ysize = ysize();

		// Header strings go out byte by byte through writeString, each line ended with the
		// platform line separator.
		writeString(dos, "P5" + LSEP);
		writeString(dos, xsize + " " + ysize + LSEP);
		writeString(dos, (int) 255 + LSEP);
		// One byte per pixel, its low 8 bits; unlike writeP6, os is neither flushed nor closed
		// here.
		for (int y = 0; y < ysize; y++)
			for (int x = 0; x < xsize; x++)
				dos.writeByte((byte) (getValue(x, y)));
	}
	//-------------------------------------------------------------------------
	public void writeP3(final OutputStream os) throws IOException {
		PrintWriter pw = new PrintWriter(os);

		final int xsize = xsize();
		final int ysize = ysize();

		pw.println("P3");
		pw.println(xsize + " " + ysize);
		pw.println((int) 255);
		int nPix = 0;
		for (int y = 0; y < ysize; y++) {
			for (int x = 0; x < xsize; x++) {
				int p = getValue(x, y);
				// Unpacks the low three bytes in order, so a pixel 0x332211 prints as "17 34 51".
				pw.print((0xff & (p)) + " " +
						(0xff & (p >> 8)) + " " + (0xff & (p >> 16)));
				// Six pixels go on each line: after the sixth the counter resets and a newline is
				// printed.
				if (++nPix > 5) {
					pw.println();
					nPix = 0;
				} else
					pw.print(" ");
			}
		}
		pw.flush();
		pw.close();
	}
	//-------------------------------------------------------------------------
	public void writeP6(final OutputStream os) throws IOException {
		DataOutputStream dos = new DataOutputStream(os);

		final int xsize = xsize();
		final int ysize = ysize();

		writeString(dos, "P6" + LSEP);
		writeString(dos, xsize + " " + ysize + LSEP);
		writeString(dos, (int) 255 + LSEP);
		for (int y = 0; y < ysize; y++)
			for (int x = 0; x < xsize; x++) {
				int p = getValue(x, y);
				// Same byte order as writeP3, red from bits 0 to 7 first; the stream is then
				// flushed and closed.
				dos.writeByte((0xff & p));
				dos.writeByte(0xff & (p >> 8));
				dos.writeByte(0xff & (p >> 16));
			}
		dos.flush();
		dos.close();
	}
	//-------------------------------------------------------------------------
	private void writeString(final DataOutputStream os, final String s)
	throws IOException {
		// getBytes uses the platform default charset; the headers passed in are letters, digits,
		// spaces and line separators.
		byte[] barray = s.getBytes();

		for (int i = 0; i < barray.length; i++) {
			os.writeByte(barray[i]);
		}
	}
	//-------------------------------------------------------------------------
	@Override
	protected int readVoxelsBase(final DataInputStream is)
	throws IOException, HVoxelMakingFailureException {
		// Read magic number
		int type = UNDEF;

		// Only P2, P3, P5 and P6 are accepted; any other token, including P1 and P4, raises
		// HVoxelMakingFailureException.
		String tagString = nextToken(is);

		if (tagString.equals("P2"))
			type = P2;
		else if (tagString.equals("P3"))
			type = P3;
		else if (tagString.equals("P5"))
			type = P5;
		else if (tagString.equals("P6"))
			type = P6;
		else {
			String message = "P[pgb]m(tag = " + tagString + ") is not implemented";

			throw new HVoxelMakingFailureException(message);
		}

		// Read sizes
		final int xsize = Integer.parseInt(nextToken(is));
		// A non-numeric size or maxval makes parseInt throw NumberFormatException, which is
		// unchecked and not caught here.
		final int ysize = Integer.parseInt(nextToken(is));
		// The product is taken in long so it cannot overflow: 50000 by 50000 is 2500000000, above
		// Integer.MAX_VALUE, and is rejected.
		if ((xsize < 0) || (ysize < 0)
				|| ((long) xsize * (long) ysize > Integer.MAX_VALUE)) {
			throw new HVoxelMakingFailureException("Invalid image size");
		}
		// Read maxVal
		final int maxVal = Integer.parseInt(nextToken(is));
		// maxVal only selects the depth; pixel values are never scaled by it, so a P2 with maxval
		// 15 keeps its values 0 to 15 in an 8-bit buffer.
		if (((type == P3) || (type == P5) || (type == P6)) && (maxVal > 255)) {
			throw new HVoxelMakingFailureException("Invalid max value");
		}
		// Example: a P2 header with maxval 1023 becomes P2Short and is stored at BP16.
		if ((type == P2) && (maxVal > 255)) {
			type = P2Short;
		}
		// Read pixels
		switch (type) {
		case P2:
			// makePixels runs before each read helper, which takes its loop bounds from xsize()
			// and ysize().
			makePixels(xsize, ysize, HConstVoxels.Depth.BP8);
			readP2Buffer(is);
			break;
		case P2Short:
			makePixels(xsize, ysize, HConstVoxels.Depth.BP16);
			readP2ShortBuffer(is);
			break;
		case P3:
			makePixels(xsize, ysize, HConstVoxels.Depth.BP32);
			readP3Buffer(is);
			break;
		case P5:
			// For binary types nextToken has already consumed the single delimiter byte after
			// maxval, so the raw pixel bytes start at the stream's current position.
			makePixels(xsize, ysize, HConstVoxels.Depth.BP8);
			readP5UnsignedBuffer( is);
			break;
		case P6:
			makePixels(xsize, ysize, HConstVoxels.Depth.BP32);
			readP6UnsignedBuffer(is);
			break;
		}
		return 1;
	}
	//-------------------------------------------------------------------------
	private void readP2Buffer(
	DataInputStream ds) throws IOException{
		final int ysize = ysize();
		final int xsize = xsize();

		for (int y = 0; y < ysize; y++) {
			for (int x = 0; x < xsize; x++) {
				int v = Integer.parseInt(nextToken(ds));
				// Masking keeps the low byte, so a token 300 is stored as 44.
				setValue(x, y, 0xff & v);
			}
		}
	}
	//-------------------------------------------------------------------------
	private void readP2ShortBuffer(
	DataInputStream ds) throws IOException{
		final int ysize = ysize();
		final int xsize = xsize();

		for (int y = 0; y < ysize; y++) {
			for (int x = 0; x < xsize; x++) {
				int v = Integer.parseInt(nextToken(ds));
				// Masking keeps the low 16 bits, so 70000 is stored as 4464.
				setValue(x, y, 0xffff & v);
			}
		}
	}
	//-------------------------------------------------------------------------
	private void readP5UnsignedBuffer(
	DataInputStream ds) throws IOException {
		final int ysize = ysize();
		final int xsize = xsize();

		for (int y = 0; y < ysize; y++) {
			for (int x = 0; x < xsize; x++) {
				// readUnsignedByte throws EOFException if the data ends before every pixel is
				// read.
				int v = ds.readUnsignedByte();
				setValue(x, y, (0xff & v));
			}
		}
	}
	//-------------------------------------------------------------------------
	private void readP3Buffer(
	DataInputStream ds) throws IOException {
		final int ysize = ysize();
		final int xsize = xsize();

		for (int y = 0; y < ysize; y++) {
			for (int x = 0; x < xsize; x++) {
				int r = Integer.parseInt(nextToken(ds));
				int g = Integer.parseInt(nextToken(ds));
				int b = Integer.parseInt(nextToken(ds));

				// Packs red into bits 0 to 7, green 8 to 15, blue 16 to 23: r 17, g 34, b 51 gives
				// 0x332211. A component above 255 loses its high bits to the masks.
				setValue(
						x, y, (0xff & r) + ((0xff00 & (g << 8)) +
								((0xff0000 & (b << 16)))));
			}
		}
	}
	//-------------------------------------------------------------------------
	private void readP6UnsignedBuffer(
	DataInputStream ds) throws IOException{
		final int ysize = ysize();
		final int xsize = xsize();

		for (int y = 0; y < ysize; y++) {
			for (int x = 0; x < xsize; x++) {
				int r = ds.readUnsignedByte();
				int g = ds.readUnsignedByte();
				int b = ds.readUnsignedByte();

				// Same packing as readP3Buffer, so binary and text color files fill the buffer
				// alike.
				setValue(
						x, y, (0xff & r) + ((0xff00 & (g << 8)) +
								((0xff0000 & (b << 16)))));
			}
		}
	}
	//-------------------------------------------------------------------------
	private static String nextToken(final DataInputStream is)
	throws IOException {
		// Skip over comments and all whitespace
		byte c = is.readByte();
		// Skips spaces, tabs, line ends and comments; end of data in this phase throws
		// EOFException to the caller.
		while (true) {
			if (c == '#') {
				// A comment runs to the first line-end byte; the byte after it is read, one more
				// is skipped if it is also a line end as in a CRLF pair, and continue rechecks for
				// another comment.
				while (!isNewline(is.readByte()))
					;
				c = is.readByte();
				if (isNewline(c))
					c = is.readByte();
				continue;
			}
			if (!isWhitespace(c) && !isNewline(c))
				break;
			c = is.readByte();
		}
		// Now build the token
		byte[] buf = new byte[100];
		int n = 0;
		while (true) {
			// The first non-blank byte is already in c, so the loop stores before reading.
			buf[n++] = c;
			// End of data finishes the token, so a last number not followed by whitespace is still
			// returned.
			try {
				c = is.readByte();
			} catch (EOFException e) {
				HDebug.treatException(e);
				break;
			}
			// The delimiter that ends a token is consumed and discarded, leaving the stream just
			// past it.
			if (isWhitespace(c) || isNewline(c)) {
				break;
			}
		}
		return new String(buf, 0, n);
	}
	//-------------------------------------------------------------------------
	private static boolean isWhitespace(final byte c) {
		// Only space and tab count here; line ends are tested separately by isNewline.
		return (c == ' ') || (c == '\t');
	}
	//-------------------------------------------------------------------------
	private static boolean isNewline(final byte c) {
		return (c == '\n') || (c == '\r');
	}
}
