package hpkg.fund.mmatrix;

import hpkg.fund.io.HIOMacro;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Keeps one byte per element in a single row-major array of isize() * jsize() entries.
 */
public class HMMatrixBImpl extends HAbstMMatrix
	implements HMMatrixB
{
	public HMMatrixBImpl()
	{
		super();
	}

	public HMMatrixBImpl(int row, int col)
	{
		super();
		
		// Allocation happens in the constructor body because the _value field initializer runs
		// after super() returns. It would reset anything stored before that.
		makeMMatrix(row, col);
	}

	public HMMatrixBImpl(int row, int col, double... data)
	{
		super();

		makeMMatrix(row, col, data);
	}

	public HMMatrixBImpl(HConstMMatrix mat)
	{
		super();

		makeMMatrix(mat);
	}

	public HMMatrixBImpl(double[][] data)
	{
		super();

		makeMMatrix(data);
	}

	@Override
	@Deprecated
	public void mkMMatrix(int row, int col)
	{
		super.makeMMatrix(row, col);
		_value = new byte[isize() * jsize()];
	}

	@Override
	public void makeMMatrix(int row, int col)
	{
		super.makeMMatrix(row, col);
		// super.makeMMatrix must run first, since isize() and jsize() report the new shape only
		// after it. super.jsize() is the row length in bytes, also where HMMatrix1Impl packs bits.
		_value = new byte[isize() * super.jsize()];
	}

	public byte getByteValue(int row, int col)
	{
		// Row-major index: with jsize() 4, element (2, 1) is at 2 * 4 + 1 = 9.
		return _value[row * super.jsize() + col];
	}

	public void setByteValue(int row, int col, byte value)
	{
		_value[row * super.jsize() + col] = value;
	}

	@Override
	public double getValue(int row, int col)
	{
		return (double)(getByteValue(row, col) & 0xFF);
	}

	@Override
	public void setValue(int row, int col, double value)
	{
		// The cast truncates toward zero, then keeps the low 8 bits: 2.9 stores 2, and 300.0
		// stores 44.
		setByteValue(row, col, (byte)value);
	}

	protected byte[] getByteBuffer()
	{
		return _value;
	}

	@Override
	public void clear()
	{
		super.clear();
		// Until makeMMatrix runs again, element access throws NullPointerException.
		_value = null;
	}

	public void writeBase64(DataOutput out)
		throws
			IOException
	{
		// Writes row count, column count, then the bytes as base64 text; readBase64 reads them
		// back in this order. writeUTF takes at most 65535 bytes, so longer text goes in pieces.
		out.writeInt(isize());
		out.writeInt(jsize());
		String text = HIOMacro.encodeBase64(_value);
		for (int k = 0; k == 0 || k < text.length(); k += 65535)
			out.writeUTF(text.substring(k, Math.min(text.length(), k + 65535)));
	}

	public HMMatrixB readBase64(DataInput in)
		throws
			IOException
	{
		int i;
		int isize = in.readInt();
		int jsize = in.readInt();

		// Reallocates _value to the read shape before the loop copies into it.
		makeMMatrix(isize, jsize);

		// Reads pieces until the text, without its line breaks, holds base64 for every byte.
		String text = in.readUTF();
		while (text.replaceAll("\\s", "").length() < (_value.length + 2) / 3 * 4)
			text += in.readUTF();
		byte[] buffer = HIOMacro.decodeBase64(text);
		for (i = 0; i < _value.length; i++)
		{
			_value[i] = buffer[i];
		}

		return this;
	}

	private byte[] _value = null;
}

/* -------------------- end of HMMatrixBImpl.java -------------------- */
