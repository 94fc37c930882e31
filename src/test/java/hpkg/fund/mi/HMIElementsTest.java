/*
 * Writes an HMappedImage that carries a comment and five extra elements keyed 2001 to 2005, then
 * reads it back in two ways. When elements with matching keys are registered first, reading fills
 * them in. When none are registered, an unknown element arrives as raw bytes.
 */
package hpkg.fund.mi;

import static hpkg.fund.uimg.ImageAssert.assertSameImage;
import static hpkg.fund.uimg.ImageAssert.readUniversal;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvImpl;
import hpkg.fund.voxels.HConstVoxels;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HMIElementsTest {
	static File writeWithElements(Path dir) throws Exception {
		HMappedImage mi = new HMappedImage(2, 1, 1, HConstVoxels.Depth.BP8);
		// A negative value in the 8-bit image, which the second test reads back as -5.
		mi.setValue(0, 0, 0, -5);
		mi.setValue(1, 0, 0, 42);
		mi.addCmt("note");
		HCsv csv = new HCsvImpl();
		csv.setString(0, 0, "name");
		csv.setInt(1, 0, 7);
		mi.addElement(new HMIShortArray(2001, new short[] { 7, -8, 9 }));
		mi.addElement(new HMIByteArray(2002, new byte[] { 1, 2 }));
		mi.addElement(new HMIIntArray(2003, new int[] { 1 << 20, -3 }));
		mi.addElement(new HMIDoubleArray(2004, new double[] { 0.1, -2.5 }));
		mi.addElement(new HMICsv(2005, csv));
		File f = dir.resolve("e.mi").toFile();
		mi.writeVoxels(f);
		return f;
	}

	@Test
	void registeredElementsAreReadBack(@TempDir Path dir) throws Exception {
		File f = writeWithElements(dir);
		HMappedImage back = new HMappedImage();
		// Registering these elements under the written keys before readVoxels makes reading fill
		// these objects, replacing the null data.
		HMIShortArray s = new HMIShortArray(2001, null);
		HMIByteArray b = new HMIByteArray((short) 2002);
		HMIIntArray i = new HMIIntArray(2003, null);
		HMIDoubleArray d = new HMIDoubleArray(2004, null);
		HMICsv c = new HMICsv(2005);
		for (HMIElement e : new HMIElement[] { s, b, i, d, c })
			back.addElement(e);
		// The elements have to be added before this call for their data to be read into them.
		back.readVoxels(f);
		assertEquals(42, back.getValue(1, 0, 0));
		assertEquals("note", back.getCmt());
		assertArrayEquals(new short[] { 7, -8, 9 }, s.getShorts());
		assertArrayEquals(new byte[] { 1, 2 }, b.getBytes());
		assertArrayEquals(new int[] { 1 << 20, -3 }, i.getInts());
		assertArrayEquals(new double[] { 0.1, -2.5 }, d.getDoubles());
		assertEquals("name", c.getCsv().getString(0, 0));
		assertEquals(7, c.getCsv().getInt(1, 0));
		// Reading the same file through HUniversalImage has to give equal voxels.
		assertSameImage(back, readUniversal(f));
	}

	@Test
	void unregisteredShortArrayKeepsItsByteLength(@TempDir Path dir) throws Exception {
		HMappedImage back = new HMappedImage();
		back.readVoxels(writeWithElements(dir));
		// With nothing registered, key 2001 comes back as an HMIByteArray that holds the three
		// shorts as 6 bytes.
		assertEquals(6, ((HMIByteArray) back.getElement((short) 2001)).getBytes().length);
		assertEquals(-5, back.getValue(0, 0, 0));
		assertEquals(42, back.getValue(1, 0, 0));
	}
}
