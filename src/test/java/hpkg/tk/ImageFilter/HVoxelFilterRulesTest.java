package hpkg.tk.ImageFilter;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.mi.HMappedImage;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxels;

import org.junit.jupiter.api.Test;

/**
 * What the callers of HVoxelFilter rely on: in-place thresholding, an erosion(times) that leaves
 * its input alone (ofml's lung mask is read again afterwards), and primop 0 adding (the lung-region
 * extractor merges the two lungs with it).
 */
class HVoxelFilterRulesTest {

	/**
	 * A one-voxel border stays 0, and value fills the core, e.g. 2x2x2 for size 4.
	 */
	private static HMappedImage cube(int size, int value) throws Exception {
		HMappedImage v = new HMappedImage(size, size, size, HConstVoxels.Depth.BP16);
		for (int z = 1; z < size - 1; z++)
			for (int y = 1; y < size - 1; y++)
				for (int x = 1; x < size - 1; x++)
					v.setValue(x, y, z, value);
		return v;
	}

	@Test
	void thresholdWorksInPlace() throws Exception {
		HMappedImage v = cube(4, 300);
		// 300 itself maps to 1, so the bound includes it. v is returned, changed in place.
		assertSame(v, HVoxelFilter.threshold(v, 300, 1, 0));
		assertEquals(1, v.getValue(1, 2, 2));
		assertEquals(0, v.getValue(0, 2, 2));
		HVoxelFilter.threshold(v, 1);
		assertEquals(HPixelFilter.FG_VALUE, v.getValue(1, 2, 2));
	}

	@Test
	void erosionTimesLeavesItsInputAlone() throws Exception {
		HMappedImage mask = cube(7, 100);
		// Two 6-neighbour erosions of the 5-voxel core (1..5) leave only its centre (3,3,3).
		HVoxels e = HVoxelFilter.erosion(2, mask, HVoxelFilter.createNeighbor6());
		assertEquals(100, mask.getValue(1, 3, 3));
		assertEquals(0, e.getValue(2, 3, 3));
		assertEquals(100, e.getValue(3, 3, 3));
	}

	@Test
	void primopZeroAdds() throws Exception {
		HMappedImage a = cube(3, 2);
		HMappedImage b = cube(3, 5);
		b.setValue(0, 0, 0, 7);
		// Op 0 adds b into a in place: 2 + 5 = 7 inside, and 0 + 7 at the corner.
		assertSame(a, HVoxelFilter.primop(0, a, b));
		assertEquals(7, a.getValue(1, 1, 1));
		assertEquals(7, a.getValue(0, 0, 0));
		// Op 1 subtracts: 2 - 5 = -3.
		assertEquals(-3, HVoxelFilter.primop(1, cube(3, 2), b).getValue(1, 1, 1));
	}

	// Reverse divide threw on a zero voxel of a, leaving a half overwritten; it gives what divide
	// (op 3) gives with the operands swapped.
	@Test
	void reverseDivideMatchesDivide() throws Exception {
		HMappedImage b = cube(3, 8);
		b.setValue(0, 0, 0, 7);
		// b is copied so that the forward divide leaves the original b unchanged for the reverse
		// call.
		HVoxels fwd = HVoxelFilter.primop(3, new HMappedImage(b), cube(3, 3));
		HVoxels rev = HVoxelFilter.primop(-3, cube(3, 3), b);
		// (0,0,0) lies on the zero border of the cube(3, 3) operand.
		for (int[] p : new int[][] {{1, 1, 1}, {0, 0, 0}, {2, 2, 2}})
			assertEquals(fwd.getValue(p[0], p[1], p[2]), rev.getValue(p[0], p[1], p[2]));
	}
}
