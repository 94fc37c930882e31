package hpkg.fund.csd;

import hpkg.fund.oline3.HSimpleObjLine;

import java.util.List;

// ======================================================================
public class HCSDMacro {
	/**
	 * Pushes the count of rows, then each row as a reference.
	 */
	public static void pushCSDRows( HSimpleCSDRow row, List<? extends HSimpleCSDRow> rows ){
		// The count goes first so that popCSDRows knows how many rows to read; a list must be
		// popped at the same place in the order where it was pushed.
		row.push(rows.size());
		for( HSimpleCSDRow r : rows ) row.push(r);
	}
	/**
	 * Pops a count, then that many rows.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends HSimpleCSDRow> List<T> popCSDRows( HSimpleCSDRow row ){
		int n = row.popInt();
		List<T> rows = new HSimpleObjLine<T>();
		// The cast is not checked here, so a row of another class shows up only when the caller
		// uses it as T.
		for( int i = 0; i < n; i++ ) rows.add((T)row.pop());
		return rows;
	}
}
// ======================================================================
