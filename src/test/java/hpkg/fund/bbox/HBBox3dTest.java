/*
 * Checks that a double box reset by setNegativeLimit grows to cover exactly the points given to
 * expands.
 */
package hpkg.fund.bbox;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HBBox3dTest {
	@Test
	void expandsFromNegativeLimit() {
		HBBox3d b = new HBBox3d();
		b.setNegativeLimit();
		b.expands(1, 2, 3);
		b.expands(3, 0, 4);
		assertEquals(1, b.xs());
		assertEquals(4, b.ze());
		// The corners (1,0,3) and (3,2,4) give the diagonal sqrt(2²+2²+1²) = 3.
		assertEquals(3, b.diagonalLength(), 1e-12);
		assertTrue(b.includes(2, 1, 3.5));
		assertFalse(b.includes(0, 1, 3.5));
	}
}
