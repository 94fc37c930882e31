/*
 * Holds one extra-data record, made of an integer id and a byte body padded to a multiple of 4
 * bytes.
 */
package hpkg.fund.parl;

public final class HParlExData {

	private int _id; /** identifier of this data */
	private byte[] _data; /** data body */

	public void setId( int id ) { _id = id; } 
	/**
	 * The length is rounded up to the next multiple of 4 and the tail is left zero; for example, 5
	 * bytes are stored as 8. Null data throws NullPointerException.
	 */
	public void setData( byte[] data ) {
		_data = new byte[((data.length+3)/4)*4];
		System.arraycopy( data, 0, _data, 0, data.length );
	}
	public int getId( ) { return(_id); }
	public byte[] getData( ) { return(_data); }

}
