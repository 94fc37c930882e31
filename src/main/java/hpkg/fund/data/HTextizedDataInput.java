/*
 * Reads primitive values from comma-separated text by wrapping another DataInput and consuming it
 * one byte at a time. Numeric and boolean reads take the next token and parse it with the standard
 * wrapper-class parsers, so malformed numeric text raises NumberFormatException. Strings are a
 * length token, that many raw bytes, then one delimiter byte. Byte-count methods throw IOException
 * instead.
 */
package hpkg.fund.data;

import hpkg.fund.debug.HDebug;
import hpkg.fund.io.HIOMacro;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

// テキストファイル
public class HTextizedDataInput implements DataInput {

	// ----------------------------------------
	// フィールド＆コンストラクタ
	// ----------------------------------------

	public static final int DELIMITER = 44;// ,
	public static final String EMSG = "デリミタを読み飛ばす可能性がありますのでこのメソッドは提供していません";

	private DataInput din = null;
	
	public HTextizedDataInput( DataInput din ){
		this.din = din;
	}

	// ----------------------------------------

	@Override// exception admissible
	public boolean readBoolean() throws IOException {
		return Boolean.parseBoolean( nextToken() );
	}

	@Override
	public byte readByte() throws IOException {
		return Byte.parseByte( nextToken() );
	}

	@Override// exception admissible
	public char readChar() throws IOException {
		// The character is stored as its decimal code, so token "65" yields 'A'.
		return (char)Integer.parseInt( nextToken() );
	}

	@Override// exception admissible
	public double readDouble() throws IOException {
		return Double.parseDouble( nextToken() );
	}
	
	@Override// exception admissible
	public float readFloat() throws IOException {
		return Float.parseFloat( nextToken() );
	}

	@Override
	public void readFully( byte[] b ) throws IOException {
		throw new IOException( EMSG );
	}

	@Override
	public void readFully( byte[] b , int off , int len ) throws IOException {
		throw new IOException( EMSG );
	}

	@Override// exception admissible
	public int readInt() throws IOException {
		return Integer.parseInt( nextToken() );
	}

	@Override
	public String readLine() throws IOException {
		throw new IOException( EMSG );
	}

	@Override// exception admissible
	public long readLong() throws IOException {
		return Long.parseLong( nextToken() );
	}

	@Override// exception admissible
	public short readShort() throws IOException {
		return Short.parseShort( nextToken() );
	}

	@Override// exception admissible
	public int readUnsignedByte() throws IOException {
		return HIOMacro.unsignedByteValue( readByte() );
	}

	@Override// exception admissible
	public int readUnsignedShort() throws IOException {
		return HIOMacro.unsignedShortValue( readShort() );
	}

	@Override// exception admissible
	public String readUTF() throws IOException {

		// The length counts bytes, not characters, and the raw bytes may include commas or line
		// breaks because they are not tokenized.
		int l = readInt();

		byte[] b = new byte[ l ];

		for( int i = 0 ; i < l ; i ++ ){
			b[ i ] = (byte)din.readUnsignedByte();
		}

		// 末尾の区切り文字を読み飛ばす
		din.readUnsignedByte();

		// Decoding uses the platform default charset.
		String rv = new String( b );

		debugPrint( rv );

		return rv;
	}

	@Override
	public int skipBytes( int n ) throws IOException {
		throw new IOException( EMSG );
	}

	// ----------------------------------------

	private String nextToken() throws IOException {// if EOF then skip delimiter

		StringBuilder sb = new StringBuilder();

		try {															

			while( true ){
				// At end of stream this throws EOFException, which ends the loop and returns
				// whatever was collected, possibly an empty token that then fails numeric parsing.
				int b = din.readUnsignedByte();
			
				if( b == DELIMITER ) break;
			
				else if( b == '\r' || b == '\n' ){
					// A line break ends a token only once it has text, so blank lines and the LF
					// after a CR are skipped, while a comma ends even an empty token.
					if( sb.length() != 0 ) break;
				}
				else {
					sb.append( (char)b );
				}
			}
		}
		catch( EOFException e ){
			HDebug.treatException( e );
		}

		String rv = sb.toString();

		debugPrint( rv );
		
		return rv;
	}

	// ----------------------------------------

	private void debugPrint( String str ){
    }
}
