/*
 * Checked exception for input that is not a valid parl header.
 */
package hpkg.fund.parl;

public class HNotParlException extends Exception {
	public HNotParlException( ) { super(); }
	public HNotParlException( String msg ) { super( msg ); }
}
