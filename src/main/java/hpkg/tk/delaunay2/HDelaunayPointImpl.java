/*
 * Stores a point's coordinates and the primitives built on it, and reads and writes itself as an
 * item: parseItem takes an x entry with a count and that many numbers, a d-prim key list and a
 * closing semicolon, and overwriteStubItemsWith later swaps the stub primitives for real ones from
 * a table. All instances share one static dimension, fixed by the first point that receives
 * coordinates.
 */
package hpkg.tk.delaunay2;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.item10.HComment;
import hpkg.fund.item10.HInvalidItemFormatException;
import hpkg.fund.item10.HItem;
import hpkg.fund.item10.HItemTokenizer;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;

import java.util.HashMap;
import java.util.List;

/**
 * The DPoint definition
 * X = M(x-value) {x-value}[n]
 */
public class HDelaunayPointImpl extends HComment implements HDelaunayPoint
{
	/**
	 * Static, so it spans the whole process: once any point sets it, points of another length
	 * throw, even in unrelated point sets.
	 */
	private static int 				pointDimension = -1;
	private double[]				values = null;				// {x-value}[n]
	private HObjLine<HDelaunayPrimitive>		dprims = new HSimpleObjLine();		// DPrimitive-keyList


	/**
	 * Leaves values null; getXYZ and toString fail until parseItem supplies coordinates.
	 */
	public HDelaunayPointImpl()
	{
	}

	public HDelaunayPointImpl(double x, double y)  throws HDelaunayBuilderException {
		values = new double[2];
		values[0] = x;
		values[1] = y;
		checkDimension();
	}

	public HDelaunayPointImpl(double x, double y, double z) throws HDelaunayBuilderException {
		values = new double[3];
		values[0] = x;
		values[1] = y;
		values[2] = z;
		checkDimension();
	}


	/**
	 * Returns the shared dimension, not this point's own array length.
	 */
	public int dimension() {
		return pointDimension;
	}

	public double getXYZ(int i) {
		return values[i];
	}

	public void setXYZ(int i, double value) {
		values[i] = value;
	}


	/**************************************************************************
	 * HItem methods
	 **************************************************************************/

	public String iclass()
	{
		return "delaunay-point";
	}

	public void parseItem(HItemTokenizer tokenizer)
		throws HInvalidItemFormatException, ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		super.parseItem(tokenizer);

		// Both fields are reset first, so anything missing from the input stays null or empty.
		values = null;
		dprims = new HSimpleObjLine();

		String word;
		while (true)
		{
			// Both sides are interned, so == compares text; words other than x, d-prim and ; are
			// skipped.
			word = tokenizer.nextWord().intern();

			if (word=="x".intern())
			{
				int n = tokenizer.nextInt();
				values = new double[n];
				for (int i=0; i<n; ++i) {
					values[i] = tokenizer.nextDouble();
				}

				try{
					// Wrapped because parseItem's throws clause does not list
					// HDelaunayBuilderException.
					checkDimension();
				}
				catch (Exception e) {
					throw new HExceptionWrapper(e);
				}
			}
			else if (word=="d-prim".intern())
			{
				dprims = (HObjLine<HDelaunayPrimitive>)
						newStubItems(new HDelaunayPrimitiveImpl(), tokenizer, new HSimpleObjLine());		// key-list
			}
			else if (word==";".intern())
			{
				break;
			}
		}
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer(super.toString());

		buffer.append(LSEP + "\t" + "x = " + values.length + " ");
		for (int i=0; i<values.length; ++i) {
			buffer.append(" " + values[i]);
		}
		buffer.append(LSEP + "\t" + "d-prim = " + toIKeyString(dprims));

		buffer.append(";");

		return buffer.toString();
	}

	public void addDPrimitive(HDelaunayPrimitive dPrim) {
		dprims.addUniquely(dPrim);
	}

	public int dprimitiveNumber() {
		return dprims.size();
	}

	public HDelaunayPrimitive getDPrimitive(int i) {
		return dprims.get(i);
	}

	public Object clone()
		throws CloneNotSupportedException
	{
		HDelaunayPointImpl copy = (HDelaunayPointImpl) super.clone();
		// Coordinates are copied so edits on the clone leave the original unchanged.
		copy.values = values.clone();		// for natice arrays shallow clone is enough
		return copy;
	}

	private void checkDimension() throws HDelaunayBuilderException
	{
		if (pointDimension<0)
			pointDimension = values.length;
		else if (pointDimension != values.length)
			throw new HDelaunayBuilderException();
	}

	@Override
	public List<HItem> getInnerItems(List<HItem> verybigempty_or_null_returnvalue_list)
	{
		List<HItem> v = super.getInnerItems(verybigempty_or_null_returnvalue_list);
		v.addAll(dprims);
		return v;
	}

	@Override
	public void overwriteStubItemsWith(HashMap<String,HItem> table_docid_realitem)
	{
		super.overwriteStubItemsWith(table_docid_realitem);
		dprims = extractRealItems(dprims, table_docid_realitem);
	}

}
