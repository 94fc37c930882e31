/*
 * Contract for objects stored through the serial-code scheme: the manager reads and sets each
 * object's code, then calls the field writer or reader to move its contents.
 */
package hpkg.fund.data;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

// データクラス
public interface HData extends Cloneable , Serializable {

	// undefined Session Code : 未定義のセッションコード
	public static final int SC_UNDEF = -1;
	/**
	 * 0 stands in the stream for a null reference, so assigned codes start at 1.
	 */
	public static final int SC_NULL = 0;

	public int serialDataCode();
	public void serialDataCode( int serialDataCode );

	public void writeDataFields( DataOutput dout ) throws IOException;// さくじょし忘れると再びシリアライズされない仕様
	public void readDataFields( DataInput din ) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException;
}
