/*
 * Minimal HData base that keeps its serial code in a field starting at SC_UNDEF, writes and reads
 * no fields, and gives subclasses every HDataManager helper for their own field methods.
 */
package hpkg.fund.data;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class HSimpleData extends HDataManager implements HData {

	// ----------------------------------------

	private int _serialDataCode = HData.SC_UNDEF;

	@Override
	public int serialDataCode(){
		return _serialDataCode;
	}
	
	@Override
	public void serialDataCode( int serialDataCode ){
		_serialDataCode = serialDataCode;
	}

	/**
	 * Subclasses write their fields here and read them back in the same order.
	 */
	@Override
	public void writeDataFields( DataOutput dout ) throws IOException {// exception is ok
	}

	@Override
	public void readDataFields( DataInput din ) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {// exception is ok
	}
}
