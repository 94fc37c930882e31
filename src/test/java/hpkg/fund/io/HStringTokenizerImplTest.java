/*
 * Checks how HStringTokenizerImpl reads words, numbers and lines, how its two delimiter sets
 * behave, and how pushBack rewinds to the last token.
 */
package hpkg.fund.io;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HStringTokenizerImplTest {
	@Test
	void delimitersReturnedDelimitersAndPushBack() {
		// Commas and spaces are skipped, while ';' and the newline come back as words, so ",,"
		// yields no empty word.
		HStringTokenizer t = new HStringTokenizerImpl("a,, b;c\nd", ", ", ";\n");
		assertEquals("a", t.nextWord());
		assertEquals("b", t.nextWord());
		assertEquals(";", t.nextWord());
		assertEquals("c", t.nextWord());
		assertTrue(t.isLineSeparator(t.nextWord()));
		t.pushBack();
		// After pushBack, the newline is read again as a token.
		assertEquals("\n", t.nextToken("", "\n"));
		assertEquals("d", t.nextWord());
		assertNull(t.nextWord());
	}

	@Test
	void lineThenCellsAfterPushBack() {
		HStringTokenizer t = new HStringTokenizerImpl("x 1 2.5\nnext");
		// nextLine keeps the line end, and pushBack then rewinds the whole line so that its cells
		// can be read one by one.
		assertEquals("x 1 2.5\n", t.nextLine());
		t.pushBack();
		assertEquals("x", t.nextWord());
		assertEquals(1, t.nextInt());
		assertEquals(2.5, t.nextDouble());
		assertEquals("\n", t.nextLine());
		assertEquals("next", t.nextLine());
		assertNull(t.nextLine());
	}
}
