package n07pkg.dicom;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.debug.HDebug;
import hpkg.fund.voxels.HVoxels;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Tag parsing rules of NDicom.readTag on one-file, 2x2 inputs in src/test/resources/n07pkg/dicom/single. */
class NDicomTagParsingTest {

	private static int[] read(String file, String uid) throws Exception {
		NDicom d = new NDicom();
		// The directory and the file name are passed separately.
		d.readTag("src/test/resources/n07pkg/dicom/single", file);
		assertEquals(uid, d.getSeriesUid());
		HVoxels v = d.Getimg();
		return new int[] { v.getValue(0, 0, 0), v.getValue(1, 0, 0), v.getValue(0, 1, 0), v.getValue(1, 1, 0) };
	}

	/** sequence.dcm (explicit VR little endian) with the given tag put in before its pixel data, the last 20 bytes. */
	private static int[] readWith(byte[] head, int length, byte value) throws Exception {
		// The last 20 bytes are a 12-byte pixel data header (tag, VR, 2 reserved bytes, 4-byte
		// length) and 2x2 16-bit samples, 8 bytes.
		byte[] f = Files.readAllBytes(Path.of("src/test/resources/n07pkg/dicom/single/sequence.dcm"));
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(f, 0, f.length - 20);
		o.write(head);
		for (int i = 0; i < length; i++)
			o.write(value);
		o.write(f, f.length - 20, 20);
		NDicom d = new NDicom();
		d.readTag(new DataInputStream(new ByteArrayInputStream(o.toByteArray())));
		HVoxels v = d.Getimg();
		return new int[] { v.getValue(0, 0, 0), v.getValue(1, 0, 0), v.getValue(0, 1, 0), v.getValue(1, 1, 0) };
	}

	@Test
	void owLengthTakesFourBytes() throws Exception {
		// the overlay of a 512x512 image, OW (6000,3000) of 32768 bytes, before the pixel data
		byte[] head = { 0x00, 0x60, 0x00, 0x30, 'O', 'W', 0, 0, 0x00, (byte) 0x80, 0, 0 };
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, readWith(head, 32768, (byte) 1));
	}

	@Test
	void unLengthTakesFourBytes() throws Exception {
		// a private tag UN (0009,1001) of 4 bytes "aaaa" before the pixel data
		byte[] head = { 0x09, 0x00, 0x01, 0x10, 'U', 'N', 0, 0, 4, 0, 0, 0 };
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, readWith(head, 4, (byte) 'a'));
	}

	@Test
	void implicitVrLittleEndianWithoutRescale() throws Exception {
		assertArrayEquals(new int[] { 1, 2, 3, -4 }, read("implicit_le.dcm", "1.2.826.9.1"));
	}

	@Test
	void explicitVrBigEndianWithRescale() throws Exception {
		// raw 1 2 3 -4, slope 2, intercept -100
		assertArrayEquals(new int[] { -98, -96, -94, -108 }, read("explicit_be.dcm", "1.2.826.9.1"));
	}

	@Test
	void sequenceLengthTakesFourBytes() throws Exception {
		// an SQ (0008,1140) of 20 bytes comes before the series UID and the image tags
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, read("sequence.dcm", "1.2.826.9.1"));
	}

	@Test
	void sequenceOfUndefinedLengthIsReadWithoutError() throws Exception {
		// the same SQ with length FFFFFFFF, its item of undefined length and both delimiters
		HDebug.exceptionTreater(HDebug.ET_WRAPPING);
		try {
			assertArrayEquals(new int[] { 1, 2, 3, 4 }, read("sequence_undefined.dcm", "1.2.826.9.1"));
		} finally {
			HDebug.exceptionTreater(HDebug.ET_PRINTING_STACK_TRACE);
		}
	}
}
