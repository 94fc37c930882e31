package hpkg.fund.data;

import hpkg.fund.oline3.HSimpleObjLine;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// データの入出力を行う際に、同一のインスタンスの複数記録や、循環参照を行うことは可能である。（シリアライズ機能と同じ）
// そのため、入出力を行う際には必ずこのクラスを経由させなければならない
// セッションを跨いでのデータ復帰などは考慮していない
// このクラスを HData 実装者以外から呼び出すのは絶対ダメ！！
// HDataManager であって、DataManagerCore ではない。
class DataManagerCore {

	// ----------------------------------------
	// フィールド＆コンストラクタ
	// ----------------------------------------

	// 以下の２つは入出力中以外では null でなければならない
	private static List<HData> sc2dataList = null;// sc->data。0 は使用しない（null のデータがある場合は 0 が記録されるため）
	/**
	 * Maps a class name to the serial data code of the first object of that class written or read
	 * in the session. Later objects of the same class record that code, as a decimal string, in
	 * place of the name.
	 */
	private static Map<String,Integer> cn2scMap = null; // ClassName to SerialDataCode

	/**
	 * Next code to hand out. It starts at 1 because 0 (SC_NULL) marks a null reference. clear()
	 * resets it to 1.
	 */
	private static int serialDataCodeStatic = 1;

	// ----------------------------------------

	// Writer に書き出す
	// 既にデータコードが振られているデータは、データコードのみを書き出す
	//
	// 書き出すデータは -> Data Code( int ) [ --> ClassName -> Data Fields ][end]
	//                  Data Code( int ) [ --> Class ID    -> Data Fields ][end]
	public static void writeData( HData data , DataOutput dout ) throws IOException {// dout を flush する必要あり

		// データの新規取得（シリアライズ用）
		if( sc2dataList == null || cn2scMap == null ){
			// Session state is static and created lazily, so only one write or read session can
			// run at a time, and clear() must end each session.
			sc2dataList = new HSimpleObjLine<HData>();
			cn2scMap = new HashMap<String,Integer>();
		}

		// 処理開始（まだ対象となっていないセッションのみ処理され、書き出される）
		if( data == null ) dout.writeInt( HData.SC_NULL );
		else {
			// An object already coded in this session is written as its code alone, so shared and
			// cyclic references are stored once.
			if( data.serialDataCode() == HData.SC_UNDEF ){// セッションのコードがまだ定義されていない場合

				data.serialDataCode( serialDataCodeStatic++ );// データコードをつける
				dout.writeInt( data.serialDataCode() );// データコード

				// The code is assigned and registered before writeDataFields, so a cycle back to
				// this object reaches the else branch instead of recursing.
				sc2dataList.set( data.serialDataCode() , data );// get で取得できるようにする

				// Example: the first Foo gets code 3 and writes its class name; a later Foo gets
				// code 7 and writes "3".
				String className = data.getClass().getName();// クラス名
				Integer cid = cn2scMap.get( className );
				if( cid == null ){
					dout.writeUTF( className );

					cn2scMap.put( className , data.serialDataCode() );
				}
				else{
					dout.writeUTF( cid.toString() );
				}
		
				// Fields come after the code and class, so the reader can create and register the
				// instance before reading them.
				data.writeDataFields( dout );// データフィールドの追加
			}
			else {
				dout.writeInt( data.serialDataCode() );// データコード
			}
		}
	}

	// Reader から読み込む
	public static HData readData( DataInput din ) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {

		// データの新規取得（シリアライズ用）
		if( sc2dataList == null || cn2scMap == null ){
			sc2dataList = new HSimpleObjLine<HData>();
			cn2scMap = new HashMap<String,Integer>();
		}

		// 処理開始
		int serialDataCode = din.readInt();// データコード

		// Code 0 is a null reference, and no class name follows it.
		if( serialDataCode == HData.SC_NULL ) return null;
		
		// データの取得
		HData data = sc2dataList.get( serialDataCode );

		// An object already read in this session is returned as the same instance, so shared
		// references stay shared.
		if( data != null ){// データが取得できた

		}
		else {// データが取得できなかった（新規に作成しなくてはならない）

			String className = din.readUTF();// クラス名

			// A Java class name cannot be all digits, so an all-digit string is the code of an
			// earlier object of the same class.
			if( className.matches( "\\d+" ) ){// 数値であればクラスID（データコード）である
				className = sc2dataList.get( Integer.parseInt( className ) ).getClass().getName();// クラス名に変換
			}

			// The class is loaded without initialization and checked before any instance is
			// created.
			Class<?> dataClass = Class.forName( className , false , DataManagerCore.class.getClassLoader() );
			if( !HData.class.isAssignableFrom( dataClass ) ){
				throw new ClassNotFoundException( "Not a data class : " + className );
			}

			// Needs an accessible no-argument constructor.
			data = (HData)dataClass.newInstance();// インスタンス作成

			// Registered before its fields are read, so a cyclic reference back to it resolves to
			// this instance.
			sc2dataList.set( serialDataCode , data );// 対応付け

			// データフィールドの読み込み
			data.readDataFields( din );
		}

		return data;// セッションデータの取得
	}

	/**
	 * Resets every recorded object to SC_UNDEF so it can be written in full again in a later
	 * session. Otherwise writeData would emit only a stale code.
	 */
	public static void clear(){

		if( sc2dataList != null ){
			for( int i = 0 ; i < sc2dataList.size() ; i ++ ){
				HData data = sc2dataList.get( i );
				if( data != null ) data.serialDataCode( HData.SC_UNDEF );
			}
		}

		sc2dataList = null;
		cn2scMap = null;
		serialDataCodeStatic = 1;
	}
}
