/*
 * Checks that HIntLine and HDoubleLine grow on add and set, return 0 beyond their size, and show
 * no stale value after remove.
 */
package hpkg.fund.pline;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HPrimitiveLineTest {
	@Test
	void linesGrowAndReadZeroPastTheEnd() {
		HIntLine ints = new HIntLine(2);
		for (int i = 0; i < 25; i++)
			ints.addInt(i * i);
		// Setting index 40 grows the size to 41, and the gap from 25 to 39 reads 0.
		ints.setInt(40, 7);
		assertEquals(41, ints.size());
		assertEquals(576, ints.getInt(24));
		assertEquals(0, ints.getInt(30));
		assertEquals(0, ints.getInt(99));
		assertTrue(ints.contains(576));
		// After the leading 0 is removed, value 1 sits at index 0 and the size is 40.
		ints.remove(0);
		assertEquals(1, ints.getInt(0));
		assertEquals(40, ints.size());

		HDoubleLine d = new HDoubleLine();
		d.addDouble(1.5);
		d.setDouble(3, 2.5);
		// Each value is followed by one space.
		assertEquals("1.5 0.0 0.0 2.5 ", d.toString());
	}

	@Test
	void aRemovedValueDoesNotComeBackWhenTheLineGrows() {
		HIntLine ints = new HIntLine();
		ints.addInt(1);
		ints.addInt(2);
		ints.remove(0);
		ints.setInt(2, 9);
		// The slot freed by remove reads 0 once the line grows back over it, not the old 2.
		assertEquals(0, ints.getInt(1));

		HDoubleLine d = new HDoubleLine();
		d.addDouble(1);
		d.addDouble(2);
		d.remove(1);
		d.setDouble(2, 9);
		assertEquals(0.0, d.getDouble(1));
	}
}
