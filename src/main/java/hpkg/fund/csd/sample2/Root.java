/*
 * Row type with prefix root holding a triangle list and a gravity row, each preceded by its label.
 * popAll expects those labels in the same order pushAll writes them.
 */
package hpkg.fund.csd.sample2;

import hpkg.fund.csd.HCSDMacro;
import hpkg.fund.csd.HSimpleCSDRow;

import java.util.List;

// ======================================================================
public class Root extends HSimpleCSDRow {
	public List<Triangle> triangles = null;
	public Gravity gravity = null;
	public String keyPrefix(){ return "root"; }
	public void pushAll() {
		super.pushAll();
		push("triangles");
		HCSDMacro.pushCSDRows(this, triangles);
		push("gravity");
		push(gravity);
	}
	public void popAll() {
		super.popAll();
		popFor("triangles");
		triangles = HCSDMacro.popCSDRows(this);
		popFor("gravity");
		// The cast needs this cell to have been read as a Gravity, so that type must be registered
		// with the data before reading.
		gravity = (Gravity)pop();
	}
}
// ======================================================================
