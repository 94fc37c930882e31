/*
 * Keeps a non-pixel tag as raw bytes and converts them to numbers on request. DS and IS text goes
 * through the backslash parser, US and UL go through the shared binary reader, and tags without a
 * VR are decoded by their length.
 */
package n07pkg.dicom;

import hpkg.fund.debug.HDebug;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class NTagNormal extends NTag {

	// 基本的なタグが持つデータ ＝　field //
	// ピクセルデータは例外なので使う場合はNTagPixelのgetImgで //
	private byte[] field = null;

	public NTagNormal(int g, int e, byte[] VR, String name) {
		super(g, e, VR, name);
	}

	public NTagNormal(int g, int e, byte[] VR, String name, byte[] field) {
		super(g, e, VR, name);
		this.field = field;
	}

	@Override
	public byte[] getField() {
		return field;
	}

	/**
	 * Returns the byte at index i as an unsigned value from 0 to 255.
	 */
	public int getField(int i) {
		int a = field[i];
		if (a < 0)
			a += 256;
		Integer.toHexString(a);
		return a;
	}

	// ピクセル以外のデータを数値で返すよ //
	public double[] getValue() {
		if (field == null)
			return null;
		if (VR == null) {
			// A tag without a VR, such as one this package builds itself, is decoded only when its
			// stored length is 2 or 4.
			if (getLength() == 2) {
				double[] ret = new double[1];
				ret[0] = nrbd.readByte2(field);
				return ret;
			}
			if (getLength() == 4) {
				double[] ret = new double[1];
				ret[0] = nrbd.readByte4(field);
				return ret;
			}
			return null;
		}
		if (VR.toString().compareTo(NDicomTagData.DS.toString()) == 0)
			return byteToDouble(field);

		if (VR.toString().compareTo(NDicomTagData.IS.toString()) == 0)
			return byteToDouble(field);

		if (VR.toString().compareTo(NDicomTagData.US.toString()) == 0) {
			double[] ret = new double[1];
			ret[0] = nrbd.readByte2(field);
			return ret;
		}
		if (VR.toString().compareTo(NDicomTagData.UL.toString()) == 0) {
			double[] ret = new double[1];
			ret[0] = nrbd.readByte4(field);
			return ret;
		}

		return null;
	}

	public void setField(byte[] b) {
		field = b;
	}

	public boolean isEmpty() {
		if (field == null)
			return true;
		return false;
	}

	/**
	 * The copy keeps the identity but has no field and a length of 0, so it serves as an empty tag
	 * to read into.
	 */
	@Override
	public NTag copyTag() {
		return new NTagNormal(getGroup(), getElement(), this.VR, name);
	}

	@Override
	public void readData(DataInputStream inputs) {
		try {
			int l = readLength(inputs, this.VR);
			this.setLength(l);
			// FFFFFFFF: a sequence or item of undefined length, whose elements follow as tags
			field = readFieldBytes(inputs, l == -1 ? 0 : l);
		} catch (Exception e) {
			HDebug.handleException(e);
		}
	}

	/**
	 * Reads in chunks of at most 8192 bytes. At end of stream it stops and returns fewer bytes
	 * than asked, and a length of 0 yields an empty array.
	 */
	private static byte[] readFieldBytes(DataInputStream inputs, int length) throws IOException {
		if (length < 0)
			throw new IOException("invalid tag length: " + length);
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int n = inputs.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0)
				break;
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

}
