/*
 * Checked exception for a field name that matches no header column.
 */
package hpkg.fund.fcsv;

public class HInvalidFieldNameException extends Exception{
	public HInvalidFieldNameException(){
		super();
	}
	public HInvalidFieldNameException(String str){
		super(str);
	}

}
