package hpkg.fund.oline3;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

/**
 * Growable line of objects, the object sibling of hpkg.fund.pline: get past the end gives null,
 * set past the end grows the line and fills the gap with null.
 */
public interface HObjLine<T> extends List<T>, Serializable {
	/** Element access without size check. */
	public T getQuickly(int index);
	/** Element 0; throws on an empty line. */
	public T getFirst();
	/** Removes the null entries, so indexes shift. */
	public HObjLine<T> pack();
	/** Shrinks the capacity to the size. */
	public HObjLine<T> trim();
	/** Adds v unless the line holds it already. */
	public boolean addUniquely(T v);
	/**
	 * Same as addUniquely.
	 */
	public boolean addUnique(T v);
	/**
	 * The caller's Random makes the order reproducible from a seed.
	 */
	public void shuffle(Random rnd);
}
