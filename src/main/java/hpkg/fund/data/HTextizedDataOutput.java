/*
 * Turns each primitive written through DataOutput into text and writes it, followed by a comma, to
 * a wrapped DataOutput, giving records like "1,true,-56,". Methods that copy caller bytes or chars
 * verbatim throw IOException instead, since they could carry the delimiter. writeUTF alone writes
 * raw bytes, after a byte-count token. Line breaks come only from the static writeLineSeparator.
 */
package hpkg.fund.data;

import hpkg.fund.io.HIOMacro;

import java.io.DataOutput;
import java.io.IOException;

public class HTextizedDataOutput implements DataOutput
{
	public static final int DELIMITER = ',';

	public static final String EMSG =
			"管理されていないデリミタが混入される可能性があるのでこのメソッドは提供していません";
	private DataOutput dout = null;

	/**
	 * テキスト化された値を書き込むために、オブジェクトを生成します。
	 *
	 * @param dout 実体データの書き込み先
	 */
	public HTextizedDataOutput (DataOutput dout)
	{
		this.dout = dout;
	}

	@Override
	public void write (byte[] b) throws IOException
	{
		//管理されていないデリミタが混入し得るため、提供しない。
		throw new IOException(EMSG);
	}

	@Override
	public void write (byte[] b, int off, int len) throws IOException
	{
		//上記と同じ理由で、提供しない。
		throw new IOException(EMSG);
	}

	@Override
	public void write (int b) throws IOException
	{
		// The whole int is written as text, not just its low byte: 300 gives "300,".
		writeToken(Integer.toString(b));
	}

	@Override
	public void writeBoolean (boolean v) throws IOException
	{
		writeToken(Boolean.toString(v));
	}

	@Override
	public void writeByte (int v) throws IOException
	{
		// Only the low eight bits count: 200 casts to -56 and is written "-56,".
		writeToken(Byte.toString((byte)v));
	}

	@Override
	public void writeBytes (String s) throws IOException
	{
		//上記と同じ理由で、提供しない。
		throw new IOException(EMSG);
	}

	@Override
	public void writeChar (int v) throws IOException
	{
		// As its code, so a comma, a line break or a character above 255 is kept: ',' is "44,".
		writeToken(Integer.toString((char)v));
	}

	@Override
	public void writeChars (String s) throws IOException
	{
		//上記と同じ理由で、提供しない。
		throw new IOException(EMSG);
	}

	@Override
	public void writeDouble (double v) throws IOException
	{
		// Double.toString is locale-free and has the digits that parseDouble needs to give v back.
		writeToken(Double.toString(v));
	}

	@Override
	public void writeFloat (float v) throws IOException
	{
		writeToken(Float.toString(v));
	}

	@Override
	public void writeInt (int v) throws IOException
	{
		writeToken(Integer.toString(v));
	}

	@Override
	public void writeLong (long v) throws IOException
	{
		writeToken(Long.toString(v));
	}

	@Override
	public void writeShort (int v) throws IOException
	{
		writeToken(Short.toString((short)v));
	}

	@Override
	public void writeUTF (String s) throws IOException
	{
		//s.length() == 0 に対しては対処してある（はず）。
		byte[] data = s.getBytes();

		// The length counts default-charset bytes, not chars: "ab" gives "2,ab,", and a reader
		// trusting the count can pass over commas inside the data.
		writeInt(data.length);
		for (int i = 0; i < data.length; i ++)
		{
			dout.writeByte(data[i]);
		}
		dout.writeByte(DELIMITER);
	}

	private void writeToken (String tk) throws IOException
	{
		// writeBytes keeps only the low byte of each char, which is enough because every token
		// here is ASCII.
		dout.writeBytes(tk);
		dout.writeByte(DELIMITER);
	}

	/**
	 * Writes the separator straight to the wrapped output with no comma after it; any other
	 * DataOutput is left untouched.
	 */
	public static void writeLineSeparator (DataOutput out) throws IOException
	{
		if (out instanceof HTextizedDataOutput)
		{
			((HTextizedDataOutput) out).dout.writeBytes(HIOMacro.LSEP);
		}
	}
}
