/*
 * Gives lines backed by integral storage their removal and text form, moving elements through the
 * long accessors so no value is rounded on the way.
 */
package hpkg.fund.pline;

public abstract class HAbstLISCBLine extends HAbstPrimitiveLine {
	//-------------------------------------------------------------------------
	// Methods from HPrimitiveLine
	//-------------------------------------------------------------------------
	@Override
	public void remove(final int index) {
		final int size = size();
		for (int i = index; i < size-1; i++)
			setPrimitiveLong(i, getPrimitiveLong(i+1));
		setPrimitiveLong(size-1, 0); // a later set past the end finds 0 here
		setSize(size-1);
	}
	//-------------------------------------------------------------------------
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < size(); i++) {
			long v = getPrimitiveLong(i);
			// Each value is followed by one space, so [1, 2] prints as "1 2 " and an empty line as
			// an empty string.
			buf.append(v + " ");
		}
		return buf.toString();
	}
}
