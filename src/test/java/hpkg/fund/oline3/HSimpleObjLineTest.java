/*
 * Checks how HSimpleObjLine handles reads and writes past its end, how pack removes nulls, and how
 * getFirst behaves on an empty line.
 */
package hpkg.fund.oline3;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HSimpleObjLineTest {
	@Test
	void getAndSetPastTheEndAndPack() {
		HObjLine<String> line = new HSimpleObjLine<>();
		// Reading past the end returns null instead of throwing.
		assertNull(line.get(3));
		// Setting index 2 grows the line to size 3 and leaves nulls before it.
		line.set(2, "c");
		assertEquals(3, line.size());
		assertNull(line.get(0));
		line.add("d");
		// pack returns the same line with the nulls removed.
		assertSame(line, line.pack());
		assertEquals(java.util.List.of("c", "d"), line);
		assertThrows(RuntimeException.class, () -> new HSimpleObjLine<String>().getFirst());
	}
}
