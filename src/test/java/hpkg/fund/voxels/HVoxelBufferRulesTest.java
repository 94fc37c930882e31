/*
 * Checks voxel buffers: the z-plane 32-bit buffer through its own stream and through an MI file,
 * the dummy buffer skipping the bytes of each depth, double-valued buffers made by depth, copied
 * and byte-swapped, 1-bit voxels, an unsigned pixel view that follows the chosen slice, the voxel
 * text form, and a pixel buffer refusing a slice it does not have.
 */
package hpkg.fund.voxels;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hpkg.fund.mi.HMappedImage;
import hpkg.fund.pixels.HInvalidZSliceException;
import hpkg.fund.pixels.HMemoryPixelBufferm;
import hpkg.fund.pixels.HUnsignedPixels;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HVoxelBufferRulesTest {
	@Test
	void zPlaneBufferReadsWhatItWrote() throws Exception {
		HZPlaneMemoryVoxelBuffer32 v = new HZPlaneMemoryVoxelBuffer32(2, 1, 2);
		v.setValue(1, 0, 0, -3);
		v.setValue(0, 0, 1, 1234);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		v.writeBuffer(new DataOutputStream(out));
		HZPlaneMemoryVoxelBuffer32 back = new HZPlaneMemoryVoxelBuffer32();
		// readBuffer takes the size and depth as arguments, and they must match what was written.
		back.readBuffer(2, 1, 2, HConstVoxels.Depth.BP32, new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
		// Voxels are listed in the order (0,0,0), (1,0,0), (0,0,1), (1,0,1).
		assertArrayEquals(new int[] { 0, -3, 1234, 0 },
				new int[] { back.getValue(0, 0, 0), back.getValue(1, 0, 0), back.getValue(0, 0, 1), back.getValue(1, 0, 1) });
	}

	// writeBuffer/readBuffer kept one short per voxel, so 1000000000 came back as -13824.
	@Test
	void zPlaneVolumeKeepsFull32BitValuesInAnMIFile(@TempDir Path dir) throws Exception {
		HZPlaneMemoryVoxelBuffer32 v = new HZPlaneMemoryVoxelBuffer32(1, 1, 2);
		// 1000000000 needs more than 16 bits, so it only comes back if all 32 bits of each voxel
		// are kept.
		v.setValue(0, 0, 1, 1000000000);
		File f = dir.resolve("z.mi").toFile();
		new HMappedImage(v).writeVoxels(f);
		HMappedImage back = new HMappedImage(new HZPlaneMemoryVoxelBuffer32());
		back.readVoxels(f);
		assertEquals(1000000000, back.getValue(0, 0, 1));
	}

	// The dummy skipped nothing for BP1 and BP64D, so the next read got voxel bytes.
	@Test
	void dummyBufferSkipsEveryDepth() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		// The stream holds 2 bytes for a 10x1x1 1-bit volume (10 bits round up to 2 bytes), the
		// int 77, 16 bytes for a 2x1x1 double volume (2 x 8), then 88; each readBuffer has to
		// consume exactly its own bytes for the next int to read right.
		o.write(new byte[2]);
		o.writeInt(77);
		o.write(new byte[16]);
		o.writeInt(88);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
		HDummyVoxelBuffer d = new HDummyVoxelBuffer();
		d.readBuffer(10, 1, 1, HConstVoxels.Depth.BP1, in);
		assertEquals(77, in.readInt());
		d.readBuffer(2, 1, 1, HConstVoxels.Depth.BP64D, in);
		assertEquals(88, in.readInt());
	}

	@Test
	void doubleVolumeMadeByDepthKeepsDoubles() throws Exception {
		HMemoryVoxelBufferm v = new HMemoryVoxelBufferm(1, 1, 1, HConstVoxels.Depth.BP64D);
		v.setDoubleValue(0, 0, 0, 0.1);
		assertEquals(0.1, v.getDoubleValue(0, 0, 0));
		// The object from getBuffer, read as HVoxels, must hold the same double, not a value
		// rounded to an int.
		assertEquals(0.1, ((HVoxels) v.getBuffer()).getDoubleValue(0, 0, 0));
	}

	@Test
	void bitVoxelsReadAsZeroOrOne(@TempDir Path dir) throws Exception {
		HMappedImage mi = new HMappedImage(10, 1, 1, HConstVoxels.Depth.BP1);
		mi.setValue(7, 0, 0, 1);
		// 5 is written into a 1-bit volume and must read back as 1.
		mi.setValue(9, 0, 0, 5);
		File f = dir.resolve("b.mi").toFile();
		mi.writeVoxels(f);
		HMappedImage back = new HMappedImage();
		back.readVoxels(f);
		int[] row = new int[10];
		for (int x = 0; x < 10; x++)
			row[x] = back.getValue(x, 0, 0);
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0, 0, 1, 0, 1 }, row);
	}

	@Test
	void unsignedPixelsFollowTheSliceAsked() throws Exception {
		HMemoryPixelBufferm p = new HMemoryPixelBufferm(new HMemoryVoxelBufferm(1, 1, 2, HConstVoxels.Depth.BP8));
		// An 8-bit buffer holds -1 and -2, which the unsigned view reads as 255 and 254.
		p.setValue(0, 0, 0, -1);
		p.setValue(0, 0, 1, -2);
		HUnsignedPixels u = new HUnsignedPixels(p);
		assertEquals(254, u.getValue(0, 0, 1));
		assertEquals(254, u.getUnsignedValue(0, 0, 1));
		// A write through the unsigned view lands in the buffer underneath, on slice 1.
		u.setValue(0, 0, 1, 7);
		assertEquals(255, u.getValue(0, 0, 0));
		// fixZ(1) picks the slice that the 2-D getValue(x, y) of both p and u reads.
		p.fixZ(1);
		assertEquals(7, u.getValue(0, 0));
		assertEquals(7, u.getUnsignedValue(0, 0));
	}

	@Test
	void doubleVolumeCopiedAsConstVoxelsKeepsFractions() throws Exception {
		HMemoryVoxelBufferm v = new HMemoryVoxelBufferm(1, 1, 1, HConstVoxels.Depth.BP64D);
		v.setDoubleValue(0, 0, 0, 2.5);
		// The cast selects the constructor that copies from constant voxels, and the copy must
		// keep the fraction 0.5.
		assertEquals(2.5, new HMemoryVoxelBufferm((HConstVoxels) v).getDoubleValue(0, 0, 0));
	}

	@Test
	void doubleByteOrderChangedTwiceComesBack() throws Exception {
		HMemoryVoxelBuffer64D v = new HMemoryVoxelBuffer64D(1, 1, 1);
		v.setDoubleValue(0, 0, 0, 2.5);
		// Swapping the byte order twice must give the stored double back.
		v.chgByteOrder();
		v.chgByteOrder();
		assertEquals(2.5, v.getDoubleValue(0, 0, 0));
	}

	@Test
	void voxelStringReadsBack() throws Exception {
		HMemoryVoxelBufferm v = new HMemoryVoxelBufferm(2, 1, 1, HConstVoxels.Depth.BP16);
		v.setValue(1, 0, 0, -300);
		// The voxel goes out to text and back through HVoxelMacro and must keep its negative
		// 16-bit value.
		assertEquals(-300, HVoxelMacro.toVoxels(HVoxelMacro.toString(v)).getValue(1, 0, 0));
	}

	@Test
	void pixelsRefuseASliceTheyDoNotHave() throws Exception {
		HMemoryPixelBufferm p = new HMemoryPixelBufferm(1, 1, HConstVoxels.Depth.BP8);
		// The buffer has only slice 0, so asking for slice 1 throws.
		assertThrows(HInvalidZSliceException.class, () -> p.fixZ(1));
	}
}
