/*
 * Checked exception thrown by check when a name was never declared.
 */
package hpkg.tk.argp2;

public class HNoSuchOptionDeclaredException extends Exception {
	
	public HNoSuchOptionDeclaredException() {
		
	}
	
	public HNoSuchOptionDeclaredException(String msg) {
		super(msg);
	}	
}
