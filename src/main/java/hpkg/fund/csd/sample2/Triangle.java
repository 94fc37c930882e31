/*
 * Row type with prefix triangle holding a list of point rows after the label points. popAll reads
 * them back in the order pushAll writes them.
 */
package hpkg.fund.csd.sample2;

import hpkg.fund.csd.HCSDMacro;
import hpkg.fund.csd.HSimpleCSDRow;

import java.util.List;

// ======================================================================
public class Triangle extends HSimpleCSDRow {
	public List<Point> points = null;
	public String keyPrefix(){ return "triangle"; }
	public void pushAll() {
		super.pushAll();
		push("points");
		HCSDMacro.pushCSDRows(this, points);
	}
	public void popAll() {
		super.popAll();
		popFor("points");
		points = HCSDMacro.popCSDRows(this);
	}
}
// ======================================================================
