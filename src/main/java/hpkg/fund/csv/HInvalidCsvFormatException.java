/*
 * Checked exception that HCsvImpl's format check throws when a row's width differs from row 0.
 */
package hpkg.fund.csv;

public class HInvalidCsvFormatException extends Exception {
	public HInvalidCsvFormatException(){ super(); }
	public HInvalidCsvFormatException( String message ){ super(message); }
}
