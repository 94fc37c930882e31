package hpkg.fund.fcsv;

import hpkg.fund.csv.HCsvImpl;

/**
 * CSV table whose row 0 holds field names; data row x lives in stored row x + 1.
 */
public final class HFCsv extends HCsvImpl{
	public static final int YINDEX_FIELD = 0;	

	/**
	 * Compares interned strings, so equal text matches even from different String objects; the
	 * first matching column wins. A null name or a null header cell throws.
	 */
	final public int fieldIndex(String f) throws HInvalidFieldNameException{
		int i;
		for( i = 0; i < xsize(); i++)
			if(((String)getCell(i, YINDEX_FIELD)).intern() == f.intern())
				return i;	
		throw new HInvalidFieldNameException(f);
	}
		
	public Object getCell( int x, String f) throws HInvalidFieldNameException{
		// Skips the field-name row by shifting the row index by one.
		return super.getCell(fieldIndex(f), x + 1);
	}
	
	public int getInt( int x, String f) throws HInvalidFieldNameException{
		// Works only when the cell already holds an Integer; other types throw ClassCastException.
		return ((Integer)getCell(x, f)).intValue();
	}

	public double getDouble( int x, String f) throws HInvalidFieldNameException{
		return ((Double)getCell(x, f)).doubleValue();
	}
	
	public String getWord( int x, String f)  throws HInvalidFieldNameException{
		return (String)getCell(x, f);
	}

	public int parseInt( int x, String f) throws HInvalidFieldNameException{
		return Integer.parseInt(getWord(x, f));
	}
	
	public double parseDouble( int x, String f) throws HInvalidFieldNameException{
		return Double.parseDouble(getWord(x, f));
	}

	/**
	 * Deletes a data line; the field name line is skipped.
	 * @param index  : index of delete line witch of field index.
	 */
	@Override
	public void delYLine(int index){
		super.delYLine(index + 1);
	}
	
	/**
	 * @param x     : x index of data in a Comma Separated Value file.
	 * @param f     : index of field , named*/
	public void setCell(int x, String f, Object data)
			throws HInvalidFieldNameException{
		super.setCell(fieldIndex(f), x + 1, data);
	}

	/**
	 * @param x     : x index of data in a Comma Separated Value file, witch of field index.
	 * @param label : index of field , named*/
	public void setInt(int x, String label, int data)
			throws HInvalidFieldNameException{
		setCell(x, label, Integer.valueOf(data));
	}

	/**
	 * @param x     : x index of data in a Comma Separated Value file, witch of field index.
	 * @param label : index of field , named*/
	public void setDouble(int x, String label, double data)
			throws HInvalidFieldNameException{
		setCell(x, label, Double.valueOf(data));
	}
	/**
	 * @param fldxindex    : column index of the field.
	 * @param newLabel     : new name of the field*/
	public void setFieldName(int fldxindex, String newLabel )
	{
		setCell(fldxindex, YINDEX_FIELD, (Object)newLabel );
	}

	public void addFieldName(String label){
		// Writes the name into the column just past the current width.
		setFieldName(xsize(), label);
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
		String[] label = new String[xsize()];
		for(int j = 0; j < label.length; j++)
			label[j] = (String) getCell(j, YINDEX_FIELD);
		return label;
	}
	
	@Override
	public int ysize(){
		// Reports data rows only, leaving out the field-name row.
		return super.ysize() - 1;
	}
}
