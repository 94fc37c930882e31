/*
 * Tests HArgParser on a parser that declares a two-value option, a one-value option, a separator
 * and a flag. check selects an option, after which length and the next… readers walk its values.
 * Arguments that no option takes become the others, and toString renders the usage text.
 */
package hpkg.tk.argp2;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HArgParserTest {
	static HArgParser parser(String... args) {
		HArgParser p = new HArgParser("cmd", args, "does things");
		p.setOption("-n", 2, "two numbers");
		p.setOption("-s", 1, "a size");
		p.setHR();
		p.setOption("-v");
		return p;
	}

	@Test
	void optionsTakeUpToTheirCountAndLeaveTheOthers() throws Exception {
		// -n takes only "3" and "2.5", so out.txt stays an other, between in.txt and tail.
		HArgParser p = parser("in.txt", "-n", "3", "2.5", "out.txt", "-v", "tail");
		assertTrue(p.check("-n"));
		assertEquals(2, p.length());
		assertEquals(3, p.nextInt());
		assertEquals(2.5, p.nextDouble());
		// Both values of -n are used up, so the next read gives null.
		assertNull(p.nextString());
		assertTrue(p.check("-v"));
		// -v takes zero values, so after checking it there are none to return.
		assertNull(p.getValues());
		assertArrayEquals(new String[] { "in.txt", "out.txt", "tail" }, p.getOthers());
		assertThrows(HNoSuchOptionDeclaredException.class, () -> p.check("-x"));

		String usage = p.toString();
		assertTrue(usage.contains("* CommandName : cmd"), usage);
		assertTrue(usage.contains("-n[2] is specified with \"3 2.5\""), usage);
		// setHR puts the dashed line after -s in the usage text.
		assertTrue(usage.contains("-s[1]" + HArgParser.LSEP + "\t\ta size" + HArgParser.LSEP + "\t------"), usage);
		// -v was declared without a comment
		assertTrue(usage.endsWith("\t-v[0] is specified" + HArgParser.LSEP + "* Others = in.txt, out.txt, tail"), usage);
	}

	@Test
	void anAbsentOptionHasNoValues() throws Exception {
		HArgParser p = parser("-n", "1", "2");
		assertTrue(p.check("-n"));
		assertFalse(p.check("-s"));
		assertNull(p.getValues());
		assertNull(p.getValues("-s"));
		assertArrayEquals(new String[] { "1", "2" }, p.getValues("-n"));
		// With no leftover arguments the others are null, not an empty array.
		assertNull(p.getOthers());
	}
}
