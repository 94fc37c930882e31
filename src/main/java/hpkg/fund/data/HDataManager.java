/*
 * Reads and writes HData object graphs and common value types on data streams. writeRoot and
 * readRoot pick a format: FT_TEXT and FT_BIN go through the inherited writeData and readData,
 * whose static code tables clear() resets once the root is done, while FT_SERIAL uses Java object
 * serialization. HData implementations call the public helpers from their field methods; each read
 * helper must be called in the same order as its write counterpart, because values carry no names.
 * Most length-prefixed helpers write 0 for null or empty.
 */
package hpkg.fund.data;

import hpkg.fund.io.HIOMacro;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixImpl;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HMVector1;
import hpkg.fund.mmatrix.HMVector1Impl;
import hpkg.fund.mmatrix.HMVectorB;
import hpkg.fund.mmatrix.HMVectorBImpl;
import hpkg.fund.mmatrix.HMVectorImpl;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.pline.HAbstDFLine;
import hpkg.fund.pline.HAbstLISCBLine;
import hpkg.fund.pline.HByteLine;
import hpkg.fund.pline.HDoubleLine;
import hpkg.fund.pline.HIntLine;
import hpkg.fund.pline.HLongLine;
import hpkg.fund.pline.HPrimitiveLine;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class HDataManager extends DataManagerCore {

	// ----------------------------------------

	public static int FT_TEXT = 1;// テキストファイルとして処理する。
	/**
	 * These codes are only compared with == in writeRoot and readRoot; any other value makes both
	 * throw IOException without writing or reading data.
	 */
	public static int FT_BIN = 2;// バイナリデータとして処理する
	public static int FT_SERIAL = 3;// シリアライズを使用して処理する

	// ----------------------------------------
	// ファイル、ストリーム入出力系
	// ----------------------------------------

	public static void writeRoot( HData data , OutputStream f , int filetype ) throws FileNotFoundException , IOException {// exception is ok

		// Closing dos also closes f, so the caller's stream cannot be used after writeRoot
		// returns.
		if( filetype == FT_TEXT ){
		
			DataOutputStream dos = new DataOutputStream( f );
			writeData( data , new HTextizedDataOutput( dos ) );// data fields
			
			dos.flush();
			dos.close();

			// clear() sets every assigned code back to SC_UNDEF and restarts numbering at 1, so
			// the same objects can be written again under a new root with full field data rather
			// than bare codes.
			clear();
		}
		else if( filetype == FT_BIN ){

			DataOutputStream dos = new DataOutputStream( f );
			writeData( data , dos );// data fields
			
			dos.flush();
			dos.close();

			clear();
		}
		else if( filetype == FT_SERIAL ){

			// Serialization tracks its own back-references, so the code tables are not touched and
			// no clear() follows.
			ObjectOutputStream oout = new ObjectOutputStream( f );
			oout.writeObject( data );

			oout.flush();
			oout.close();
		}
		else {
			throw new IOException( "Unknown File Type : " + filetype );
		}
	}

	public static HData readRoot( InputStream f , int filetype ) throws FileNotFoundException , IOException , ClassNotFoundException, InstantiationException, IllegalAccessException {// exception is ok

		if( filetype == FT_TEXT ){

			DataInputStream dis = new DataInputStream( f );
			// An object referenced several times in the file comes back as one shared instance,
			// because readData maps each code to the first object built for it.
			HData data = (HData)readData( new HTextizedDataInput( dis ) );// セッションダイアグラムを取得する
			dis.close();

			// Dropping the code-to-object table keeps a later read from resolving codes against
			// this file's objects; it also sets the codes of the objects just read back to
			// SC_UNDEF.
			clear();
			
			return data;
		}
		else if( filetype == FT_BIN ){

			DataInputStream dis = new DataInputStream( f );
			HData data = (HData)readData( dis );// セッションダイアグラムを取得する
			dis.close();

			clear();
			
			return data;
		}
		else if( filetype == FT_SERIAL ){

			ObjectInputStream oin = new ObjectInputStream( f );
			HData data = (HData)oin.readObject();
			oin.close();

			return data;
		}
		else {
			throw new IOException( "Unknown File Type : " + filetype );
		}
	}

	public static void writeRoot( HData data , String path , int filetype ) throws FileNotFoundException , IOException {// exception is ok
		writeRoot( data , HIOMacro.newOutputStreamForPath( path ) , filetype );
	}

	public static HData readRoot( String path , int filetype ) throws FileNotFoundException , IOException , ClassNotFoundException, InstantiationException, IllegalAccessException {// exception is ok
		return readRoot( HIOMacro.newInputStreamForPath( path ) , filetype );
	}

	// ----------------------------------------
	// High level IO method (flush は呼び出し側の責任)
	// ----------------------------------------

	public static void writeLineSeparator( DataOutput dout ) throws IOException {
		HTextizedDataOutput.writeLineSeparator( dout );
	}

	public static String readUTFWithChecking( String str , DataInput din ) throws IOException {// exception admissible

		String rv = din.readUTF();
	
		// A mismatch throws IOException naming both strings, e.g. reading "end" where "begin" was
		// expected.
		if( !rv.equals( str ) ) throw new IOException( "Unexpected String : " + rv + " <-> " + str );
		
		return rv;
	}
	
	public static String readUTFWithChecking( DataInput din , String str ) throws IOException {// exception admissible

		return readUTFWithChecking( str , din );
	}

	// ----------------------------------------
	// リスト系
	// ----------------------------------------

	public static void writeList( List data , DataOutput dout ) throws IOException {// dout を flush する必要あり
		
		// Null and empty lists both write size 0, and readList turns 0 into null, so an empty list
		// reads back as null.
		if( data == null || data.size() == 0 ){
			dout.writeInt( 0 );// ノーデータ
		}
		else {
			dout.writeInt( data.size() );// サイズ
			for( int i = 0 ; i < data.size() ; i ++ ){
				HDataManager.writeLineSeparator( dout );
				// Each element carries its own type tag from writeObject.
				writeObject( data.get( i ) , dout );
			}
		}
	}

	public static List readList( DataInput din ) throws IOException , ClassNotFoundException , InstantiationException , IllegalAccessException {

		int s = din.readInt();

		if( s == 0 ) return null;

		List data = new HSimpleObjLine<Object>();

		// Elements come back in written order; HData seen earlier in the same session returns as
		// the same instance.
		for( int i = 0 ; i < s ; i ++ ) data.add( readObject( din ) );

		return data;
	}

	// ----------------------------------------
	// ジェネリックのタイプが不明な場合は Generics のタグで if 文でさばくしかなさそう
	// ----------------------------------------

	private static void writeObject( Object obj , DataOutput dout ) throws IOException {// dout を flush する必要あり

		// Tags are 0 null, 1 HData, 2 HMMatrix, 3 HPrimitiveLine, and readObject switches on the
		// same numbers; the first matching instanceof decides the tag.
		if( obj == null ){
			dout.writeInt( 0 );
		}
		else if( obj instanceof HData ){
			dout.writeInt( 1 );
			writeData( ( HData )obj , dout );
		}
		else if( obj instanceof HMMatrix ){
			dout.writeInt( 2 );
			writeMMatrix( ( HMMatrix )obj , dout );
		}
		else if( obj instanceof HPrimitiveLine ){
			dout.writeInt( 3 );
			writePrimitiveLine( ( HPrimitiveLine )obj , dout );
		}
		else {
			// Other element types throw, possibly after earlier list elements were already
			// written.
			throw new IOException( "Unknown Object Type" );			
		}
	}

	private static Object readObject( DataInput din ) throws IOException , ClassNotFoundException , InstantiationException , IllegalAccessException {

		int t = din.readInt();

		if( t == 0 ){
			return null;
		}
		else if( t == 1 ){
			return readData( din );
		}
		else if( t == 2 ){
			return readMMatrix( din );
		}
		else if( t == 3 ){
			return readPrimitiveLine( din );
		}
		else {
			throw new IOException( "Unknown Object Type" );
		}
	}

	// ----------------------------------------
	// Matrix 系
	// ----------------------------------------

	public static void writeMMatrix( HMMatrix m , DataOutput dout ) throws IOException {

		// HMVector1 and HMVectorB are tested before HMVector, so such an object is tagged 1 or 2
		// even if it is also an HMVector; anything else is 100.
		int vtype = 0;
		if( m instanceof HMVector1 ) vtype = 1;
		else if( m instanceof HMVectorB ) vtype = 2;
		else if( m instanceof HMVector ) vtype = 3;
		else vtype = 100;

		dout.writeInt( vtype );// タイプの記録

		if( vtype == 1 ){

			// Tags 1 and 2 require the concrete Impl classes; another implementation throws
			// ClassCastException here.
			HMVector1Impl m1 = (HMVector1Impl)m;

			m1.writeBase64( dout );
		}
		else if( vtype == 2 ){// VECTORB

			HMVectorBImpl mb = (HMVectorBImpl)m;

			mb.writeBase64( dout );
		}
		else {

			// The generic form is isize, jsize, then values row by row; on a plain
			// DataOutputStream a 2x3 matrix takes 4 + 4 + 4 + 6 * 8 = 60 bytes with its tag.
			dout.writeInt( m.isize() );
			dout.writeInt( m.jsize() );
			
			for( int i = 0 ; i < m.isize() ; i ++ ){
				for( int j = 0 ; j < m.jsize() ; j ++ ){
					dout.writeDouble( m.getValue( i , j ) );
				}
			}
		}
	}

	public static HMMatrix readMMatrix( DataInput din ) throws IOException {// exception admissible

		int vtype = din.readInt();// タイプの読み込み

		if( vtype == 1 ){

			HMVector1Impl m1 = new HMVector1Impl();

			m1.readBase64( din );

			return m1;
		}
		else if( vtype == 2 ){// VECTORB

			HMVectorBImpl mb = new HMVectorBImpl();

			mb.readBase64( din );

			return mb;
		}
		else {
		
			int i = din.readInt();
			int j = din.readInt();
			
			HMMatrix rv = null;

			if( vtype == 3 ){
				// A type-3 vector is sized from i alone, while the j read above still bounds the
				// fill loop.
				rv = new HMVectorImpl( i );
			}
			else {
				// Tag 100 and any other unrecognised tag build a general HMMatrixImpl.
				rv = new HMMatrixImpl( i , j );
			}
			
			for( int i2 = 0 ; i2 < i ; i2 ++ ){
				for( int j2 = 0 ; j2 < j ; j2 ++ ){
					rv.setValue( i2 , j2 , din.readDouble() );
				}
			}
			
			return rv;
		}
	}

	/* その他 */

	public static HMVector readMVector( DataInput din ) throws IOException {// exception admissible
		// The stored matrix must be an HMVector, or this cast throws ClassCastException.
		return (HMVector)readMMatrix( din );
	}

	// ----------------------------------------
	// プリミティブ配列系
	// ----------------------------------------

	public static void writeDoubleArray( double[] d , DataOutput dout ) throws IOException {
		
		// Null and empty arrays both write length 0 and read back as null; the float and int
		// versions below keep the same rule.
		if( d == null || d.length == 0 ){
			dout.writeInt( 0 );
		}
		else {
			dout.writeInt( d.length );
			for( int i = 0 ; i < d.length ; i ++ ) dout.writeDouble( d[ i ] );
		}
	}

	public static double[] readDoubleArray( DataInput din ) throws IOException {

		int s = din.readInt();

		if( s == 0 ) return null;

		double[] d = new double[ s ];
		for( int i = 0 ; i < d.length ; i ++ ) d[ i ] = din.readDouble();

		return d;
	}

	public static void writeFloatArray( float[] f , DataOutput dout ) throws IOException {
		
		if( f == null || f.length == 0 ){
			dout.writeInt( 0 );
		}
		else {
			dout.writeInt( f.length );
			for( int i = 0 ; i < f.length ; i ++ ) dout.writeFloat( f[ i ] );
		}
	}

	public static float[] readFloatArray( DataInput din ) throws IOException {

		int s = din.readInt();

		if( s == 0 ) return null;

		float[] f = new float[ s ];
		for( int i = 0 ; i < f.length ; i ++ ) f[ i ] = din.readFloat();

		return f;
	}

	public static void writeIntArray( int[] d , DataOutput dout ) throws IOException {
		
		if( d == null || d.length == 0 ){
			dout.writeInt( 0 );
		}
		else {
			dout.writeInt( d.length );
			for( int i = 0 ; i < d.length ; i ++ ) dout.writeInt( d[ i ] );
		}
	}

	public static int[] readIntArray( DataInput din ) throws IOException {

		int s = din.readInt();

		if( s == 0 ) return null;

		int[] d = new int[ s ];
		for( int i = 0 ; i < d.length ; i ++ ) d[ i ] = din.readInt();

		return d;
	}

	// ----------------------------------------
	// HPrimitiveLine系
	// ----------------------------------------

	public static void writePrimitiveLine( HPrimitiveLine pl , DataOutput dout ) throws IOException {

		int vt = 0;
		
		// Tags are 0 null, 1 HIntLine, 2 HByteLine, 3 HDoubleLine, 4 HLongLine; tag 0 is followed
		// by nothing, and readPrimitiveLine returns null for it.
		if( pl == null ) vt = 0;
		else if( pl instanceof HIntLine ) vt = 1;
		else if( pl instanceof HByteLine ) vt = 2;
		else if( pl instanceof HDoubleLine ) vt = 3;
		else if( pl instanceof HLongLine ) vt = 4;
		
		dout.writeInt( vt );

		switch( vt ){
		case 1:
			// Int lines use the packed base-36 form, not writeIntLine, so they must be read back
			// with readPackedLISCBLine.
			writePackedLISCBLine( (HAbstLISCBLine)pl , dout );
			break;
		case 2:
			writeByteLine( (HByteLine)pl , dout );
			break;
		case 3:
			writeDoubleLine( (HDoubleLine)pl , dout );
			break;
		case 4:
			writeLongLine( (HLongLine)pl , dout );
			break;
		default:
			// nothing
		}
	}

	public static HPrimitiveLine readPrimitiveLine( DataInput din ) throws IOException {

		int vt = din.readInt();

		switch( vt ){
		case 1:
			return (HIntLine)readPackedLISCBLine( din , new HIntLine() );
		case 2:
			return readByteLine( din );
		case 3:
			return readDoubleLine( din );
		case 4:
			return readLongLine( din );
		default:
			return null;// nothing
		}
	}
	
	// ----------------------------------------

	public static void writeIntLine( HIntLine l , DataOutput dout ) throws IOException {
	
		if( l == null || l.size() == 0 ){
			dout.writeInt( 0 );// IntLine の有無
		}
		else {
			// Count then raw ints; readIntLine reads this layout, not the packed one.
			dout.writeInt( l.size() );// IntLine size
			for( int i = 0 ; i < l.size() ; i ++ ) dout.writeInt( l.getInt( i ) );
		}
	}

	public static void writeLongLine( HLongLine l , DataOutput dout ) throws IOException {
	
		if( l == null || l.size() == 0 ){
			dout.writeInt( 0 );// LongLine の有無
		}
		else {
			dout.writeInt( l.size() );
			for( int i = 0 ; i < l.size() ; i ++ ) dout.writeLong( l.getLong( i ) );
		}
	}

	public static HIntLine readIntLine( DataInput din ) throws IOException {

		int s = din.readInt();

		if( s == 0 ) return null;

		HIntLine l = new HIntLine();
		for( int i = 0 ; i < s ; i ++ ) l.setInt( i , din.readInt() );

		return l;
	}

	public static HLongLine readLongLine( DataInput din ) throws IOException {

		int s = din.readInt();

		if( s == 0 ) return null;

		HLongLine l = new HLongLine();
		for( int i = 0 ; i < s ; i ++ ) l.setLong( i , din.readLong() );

		return l;
	}
	
	// ----------------------------------------
	
	public static void writeByteLine( HByteLine l , DataOutput dout ) throws IOException {
	
		if( l == null || l.size() == 0 ){
			dout.writeInt( 0 );// ByteLine の有無
		}
		else {
			dout.writeInt( l.size() );// ByteLine size
			for( int i = 0 ; i < l.size() ; i ++ ) dout.writeByte( l.getByte( i ) );
		}
	}
	
	public static HByteLine readByteLine( DataInput din ) throws IOException {

		int s = din.readInt();

		if( s == 0 ) return null;

		HByteLine l = new HByteLine();
		for( int i = 0 ; i < s ; i ++ ) l.setByte( i , din.readByte() );

		return l;
	}
	
	// ----------------------------------------

	public static void writeDoubleLine( HDoubleLine l , DataOutput dout ) throws IOException {
	
		if( l == null || l.size() == 0 ){
			dout.writeInt( 0 );// DoubleLine の有無
		}
		else {
			dout.writeInt( l.size() );// DoubleLine size
			for( int i = 0 ; i < l.size() ; i ++ ) dout.writeDouble( l.getDouble( i ) );
		}
	}

	public static HDoubleLine readDoubleLine( DataInput din ) throws IOException {

		int s = din.readInt();

		if( s == 0 ) return null;

		HDoubleLine l = new HDoubleLine();
		for( int i = 0 ; i < s ; i ++ ) l.setDouble( i , din.readDouble() );

		return l;
	}
	
	// ----------------------------------------
	
	public static final String DELIMITER_PACKED_LISCB_LINE = "_"; // {HPackedLISCBLine} フォーマット専用区切り文字

	/**
	 * Encodes each long in base 36, joins them with "_" into strings of at most 65535 characters,
	 * then writes the string count and each string with writeUTF, which is limited to 65535
	 * encoded bytes; digits, '-' and '_' take one byte each there. Example: 5, 40, -1 become "5",
	 * "14", "-1", written as count 1 and "5_14_-1".
	 */
	public static void writePackedLISCBLine( HAbstLISCBLine l , DataOutput dout ) throws IOException {
	
		// null / empty
		if( l == null || l.size() == 0 ){
			dout.writeInt( 0 );// l の有無
		}
		// データ保持
		else {

			String str = Long.toString( l.getLong( 0 ) , 36 );

			StringBuilder sb = new StringBuilder( str );
			List<String> chunks = new ArrayList<String>();
		
			// 最初が決まっているので、１つ目（実際には２つ目の）の変数が無い可能性がある（要素数が１の場合）
			// けれど、出力する順番の関係で、「DELIMITER_PACKED_LISCB_LINE」を最初につける
			for( int i = 1 ; i < l.size() ; i ++ ){
			
				str = Long.toString( l.getLong( i ) , 36 );

				// When the next piece would pass the limit, the buffer becomes a chunk and
				// restarts, so the next chunk begins with "_"; StringTokenizer skips that leading
				// delimiter on reading.
				if( sb.length() + DELIMITER_PACKED_LISCB_LINE.length() + str.length() > 65535 ){
					chunks.add( sb.toString() );
					sb.setLength( 0 );
				}

				sb.append( DELIMITER_PACKED_LISCB_LINE + str );
			}
			// The last buffer is always stored, so a non-empty line writes at least one chunk and
			// 0 only ever means null or empty.
			chunks.add( sb.toString() );

			dout.writeInt( chunks.size() );
			for( String c : chunks ) dout.writeUTF( c );
		}
	}

	// pkd : PacKeD
	public static HAbstLISCBLine readPackedLISCBLine( DataInput din , HAbstLISCBLine l ) throws IOException {

		// t is the chunk count; 0 returns null instead of l.
		int t = din.readInt();

		if( t == 0 ){
			return null;
		}

		for( int c = 0 ; c < t ; c ++ ){
			StringTokenizer st = new StringTokenizer( din.readUTF() , DELIMITER_PACKED_LISCB_LINE );

			while( st.hasMoreTokens() ){
				// Values are appended, so anything already in l stays ahead of them.
				l.addLong( Long.parseLong( st.nextToken() , 36 ) );
			}
		}

		return l;
	}

	// ----------------------------------------
	
	public static void writePackedDFLine( HAbstDFLine l , DataOutput dout ) throws IOException {

		if( l == null || l.size() == 0 ){
			dout.writeInt( 0 );// l の有無
		}
		else {
		
			HLongLine ll = new HLongLine();
			
			for( int i = 0 ; i < l.size() ; i ++ ){
				// Raw bits keep every double exact, NaN payloads included, and reuse the packed
				// long format.
				ll.addLong( Double.doubleToRawLongBits( l.getDouble( i ) ) );
			}
			
			writePackedLISCBLine( ll , dout );
		}
	}

	// ----------------------------------------
	
	// pkd : PacKeD
	public static HAbstDFLine readPackedDFLine( DataInput din , HAbstDFLine l ) throws IOException {

		// 有無のフラグは readPackedLISCBLine 側で読み込む
		HLongLine ll = (HLongLine)readPackedLISCBLine( din , new HLongLine() );

		// ll is null when the writer stored 0, and l is then left untouched.
		if( ll == null ){
			return null;
		}
		
		for( int i = 0 ; i < ll.size() ; i ++ ){
			// Each long turns back into the identical double and is appended to l.
			l.addDouble( Double.longBitsToDouble( ll.getLong( i ) ) );
		}
				
		return l;
	}
}
