/*
 * Checks ssd on two 2x2x2 16-bit volumes that differ at two voxels: 3^2 + (-1000)^2 = 1000009,
 * expected as a long.
 */
package hpkg.tk.Stdlib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hpkg.fund.voxels.HLinerMemoryVoxelBuffer16;

import org.junit.jupiter.api.Test;

class HNLibTest {

    @Test
    void ssdOfTwo16BitVolumes() throws Exception {
        HLinerMemoryVoxelBuffer16 a = new HLinerMemoryVoxelBuffer16(2, 2, 2);
        HLinerMemoryVoxelBuffer16 b = new HLinerMemoryVoxelBuffer16(2, 2, 2);
        a.setValue(0, 0, 0, 3);
        b.setValue(1, 1, 1, -1000);
        assertEquals(9L + 1000000L, HNLib.ssd(a, b));
    }
}
