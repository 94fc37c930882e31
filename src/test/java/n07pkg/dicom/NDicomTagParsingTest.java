package n07pkg.dicom;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.debug.HDebug;
import hpkg.fund.voxels.HVoxels;

import org.junit.jupiter.api.Test;

/** Tag parsing rules of NDicom.readTag on one-file, 2x2 inputs in src/test/resources/n07pkg/dicom/single. */
class NDicomTagParsingTest {

	private static int[] read(String file, String uid) throws Exception {
		NDicom d = new NDicom();
		d.readTag("src/test/resources/n07pkg/dicom/single", file);
		assertEquals(uid, d.getSeriesUid());
		HVoxels v = d.Getimg();
		return new int[] { v.getValue(0, 0, 0), v.getValue(1, 0, 0), v.getValue(0, 1, 0), v.getValue(1, 1, 0) };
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
