/*
 * Checks HHalf conversions between float and 16-bit half values: normal and subnormal numbers,
 * signed zero, flushing to zero and overflow exceptions. It also checks ordering through compareTo
 * and the split of a short into two bytes and back.
 */
package hpkg.fund.half;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HHalfTest {
	@Test
	void convertsNormalValuesBothWays() {
		// 1.0 = 0 01111 0000000000, -2.5 = 1 10000 0100000000, 65504 = largest half
		assertEquals(0x3c00, HHalf.float2half(1.0f));
		// The cast turns the expected value into the negative short that a set sign bit gives, so
		// it equals the returned bits.
		assertEquals((short) 0xc100, HHalf.float2half(-2.5f));
		assertEquals(0x7bff, HHalf.float2half(65504f));
		assertEquals(1.0f, HHalf.half2float((short) 0x3c00));
		assertEquals(-2.5f, HHalf.half2float((short) 0xc100));
		// 0x3555 = (1 + 0x155/1024) * 2^-2
		assertEquals(0.333251953125f, HHalf.half2float((short) 0x3555));
		assertEquals(1.5f, new HHalf(1.5f).floatValue());
	}

	@Test
	void zeroUnderflowAndOverflow() {
		assertEquals(0, HHalf.float2half(0f));
		assertEquals(0f, HHalf.half2float((short) 0));
		assertEquals((short) 0x8000, HHalf.float2half(-0f));
		// below 2^-14 the half is subnormal, in steps of 2^-24, and 0 below that
		assertEquals(0x0001, HHalf.float2half(0x1p-24f));
		// 2^-15 is 2^9 steps of 2^-24, so the subnormal mantissa is 512, which is 0x0200.
		assertEquals(0x0200, HHalf.float2half(0x1p-15f));
		assertEquals(0x1p-15f, HHalf.half2float((short) 0x0200));
		// 1e-9 lies below the smallest subnormal, 2^-24, so it becomes 0 rather than throwing.
		assertEquals(0, HHalf.float2half(1e-9f));
		// A magnitude beyond 65504 throws, with either sign.
		assertThrows(HHalfOverUnderFlowException.class, () -> HHalf.float2half(1e6f));
		assertThrows(HHalfOverUnderFlowException.class, () -> HHalf.float2half(-65536f));
	}

	@Test
	void compareAndBytes() {
		assertTrue(new HHalf(1.5f).compareTo(new HHalf(1.0f)) > 0);
		assertTrue(new HHalf(-0.5f).compareTo(new HHalf(0f)) < 0);
		assertEquals(0, new HHalf(2f).compareTo(new HHalf(2f)));
		// The first byte becomes the high byte, and short2byte0 and short2byte1 return the two
		// bytes in that same order.
		short s = HHalf.bytes2short((byte) 0x01, (byte) 0x80);
		assertEquals(0x0180, s);
		assertEquals((byte) 0x01, HHalf.short2byte0(s));
		assertEquals((byte) 0x80, HHalf.short2byte1(s));
	}
}
