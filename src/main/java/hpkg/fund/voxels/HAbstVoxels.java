/*
 * Reads and writes voxel data through layered stream chains and supplies shared helpers for voxel
 * classes that extend it. Every reader and writer, whatever its source, ends in
 * readVoxels(InputStream) or writeVoxels(OutputStream), which wrap the stream in a Data stream and
 * hand it to readVoxelsBase or writeVoxelsBase. Those two hooks, like xsize, depth, getValue and
 * setValue, only throw here, so a subclass must supply them. File names pick a path: "-" or null
 * means the console, a ".gz" suffix adds gzip, and the ciphered variants gzip and then
 * AES-encrypt. Limit values, normalization and float accessors are built only on depth, getValue
 * and setValue.
 */
package hpkg.fund.voxels;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.io.HIOMacro;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class HAbstVoxels implements HVoxels, Cloneable {

	/**
	 * Without a mode or padding, Cipher.getInstance uses the provider's defaults for both. The
	 * same string names the SecretKeySpec algorithm, so passwd must be 16, 24 or 32 bytes or init
	 * throws InvalidKeyException.
	 */
	public static final String CIPHER_TRANSFORMATION = "AES";

	//-------------------------------------------------------------
	//
	//	File I / O
	//

	//	int readVoxels(File)
	public int readVoxels(File f) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
		FileInputStream fin = new FileInputStream(f);
		BufferedInputStream bin = new BufferedInputStream(fin, streamBufferSize());
		// readVoxels(InputStream) closes its DataInputStream, and that close passes down through
		// bin to fin, so both streams are already closed when the two close calls below run.
		int i = readVoxels(bin);
		bin.close();
		fin.close();
		return i;
	}

	//	int readVoxels(String)
	//		names ending with .gz are read as gzip-compressed data.
	public int readVoxels(String bfn) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
		// The regex must match the whole name and ignores case: "a.GZ" goes to the gzip reader,
		// but "a.gz.bak" and "-" do not.
		if (bfn != null && bfn.matches("(?i).*\\.gz")) return readGZippedVoxels(bfn);
		return readNonGZippedVoxels(bfn);
	}

	private int readNonGZippedVoxels(String bfn) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
		FileInputStream fin = null;
		// Null or "-" (STDIN) reads the process's standard input instead of a file.
		if (bfn != null && !bfn.equals(STDIN)) {
			fin = new FileInputStream(bfn);
		} else {
			fin = new FileInputStream(FileDescriptor.in);
		}
		BufferedInputStream bin = new BufferedInputStream(fin, streamBufferSize());
		int i = readVoxels(bin);
		bin.close();
		fin.close();
		return i;
	}

	//	reads gzip-compressed voxels from a file.
	public int readGZippedVoxels(String bfn) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
		FileInputStream fin = new FileInputStream(bfn);
		BufferedInputStream bin = new BufferedInputStream(fin, streamBufferSize());
		// The chain is file, then a 1 MiB buffer, then GZIPInputStream, then another buffer. It is
		// built by the InputStream overload, because bin's static type is BufferedInputStream.
		int i = readGZippedVoxels(bin);
		bin.close();
		fin.close();
		return i;
	}

	public int readGZippedVoxels(InputStream ifs) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
		GZIPInputStream gzin = new GZIPInputStream(ifs);
		BufferedInputStream bin = new BufferedInputStream(gzin, streamBufferSize());
		int i = readVoxels(bin);
		bin.close();
		gzin.close();
		return i;
	}

	/**
	 * Java picks this overload only when the argument's static type is GZIPInputStream. The stream
	 * is read as is, with no second gzip layer, while a GZIPInputStream held in an InputStream
	 * variable would be unpacked twice.
	 */
	public int readGZippedVoxels(GZIPInputStream ifs) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
		return readVoxels(ifs);
	}

	//	read ciphered voxels
	public int readVoxelss(String bfn) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException
	, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
		// Uses the fixed 16-byte key from defaultPasswd, so it reads only data written by
		// writeVoxelss or with that same key.
		return readGZippedCipheredVoxels(bfn, defaultPasswd());
	}

	public int readGZippedCipheredVoxels(String bfn, byte[] passwd) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException
	, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
		FileInputStream fin = null;
		if (bfn != null && !bfn.equals(STDIN)) {
			fin = new FileInputStream(bfn);
		} else {
			fin = new FileInputStream(FileDescriptor.in);
		}
		BufferedInputStream bin = new BufferedInputStream(fin, streamBufferSize());
		// Handles "-" and null like readNonGZippedVoxels, so ciphered data can also come from
		// standard input.
		int i = readGZippedCipheredVoxels(bin, passwd);
		bin.close();
		fin.close();
		return i;
	}

	public int readGZippedCipheredVoxels(InputStream ifs, byte[] passwd) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException
	, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
		SecretKeySpec sks = new SecretKeySpec(passwd, CIPHER_TRANSFORMATION);

		Cipher cip = Cipher.getInstance(CIPHER_TRANSFORMATION);
		cip.init(Cipher.DECRYPT_MODE, sks);
		// Decrypts first and unpacks gzip second, the reverse of the write path's
		// gzip-then-encrypt order.
		CipherInputStream cin = new CipherInputStream(ifs, cip);

		BufferedInputStream bin = new BufferedInputStream(cin, streamBufferSize());
		// bin is a BufferedInputStream, so readGZippedVoxels(InputStream) runs and adds the
		// GZIPInputStream layer over the decrypted bytes.
		int i = readGZippedVoxels(bin);
		bin.close();
		cin.close();
		return i;
	}

	//	readVoxels(stream)
	public int readVoxels(InputStream ifs) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
		// Closing din closes ifs and every stream under it, so a caller's stream is always closed
		// once this returns.
		DataInputStream din = new DataInputStream(ifs);
		int i = readVoxelsBase(din);
		din.close();
		return i;
	}
	/**
	 * Subclass hook that parses the voxel format. The int it returns is passed back unchanged by
	 * every reader above.
	 */
	protected int readVoxelsBase(DataInputStream din) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
		throw new UnsupportedOperationException("in HAbstVoxels");
	}

	//	int writeVoxels(File)
	public int writeVoxels(File f) throws IOException {
		FileOutputStream fos = new FileOutputStream(f);
		BufferedOutputStream bos = new BufferedOutputStream(fos, streamBufferSize());
		// writeVoxels(OutputStream) closes its DataOutputStream, which closes bos and fos. The
		// flush and close calls below repeat an already finished close.
		int i = writeVoxels(bos);
		bos.flush();
		bos.close();
		fos.flush();
		fos.close();
		return i;
	}

	//	int writeVoxels(String)
	//		names ending with .gz are written as gzip-compressed data.
	public int writeVoxels(String bfn) throws IOException {
		// Same whole-name, case-insensitive ".gz" test as readVoxels(String), so a name written as
		// gzip is read back as gzip.
		if (bfn != null && bfn.matches("(?i).*\\.gz")) return writeGZippedVoxels(bfn);
		return writeNonGZippedVoxels(bfn);
	}
	public int writeNonGZippedVoxels(String bfn) throws IOException {
		FileOutputStream fos = null;
		// Null or "-" (STDOUT) writes to the stream from HIOMacro.newStdoutStream instead of a
		// file.
		if (bfn != null && !bfn.equals(STDOUT)) {
			fos = new FileOutputStream(bfn);
		} else {
			fos = HIOMacro.newStdoutStream();
		}
		BufferedOutputStream bos = new BufferedOutputStream(fos, streamBufferSize());
		int i = writeVoxels(bos);
		bos.flush();
		bos.close();
		fos.flush();
		fos.close();
		return i;
	}

	//	int writeGZippedVoxels(String)
	public int writeGZippedVoxels(String bfn) throws IOException {
		FileOutputStream fos = new FileOutputStream(bfn);
		BufferedOutputStream bos = new BufferedOutputStream(fos, streamBufferSize());
		// bos's static type is BufferedOutputStream, so the OutputStream overload runs and adds
		// the gzip layer.
		int i = writeGZippedVoxels(bos);
		bos.flush();
		bos.close();
		fos.flush();
		fos.close();
		return i;
	}
	public int writeGZippedVoxels(OutputStream ofs) throws IOException {
		// The chain built here is DataOutputStream, then a 1 MiB buffer, then gzip, then ofs.
		// Closing the DataOutputStream inside writeVoxels closes gzout, which writes the gzip
		// trailer, and then closes ofs.
		GZIPOutputStream gzout = new GZIPOutputStream(ofs);
		BufferedOutputStream bos = new BufferedOutputStream(gzout, streamBufferSize());
		int i = writeVoxels(bos);
		bos.flush();
		bos.close();
		gzout.finish();
		gzout.flush();
		gzout.close();
		return i;
	}

	/**
	 * Chosen only when the argument's static type is GZIPOutputStream. The data goes straight into
	 * that stream with no second gzip layer, and writeVoxels closes it.
	 */
	public int writeGZippedVoxels(GZIPOutputStream ofs) throws IOException {
		return writeVoxels(ofs);
	}

	//	writeVoxelss
	public int writeVoxelss(String bfn) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException
	, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
		// Writes with defaultPasswd, the key readVoxelss expects.
		return writeGZippedCipheredVoxels(bfn, defaultPasswd());
	}

	public int writeGZippedCipheredVoxels(String bfn, byte[] passwd) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException
	, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {

		FileOutputStream fos = null;
		if (bfn != null && !bfn.equals(STDOUT)) {
			fos = new FileOutputStream(bfn);
		} else {
			fos = HIOMacro.newStdoutStream();
		}
		BufferedOutputStream bos = new BufferedOutputStream(fos, streamBufferSize());
		// Covers the console as well, since "-" and null pick the standard output stream.
		int i = writeGZippedCipheredVoxels(bos, passwd);
		bos.flush();
		bos.close();
		fos.flush();
		fos.close();
		return i;
	}

	public int writeGZippedCipheredVoxels(OutputStream ofs, byte[] passwd) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException
	, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
		SecretKeySpec sks = new SecretKeySpec(passwd, CIPHER_TRANSFORMATION);

		Cipher cip = Cipher.getInstance(CIPHER_TRANSFORMATION);
		// In encrypt mode the cipher's final block, with any padding, is written only when cout is
		// closed. Here that close comes as the close passes down from the innermost
		// DataOutputStream.
		cip.init(Cipher.ENCRYPT_MODE, sks);
		CipherOutputStream cout = new CipherOutputStream(ofs, cip);
		BufferedOutputStream bos = new BufferedOutputStream(cout, streamBufferSize());
		// Gzip runs before encryption, because encrypted bytes would not compress.
		// readGZippedCipheredVoxels undoes the steps in the reverse order.
		int i = writeGZippedVoxels(bos);
		bos.flush();
		bos.close();
		cout.flush();
		cout.close();
		return i;
	}

	public int writeVoxels(OutputStream ofs) throws IOException {
		DataOutputStream dos = new DataOutputStream(ofs);
		int i = writeVoxelsBase(dos);
		// Closing dos also closes ofs and everything it wraps, so the caller's stream is closed on
		// return.
		dos.close();
		return i;
	}
	/**
	 * Subclass hook that writes the voxel format. Its int result is passed back unchanged by every
	 * writer above.
	 */
	protected int writeVoxelsBase(DataOutputStream dos) throws IOException {
		throw new UnsupportedOperationException("in HAbstVoxels");
	}

	//-------------------------------------------------------------
	//
	//	Utils.
	//
	//	buffer size used for all buffered streams (1 MiB).
	public static int streamBufferSize() {
		// 1024*1024 = 1,048,576 bytes. Each layer allocates its own buffer, so a ciphered read or
		// write holds three of these at once.
		int i = 1024*1024;
		return i;
	}

	//	16-byte key derived from a fixed phrase and a cosine pattern.
	public static final byte[] defaultPasswd() {
		// getBytes() uses the platform default charset, so the phrase bytes can vary between
		// platforms.
		byte[] pw0 = "PASSWD_PLACEHOLDER".getBytes();
		byte[] pw = new byte[16];
		for (int i = 0; i < pw.length; ++i) {
			byte chr = 0;
			// The cosine term rounds to -1, 0 or 1. For example, i=0 gives cos(0)=1 and adds 1,
			// while i=3 gives cos(15π/16)≈-0.98 and adds -1. Byte addition wraps on overflow.
			chr += (byte)Math.round(Math.cos(5.*Math.PI * (float)i / (float)pw.length));
			if (i < pw0.length) chr += pw0[i];
			pw[i] = chr;
		}
		// Builds a new array on every call, so a caller may change the result without affecting
		// later calls.
		return pw;
	}

	//-------------------------------------------------------------
	//
	//	Limit values.
	//
	//	maxLimitValue/ minLimitValue/ (maxUnsignedLimitValue/ minUnsignedLimitValue)
	//
	public int maxLimitValue() {
		// Signed range per depth. BP64D and BPU are not listed and reach the default case, which
		// throws.
		switch (depth()) {
		case BP1: return 0x01;
		case BP8: return 0x7f;
		case BP16: return 0x7fff;
		case BP32: return 0x7fffffff;
		default:	throw new HExceptionWrapper(new Exception("invalid depth"));
		}
	}

	public int minLimitValue() {
		switch (depth()) {
		case BP1: return 0x00;
		case BP8: return -0x80;
		case BP16: return -0x8000;
		// As an int literal, 0x80000000 is Integer.MIN_VALUE (-2147483648).
		case BP32: return 0x80000000;
		default:	throw new HExceptionWrapper(new Exception("invalid depth"));
		}
	}

	//	maxBandLimitValue/ minBandLimitValue/ (maxUnsignedBandLimitValue/ minUnsignedBandLimitValue)
	public int maxBandLimitValue() {
		// Per-band signed range. BP8 and BP32 share the 8-bit bounds, and unlisted depths throw as
		// in maxLimitValue.
		switch (depth()) {
		case BP1: return (int)0x01;
		case BP8:
		case BP32: return (int)0x7f;
		case BP16: return (int)0x7fff;
		default:	throw new HExceptionWrapper(new Exception("invalid depth"));
		}
	}

	public int minBandLimitValue() {
		switch (depth()) {
		case BP1: return (int)0x0;
		case BP8:
		case BP32: return (int)-0x80;
		case BP16: return (int)-0x8000;
		default:	throw new HExceptionWrapper(new Exception("invalid depth"));
		}
	}

	public int maxUnsignedLimitValue() {
		switch (depth()) {
		case BP1: return 0x01;
		case BP8: return 0xff;
		case BP16: return 0xffff;
		// -1 has all 32 bits set, which is 0xffffffff read as unsigned. A caller comparing it as a
		// signed int sees -1.
		case BP32: return -1;
		default:	throw new HExceptionWrapper(new Exception("invalid depth"));
		}
	}

	public int minUnsignedLimitValue() {
		return 0;
	}

	public int maxUnsignedBandLimitValue() {
		switch (depth()) {
		case BP1: return 0x1;
		case BP8:
		case BP32: return (int)0xff;
		case BP16: return (int)0xffff;
		default:	throw new HExceptionWrapper(new Exception("invalid depth"));
		}
	}

	public int minUnsignedBandLimitValue() {
		return 0;
	}

	public int[] getMinMaxValues(int fp) {
		// Work is done in HVoxelMacro with this object as the source. The result is passed back
		// unchanged.
		return HVoxelMacro.getMinMaxValues(this, fp);
	}

	//	linearly maps [lowerlimit, upperlimit] onto [new_lowerlimit, new_upperlimit], clamping the result.
	public void normalizeValues(int lowerlimit, int upperlimit, int new_lowerlimit, int new_upperlimit) {
		for (int z = 0; z < zsize(); ++z) {
			for (int y = 0; y < ysize(); ++y) {
				for (int x = 0; x < xsize(); ++x) {
					// The math is done in double, so large ranges don't overflow int. Example:
					// mapping [0,255] onto [0,1000], the value 128 gives 1000*128/255 ≈ 501.96,
					// which rounds to 502.
					double newval = (double)(new_upperlimit-new_lowerlimit)*(double)(getValue(x,y,z) - lowerlimit)/(double)(upperlimit-lowerlimit) + (double)new_lowerlimit;
					// Values outside [lowerlimit, upperlimit] would map beyond the new range, so
					// they are clamped to its ends.
					if (newval < new_lowerlimit) newval = new_lowerlimit;
					if (newval > new_upperlimit) newval = new_upperlimit;
					setValue(x,y,z, (int)Math.round(newval));
				}
			}
		}
	}

	//-------------------------------------------------------------
	//
	//	Meta.
	//
	public Object clone() throws CloneNotSupportedException {
		// super.clone makes a field-by-field copy, so an array a subclass holds is shared by the
		// copy unless that subclass overrides clone.
		return ((HAbstVoxels)super.clone());
	}
	/**
	 * Empty hook that finalize calls after super.finalize. Subclasses can override it to drop
	 * their buffers.
	 */
	public void clear() {
	}
	public void finalize() throws Throwable {
		super.finalize();
		clear();
	}

	//-------------------------------------------------------------
	//
	//	Accessors.
	//
	@Deprecated
	public float getFValue(int x, int y, int z) {
		// Same as getFloatValue.
		return Float.intBitsToFloat(getValue(x, y, z));
	}

	public float getFloatValue(int x, int y, int z) {
		// Reads the stored int as raw float bits. For example, 0x3f800000 gives 1.0f, the bits
		// setFloatValue stores for 1.0f.
		return Float.intBitsToFloat(getValue(x, y, z));
	}
	public double getDoubleValue(int x, int y, int z) {
		// Goes through float, so a value stored with setDoubleValue comes back with only float
		// precision.
		return getFloatValue(x, y, z);
	}

	@Deprecated
	public void setFValue(int x, int y, int z, float d) {
		// Same as setFloatValue.
		setValue(x, y, z, Float.floatToRawIntBits(d));
	}

	public void setFloatValue(int x, int y, int z, float d) {
		setValue(x, y, z, Float.floatToRawIntBits(d));
	}

	public void setDoubleValue(int x, int y, int z, double d) {
		// The narrowing cast drops precision, and magnitudes beyond the float range become
		// infinity.
		setFloatValue(x, y, z, (float)d);
	}

	//-------------------------------------------------------------
	//
	//	Index handling.
	//
	@Deprecated
	public boolean chkIndex(int x, int y, int z) {
		// Same test as checkIndex.
		return 0 <= x && x < xsize()
		&& 0 <= y && y < ysize()
		&& 0 <= z && z < zsize();
	}

	/**
	 * Each index must lie in [0, size). The sizes come from xsize, ysize and zsize, so this throws
	 * until a subclass supplies them.
	 */
	public boolean checkIndex(int x, int y, int z) {
		return 0 <= x && x < xsize()
		&& 0 <= y && y < ysize()
		&& 0 <= z && z < zsize();
	}

	//-------------------------------------------------------------
	//
	//	Buffer making.
	//
	//	mkVoxels(...)
	//
	public void makeVoxels(int x, int y, int z, int depth)
	throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
		// The int depth is converted by HVoxelMacro.int2Depth, which declares
		// HUnknownDepthSpecifiedException for codes it does not recognize.
		makeVoxels(x, y, z, HVoxelMacro.int2Depth(depth));
	}

	public void makeVoxels(HVoxelBuffer o) throws HVoxelMakingFailureException {
		// The cast throws ClassCastException when o is not also an HConstVoxels.
		makeVoxels((HConstVoxels)o);
	}

	public void makeVoxels(int x, int y, int z, Depth d, int... fill)
	throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
		// Allocates first, so setValue has a buffer. fill must hold at least x*y*z values, or
		// indexing throws.
		makeVoxels(x, y, z, d);
		for (int a = 0; a < z; ++a) {
			for (int b = 0; b < y; ++b) {
				for (int c = 0; c < x; ++c) {
					// x varies fastest, then y, then z. For x=2 and y=3, voxel (1,2,1) reads
					// fill[1*6 + 2*2 + 1] = fill[11].
					setValue(c, b, a, fill[a * x * y + b * x + c]);
				}
			}
		}
	}

	@Deprecated
	public void mkVoxels(HConstVoxels o) throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}

	@Deprecated
	public void mkVoxels(int x, int y, int z, Depth d) throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}

	public void makeVoxels(HConstVoxels o) throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}

	public void makeVoxels(int x, int y, int z, Depth d) throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}

	//-------------------------------------------------------------
	//
	//	Accessors for status.
	//
	public boolean isAvailable() {
		// Always true here. A subclass or decorator may report its own state instead.
		return true;
	}

	//	depth changer.
	public void chgDepth(Depth d) throws HCannotChgDepthException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The geometry, depth and value accessors below throw here. Limit values, normalizeValues,
	 * checkIndex and the float accessors depend on them, so a subclass must override all of them.
	 */
	public int xsize() {
		throw new UnsupportedOperationException();
	}
	public int ysize() {
		throw new UnsupportedOperationException();
	}
	public int zsize() {
		throw new UnsupportedOperationException();
	}
	public Depth depth() {
		throw new UnsupportedOperationException();
	}

	//-------------------------------------------------------------
	//
	//	Accessors.
	//
	public int getValue(int x, int y, int z) {
		throw new UnsupportedOperationException();
	}

	public int getUnsignedValue(int x, int y, int z) {
		throw new UnsupportedOperationException();
	}

	public void setValue(int x, int y, int z, int d) {
		throw new UnsupportedOperationException();
	}

	public Object getBuffer() {
		throw new UnsupportedOperationException();
	}

}
