package hpkg.fund.fcsv2;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvImpl;

/**
 * Table with field names in row 0; here the row index x is passed through unchanged, so data rows
 * start at 1.
 */
public final class HFCsv extends HCsvImpl{
	public static final int YINDEX_FIELD = 0;	
	
	public HFCsv(){
		super();
	}

	public HFCsv( HCsv csv){
		super(csv);
	}
		
	public int fieldIndex(String f) throws HInvalidFieldNameException{
		int i;
		String s;
		// Only the width of row 0 is searched, since that row holds the names.
		for( i = 0; i < xsize(0); i++){
			s = getString(i, YINDEX_FIELD);
			if(f.intern() == s.intern())
				return i;
		}
		throw new HInvalidFieldNameException(f);
	}
	
	public Object getByFieldIndex( int x, int fIndex){
		// Arguments are swapped to the superclass order of column then row.
		return super.get(fIndex, x);
	}


	public Object get( int x, String f) throws HInvalidFieldNameException{
		return getByFieldIndex(x, fieldIndex(f));
	}

	public int getInt( int x, String f) throws HInvalidFieldNameException{
		// Accepts any Number, so an Integer or a Double cell both convert.
		return ((Number)get(x, f)).intValue();
	}

	public double getDouble( int x, String f) throws HInvalidFieldNameException{
		return ((Number)get(x, f)).doubleValue();
	}

	public String getString( int x, String f) throws HInvalidFieldNameException{
		return (String)get(x, f);
	}
	
	/**
	 * @param fIndex : field index
	 */
	public Object setByFieldIndex(int x, int fIndex, Object data ){
		return super.set(fIndex, x, data );
	}
		
	/**
	 * @param x     : x index of data in a Comma Separated Value file.
	 * @param f     : index of field , named*/
	public Object set(int x, String f, Object data)
			throws HInvalidFieldNameException{
		return setByFieldIndex(x, fieldIndex(f), data );
	}

	/**
	 * @param x     : x index of data in a Comma Separated Value file, witch of field index.
	 * @param label : index of field , named*/
	public Object setInt(int x, String label, int data)
			throws HInvalidFieldNameException{
		return set(x, label, new Integer(data));
	}

	/**
	 * @param x     : x index of data in a Comma Separated Value file, witch of field index.
	 * @param label : index of field , named*/
	public Object setDouble(int x, String label, double data)
			throws HInvalidFieldNameException{
		return set(x, label, new Double(data));
	}
	
	public Object setString(int x, String label, String data)
			throws HInvalidFieldNameException{
		return set(x, label, (Object)data);
	}


	/**
	 * @param fldxindex    : column index of the field.
	 * @param newLabel     : new name of the field*/
	public Object setFieldName(int fldxindex, String newLabel )
	{
		return super.setString(fldxindex, YINDEX_FIELD, newLabel );
	}

	public Object addFieldName(String label){
		return setFieldName(xsize(0), label);
	}
	
	public void setFieldNames(Object... label){
		for(int j = 0; j < label.length; j++)
			setFieldName(j, (String)label[j]);
	}

	public void setFieldNames(String[] label){
		for(int j = 0; j < label.length; j++)
			setFieldName(j, (String)label[j]);
	}
	
	public String[] getFieldNames(){
		String[] label = new String[xsize(0)];
		for(int j = 0; j < label.length; j++)
			label[j] = (String) get(j, YINDEX_FIELD);
		return label;
	}
}
