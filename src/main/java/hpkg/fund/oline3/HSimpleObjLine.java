/*
 * Growable list on ArrayList where reads past the end give null and writes past the end first pad
 * the line with null through expand, which set and add share; the other methods pass on to
 * ArrayList and Collections.
 */
package hpkg.fund.oline3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Random;

public class HSimpleObjLine<T> extends ArrayList<T> implements HObjLine<T> {
	//-------------------------------------------------------------------------
	public HSimpleObjLine() {}
	public HSimpleObjLine(HObjLine<? extends T> line) { super(line); }
	//-------------------------------------------------------------------------
	private void expand(final int index) {
		// Size 2, index 4: appends three nulls, leaving size 5 so index 4 is valid.
		while (size() <= index)
			super.add(null);
	}
	//-------------------------------------------------------------------------
	@Override
	public T get(final int index) {
		return index < size() ? super.get(index) : null; }
	@Override
	public T getQuickly(final int index) { return super.get(index); }
	@Override
	public T getFirst() {
		if (isEmpty())
			throw new NoSuchElementException();
		return super.get(0);
	}
	@Override
	public T set(final int index, final T v) {
		expand(index);
		return super.set(index, v);
	}
	@Override
	public void add(final int index, final T v) {
		// expand(index - 1) leaves the size equal to index, so the insert lands at the end: add(4,
		// v) on size 2 pads 2 and 3 first.
		if (index > size())
			expand(index - 1);
		super.add(index, v);
	}
	//-------------------------------------------------------------------------
	@Override
	public HObjLine<T> pack() {
		removeIf(Objects::isNull);
		return this;
	}
	@Override
	public HObjLine<T> trim() {
		trimToSize();
		return this;
	}
	@Override
	public boolean addUniquely(final T v) {
		// contains compares with equals, so an equal but distinct object is refused too.
		return contains(v) ? false : add(v); }
	@Override
	public boolean addUnique(final T v) { return addUniquely(v); }
	@Override
	public void shuffle(final Random rnd) { Collections.shuffle(this, rnd); }
}
