/*
 * Exercises the HMMatrix family: dense matrices and vectors with double, float, half and byte
 * elements, a product with a non-square factor, bit matrices and their base64 form, HDataManager's
 * matrix stream, diagonal and transposed views, sorted sparse rows, matrices that swap to disk,
 * HMMatrixMaker's choice of class by depth, and the binary layout of write. HMMatrixMaker keeps
 * its depths in global state, so that test puts back 32/32 in a finally block.
 */
package hpkg.fund.mmatrix;

import static hpkg.fund.mmatrix.HMMatrixMacroTest.assertMatrix;
import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.data.HDataManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HMMatrixContainersTest {
	@Test
	void denseElementTypes() {
		// Values are given row by row after the row and column counts: here [[1,2],[3,4]].
		assertMatrix(new HMMatrixImpl(2, 2, 1, 2, 3, 4), 0, 1, 2, 3, 4);
		assertEquals(0.1, new HMVectorImpl(new double[]{7, 0.1}).getValue(1));
		assertEquals((float) 0.1, new HMMatrixFImpl(1, 1, 0.1).getValue(0, 0));
		// half: a fresh element is 0; 0.1 keeps 10 mantissa bits, (1 + 614/1024) / 16
		HMMatrixHImpl h = new HMMatrixHImpl(1, 2);
		h.setValue(0, 1, 0.1);
		assertMatrix(h, 0, 0, 0.0999755859375);
		assertEquals(-3, new HMVectorHImpl(new double[]{-3}).getValue(0));
		// byte: truncated, then the low 8 bits, read back unsigned
		assertMatrix(new HMMatrixBImpl(1, 2, 2.9, 300), 0, 2, 44);
		assertEquals(200, new HMMatrixBImpl(1, 1, 200).getValue(0, 0));
	}

	@Test
	void mulByNonSquareTakesTheProductShape() throws Exception {
		HMMatrixImpl a = new HMMatrixImpl(2, 2, 1, 2, 3, 4);
		// [[1,2],[3,4]] times [[1,0,1],[0,1,1]] is [[1,2,3],[3,4,7]], so a becomes 2x3 in place.
		a.mul(new HMMatrixImpl(2, 3, 1, 0, 1, 0, 1, 1));
		assertMatrix(a, 0, 1, 2, 3, 3, 4, 7);
	}

	@Test
	void bitMatrixKeepsItsColumnsAndBits() throws Exception {
		HMMatrix1Impl b = new HMMatrix1Impl(2, 10);
		assertEquals(10, b.jsize());
		// Any value other than 0 and 1 tests the rule for storing a bit: the expected grid shows
		// -2 stored as 1 and 1e-6 stored as 0.
		b.setValue(0, 7, 1);
		b.setValue(1, 9, -2);
		b.setValue(1, 0, 1e-6);
		double[][] expected = new double[2][10];
		expected[0][7] = 1;
		expected[1][9] = 1;
		assertArrayEquals(expected, b.getValues2d());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		b.writeBase64(new DataOutputStream(bytes));
		// r is made with no size, so its 2x10 shape has to come from the stream.
		HMMatrix1Impl r = new HMMatrix1Impl();
		r.readBase64(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertArrayEquals(expected, r.getValues2d());
	}

	// A byte vector whose base64 text is over 65535 bytes made writeUTF throw.
	@Test
	void dataManagerKeepsBitAndLongByteVectors() throws Exception {
		HMVector1Impl v = new HMVector1Impl(3);
		v.setValue(2, 1);
		// 65536 bytes take ceil(65536 / 3) * 4 = 87384 base64 characters.
		HMVectorBImpl b = new HMVectorBImpl(65536);
		b.setValue(65535, 7);
		HMMatrix[] read = new HMMatrix[2];
		for (int i = 0; i < 2; i++) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			HDataManager.writeMMatrix(i == 0 ? v : b, new DataOutputStream(bytes));
			read[i] = HDataManager.readMMatrix(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		}
		// The reader must rebuild the bit-vector class, not a general matrix.
		assertInstanceOf(HMVector1Impl.class, read[0]);
		assertMatrix(read[0], 0, 0, 0, 1);
		// Vector entries are read at column 0.
		assertEquals(7, read[1].getValue(65535, 0));
	}

	@Test
	void diagonalAndTransposedViews() {
		HDiagonalMatrix d = new HDiagonalMatrix(3, 3);
		d.setValue(1, 1, 5);
		assertMatrix(d, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0);
		// An off-diagonal write is refused even when the value is zero.
		assertThrows(RuntimeException.class, () -> d.setValue(0, 1, 0));

		HMMatrix m = new HMMatrixImpl(2, 3, 1, 2, 3, 4, 5, 6);
		HTransposedMMatrix t = new HTransposedMMatrix(m);
		// t is 3x2, with rows (1,4), (2,5), (3,6).
		assertMatrix(t, 0, 1, 4, 2, 5, 3, 6);
		// t(2,0) is m(0,2), so the write goes through to m.
		t.setValue(2, 0, 9);
		assertEquals(9, m.getValue(0, 2));
	}

	@Test
	void largeSparseRowsStaySorted() {
		for (HLargeSparseMMatrix s : new HLargeSparseMMatrix[]{new HLargeSparseMMatrixIF(2, 20), new HLargeSparseMMatrixSF(2, 20)}) {
			// The ten odd columns 19, 17, ..., 1 go in in descending order; the rewrite of column
			// 5 with -1 must not add an eleventh entry, and jDF must list the columns in ascending
			// order.
			for (int j = 19; j >= 0; j -= 2)
				s.setValue(0, j, j);
			s.setValue(0, 5, -1);
			assertEquals(10, s.jnumDF(0));
			assertEquals(1, s.jDF(0, 0));
			assertEquals(19, s.jDF(0, 9));
			assertEquals(-1, s.getValue(0, 5));
			assertEquals(17, s.getValue(0, 17));
			assertEquals(0, s.getValue(0, 4));
			assertEquals(0, s.getValue(1, 3));
			assertEquals(0, s.jnumDF(1));
		}
	}

	@Test
	void swappingMatricesWriteToDisk() {
		HSwappingFloatMMatrix f = new HSwappingFloatMMatrix(2, 3, 1, 2, 3, 4, 5, 6.5);
		assertMatrix(f, 0, 1, 2, 3, 4, 5, 6.5);
		HSwappingHalfMMatrix h = new HSwappingHalfMMatrix(2, 2);
		h.setValue(1, 0, 3.5);
		h.setValue(0, 1, -0.25);
		assertMatrix(h, 0, 0, -0.25, 3.5, 0);
		f.clear();
		h.clear();
	}

	@Test
	void makerFollowsTheDepth() {
		try {
			// The first argument picks the vector class and the second the matrix class: 16 gives
			// half, 64 double, 32 float, and 8 gives no class (null).
			HMMatrixMaker.setDepth(16, 64);
			assertInstanceOf(HMVectorHImpl.class, HMMatrixMaker.makeMVector(3));
			assertInstanceOf(HMMatrixImpl.class, HMMatrixMaker.makeMMatrix(2, 2));
			HMMatrixMaker.setDepth(64, 16);
			assertInstanceOf(HMVectorImpl.class, HMMatrixMaker.makeMVector(3));
			assertInstanceOf(HMMatrixHImpl.class, HMMatrixMaker.makeMMatrix(2, 2));
			HMMatrixMaker.setDepth(8, 8);
			assertNull(HMMatrixMaker.makeMVector(3));
			assertNull(HMMatrixMaker.makeMMatrix(2, 2));
		} finally {
			// The depth is global, so it is put back even when an assertion fails; the checks
			// after the block confirm that 32/32 gives the float classes.
			HMMatrixMaker.setDepth(32, 32);
		}
		assertInstanceOf(HMVectorFImpl.class, HMMatrixMaker.makeMVector(3));
		assertInstanceOf(HMMatrixFImpl.class, HMMatrixMaker.makeMMatrix(2, 2));
	}

	@Test
	void binaryWriteAndRead(@TempDir Path dir) throws Exception {
		HMMatrixImpl m = new HMMatrixImpl(2, 3, 1, 2, 3, 4, 5, -6.25);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		m.write(new DataOutputStream(bytes));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// Two int dimensions at 4 bytes each plus six doubles at 8 bytes each come to 8 + 48 = 56
		// bytes, with nothing else written.
		assertEquals(2 * 4 + 6 * 8, bytes.size());
		assertEquals(2, in.readInt());
		assertEquals(3, in.readInt());
		assertEquals(1, in.readDouble());
		assertEquals(2, in.readDouble());

		String name = dir.resolve("m.gz").toString();
		// The file is read back through GZIPInputStream, so write(String) must gzip a name ending
		// in .gz.
		m.write(name);
		HMMatrixImpl r = new HMMatrixImpl();
		r.read(new DataInputStream(new GZIPInputStream(new FileInputStream(name))));
		assertMatrix(r, 0, 1, 2, 3, 4, 5, -6.25);
	}
}
