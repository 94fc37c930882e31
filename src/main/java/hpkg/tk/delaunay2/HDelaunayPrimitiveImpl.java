/*
 * Holds a simplex's points in an indexed list and reads and writes itself as an item: parseItem
 * takes a dpoint key list of stub points up to a semicolon, and overwriteStubItemsWith later
 * replaces the stubs with real points from the given table.
 */
package hpkg.tk.delaunay2;

import hpkg.fund.item10.HComment;
import hpkg.fund.item10.HInvalidItemFormatException;
import hpkg.fund.item10.HItem;
import hpkg.fund.item10.HItemTokenizer;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;

import java.util.HashMap;
import java.util.List;

/**
 * The DPrimitive definition
 */
public class HDelaunayPrimitiveImpl extends HComment implements HDelaunayPrimitive
{
	private HObjLine<HDelaunayPoint>	dps = new HSimpleObjLine();		// DPoint-keyList


	/**************************************************************************
	 * HDelaunayPrimitive methods
	 **************************************************************************/

	public void setDPoints(HDelaunayPoint p1, HDelaunayPoint p2, HDelaunayPoint p3) {
		// Points go to fixed positions 0 to 2, or 0 to 3 in the four-point form, so the builder's
		// vertex order and orientation are kept.
		dps.set(0, p1);
		dps.set(1, p2);
		dps.set(2, p3);
	}

	public void setDPoints(HDelaunayPoint p1, HDelaunayPoint p2, HDelaunayPoint p3, HDelaunayPoint p4) {
		dps.set(0, p1);
		dps.set(1, p2);
		dps.set(2, p3);
		dps.set(3, p4);
	}

	public int dpointNumber() {
		return dps.size();
	}

	public HDelaunayPoint getDPoint(int i) {
		return dps.getQuickly(i);
	}

	/**
	 * Returns a fresh, empty instance; because the builder calls this on a prototype, a subclass
	 * that does not override it yields plain HDelaunayPrimitiveImpl objects.
	 */
	public HDelaunayPrimitive newDPrimitive() {
		return new HDelaunayPrimitiveImpl();
	}


	/**************************************************************************
	 * HItem methods
	 **************************************************************************/

	public String iclass()
	{
		return "delaunay-primitive";
	}

	public void parseItem(HItemTokenizer tokenizer)
		throws HInvalidItemFormatException, ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		super.parseItem(tokenizer);

		// dps stays null when the input has no dpoint entry, and dpointNumber then fails.
		dps = null;

		String word;
		while (true)
		{
			word = tokenizer.nextWord().intern();

			// Interned words are compared with ==; any word other than dpoint and ; is skipped.
			if (word=="dpoint".intern())
			{
				dps = (HObjLine<HDelaunayPoint>)
							newStubItems(new HDelaunayPointImpl(), tokenizer, new HSimpleObjLine());		// key-list
			}
			else if (word==";".intern())
				break;
		}
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer(super.toString());

		buffer.append(LSEP + "\t" + "dpoint = " + toIKeyString(dps) + ";");

		return buffer.toString();
	}

	@Override
	public List<HItem> getInnerItems(List<HItem> verybigempty_or_null_returnvalue_list)
	{
		List<HItem> v = super.getInnerItems(verybigempty_or_null_returnvalue_list);
		v.addAll(dps);
		return v;
	}

	@Override
	public void overwriteStubItemsWith(HashMap<String,HItem> table_docid_realitem)
	{
		super.overwriteStubItemsWith(table_docid_realitem);
		dps = extractRealItems(dps, table_docid_realitem);
	}

}
