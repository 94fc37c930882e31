/*
 * Checks HParlLib's 3-D labeling on a flat short array (x fastest, then y, then z) and the round
 * trip from pixels to shorts, through binary, and back.
 */
package hpkg.tk.ParlLib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hpkg.fund.pixels.HMemoryPixelBufferm;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.voxels.HConstVoxels;

import org.junit.jupiter.api.Test;

class HParlLibTest {

    // 4x2x2: a 2-voxel block at (0-1, 0, 0) and a 1-voxel block at (2, 1, 1), touching only at
    // the corner (1,0,0)-(2,1,1)
    private static final short[] SRC = {
        5, 5, 0, 0,   0, 0, 0, 0,
        0, 0, 0, 0,   0, 0, 9, 0 };

    @Test
    void labeling3DNumbersComponentsByNeighbourhood() {
        // param[0] picks the neighbourhood and param[1] receives the count of labels; the last
        // argument is added to every label, so 10 gives 11. table[i][0] holds the size of label i;
        // with 26 neighbours the corner contact joins both blocks into one label of 3 voxels.
        int[] param = {26, 0};
        int[][] table = new int[2][1];
        short[] dest = new short[SRC.length];
        HParlLib.labeling3D(SRC, dest, 4, 2, 2, param, table, 10);
        assertEquals(1, param[1]);
        assertArrayEquals(new short[] {11, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 0}, dest);
        assertEquals(3, table[0][0]);

        // With 6 neighbours the corner contact does not connect, so there are two labels, of 2 and
        // 1 voxels.
        param[0] = 6;
        HParlLib.labeling3D(SRC, dest, 4, 2, 2, param, table, 0);
        assertEquals(2, param[1]);
        assertArrayEquals(new short[] {1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0}, dest);
        assertEquals(2, table[0][0]);
        assertEquals(1, table[1][0]);
    }

    @Test
    void toShortArrayAndBackWithBinary() throws Exception {
        HPixels pix = new HMemoryPixelBufferm(3, 2, HConstVoxels.Depth.BP16);
        pix.setValue(2, 1, -4);
        pix.setValue(1, 0, 3);
        // Every non-zero value, the negative -4 included, becomes 255; at index y*3+x, (1,0) is 1
        // and (2,1) is 5.
        short[] ary = HParlLib.binary(HParlLib.toShortArray(pix));
        assertArrayEquals(new short[] {0, 255, 0, 0, 0, 255}, ary);
        HPixels back = HParlLib.toPixels(ary, new HMemoryPixelBufferm(3, 2, HConstVoxels.Depth.BP16));
        assertEquals(255, back.getValue(2, 1));
        assertEquals(0, back.getValue(0, 1));
    }
}
