/*
 * Per-entry record HArgParser fills in: a declared option or a separator.
 */
package hpkg.tk.argp2;

class OptValue {
	
	String option = null;
	boolean specifiedInArgs = false;
	int maxValueNum = 0;
	String[] values = null;
	String cmt = null;
	boolean alreadyChecked = false;       // check 済みかどうか
	boolean isHR = false;
}
