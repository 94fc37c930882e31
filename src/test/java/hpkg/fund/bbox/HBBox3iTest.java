/*
 * Checks integer boxes: growth from setNegativeLimit, toString order "xs ys zs xe ye ze", chop,
 * dilation and center, a round trip through parse and getShorts/setShorts, and shiftByWidthRatio.
 */
package hpkg.fund.bbox;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.io.HStringTokenizerImpl;

import org.junit.jupiter.api.Test;

class HBBox3iTest {
	@Test
	void boundingBoxOfPointsChoppedGrownAndParsedBack() {
		HBBox3i b = new HBBox3i();
		b.setNegativeLimit();
		assertFalse(b.includes(0, 0, 0));
		b.expands(3, 4, 5);
		b.expands(-1, 6, 2);
		assertEquals("-1 4 2 3 6 5", b.toString());
		// Sizes count both ends: 3-(-1)+1 = 5, 6-4+1 = 3 and 5-2+1 = 4.
		assertEquals(5 * 3 * 4, b.area());
		assertTrue(b.includes(3, 6, 2));
		assertFalse(b.includes(4, 5, 3));
		// Clipping to x 0..2 gives "0 4 2 2 6 5". Dilation by 1 on each side then gives the
		// expected string.
		b.chop(0, 0, 0, 2, 10, 10);
		b.dilation(1, 1, 1);
		assertEquals("-1 3 1 3 7 6", b.toString());
		// Each center is the midpoint of its ends: (-1+3)/2 = 1, (3+7)/2 = 5, (1+6)/2 = 3.5.
		assertArrayEquals(new double[] { 1, 5, 3.5 }, b.center(new double[3]));

		HBBox3i p = new HBBox3i();
		p.parse(new HStringTokenizerImpl(b.toString()));
		HBBox3i s = new HBBox3i();
		s.setShorts(p.getShorts());
		assertEquals(b.toString(), s.toString());
	}

	@Test
	void shiftByWidthRatioMovesByWholeSizes() {
		HBBox3i b = new HBBox3i(0, 0, 0, 9, 4, 0);
		b.shiftByWidthRatio(1, -2, 3);
		// The inclusive widths 10, 5 and 1, times the ratios 1, -2 and 3, shift the box by 10, -10
		// and 3.
		assertEquals("10 -10 3 19 -6 3", b.toString());
	}
}
