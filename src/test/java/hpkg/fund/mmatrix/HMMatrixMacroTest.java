/*
 * Checks HMMatrixMacro against results worked out by hand. It covers element algebra, vector
 * products and angles, the symmetric eigen solvers for dense, float and sparse matrices, and SVD.
 * It also covers 3x3, 4x4 and general inverses, statistics over sample vectors, normalization and
 * rotation. The eigen tests use the known matrix A and its eigenvectors Q through assertEigen.
 */
package hpkg.fund.mmatrix;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;

import org.junit.jupiter.api.Test;

class HMMatrixMacroTest {
	/** Row-major comparison. */
	static void assertMatrix(HConstMMatrix m, double eps, double... expected) {
		// The shape is checked first, so a result of the wrong size fails on its count before any
		// element is read.
		assertEquals(expected.length, m.isize() * m.jsize());
		for (int i = 0; i < m.isize(); i++)
			for (int j = 0; j < m.jsize(); j++)
				assertEquals(expected[i * m.jsize() + j], m.getValue(i, j), eps, "(" + i + "," + j + ")");
	}

	/** A = Q diag(9, 6, 3) Qt with Q = {(1,2,2), (2,1,-2), (2,-2,1)} / 3. */
	static final double[] A = {5, 2, 0, 2, 6, 2, 0, 2, 7};
	/**
	 * Each row has length 3, so each row divided by 3 is a unit eigenvector of A, for 9, 6 and 3
	 * in turn.
	 */
	static final double[][] Q = {{1, 2, 2}, {2, 1, -2}, {2, -2, 1}};

	/** v is a unit vector along Q[k] (either sign) and A v = lambda v. */
	static void assertEigen(int k, double lambda, HConstMVector v, double eps) {
		double dot = 0;
		for (int i = 0; i < 3; i++) {
			// Builds the dot product with the unit row Q[k], while the inner loop forms component
			// i of A times v.
			dot += v.getValue(i) * Q[k][i] / 3;
			double av = 0;
			for (int j = 0; j < 3; j++)
				av += A[i * 3 + j] * v.getValue(j);
			// The residual is allowed ten times the tolerance used for the unit check.
			assertEquals(lambda * v.getValue(i), av, eps * 10);
		}
		// The absolute value is taken because an eigenvector may come back negated.
		assertEquals(1, Math.abs(dot), eps);
	}

	@Test
	void algebraAndVectorGeometry() throws Exception {
		// The constructor takes rows, columns and then the values row by row.
		HMMatrix a = new HMMatrixImpl(2, 2, 1, 2, 3, 4);
		HMMatrix b = new HMMatrixImpl(2, 2, 5, 6, 7, 8);
		assertMatrix(HMMatrixMacro.add(a, b), 0, 6, 8, 10, 12);
		assertMatrix(HMMatrixMacro.sub(a, b), 0, -4, -4, -4, -4);
		// [1,2;3,4] times [5,6;7,8] gives [19,22;43,50].
		assertMatrix(HMMatrixMacro.mul(a, b), 0, 19, 22, 43, 50);
		assertMatrix(HMMatrixMacro.transpose(new HMMatrixImpl(2, 3, 1, 2, 3, 4, 5, 6)), 0, 1, 4, 2, 5, 3, 6);
		// Rows 1 to 2 and columns 0 to 1, with both ends included, give 4, 5, 7 and 8.
		assertMatrix(HMMatrixMacro.extract(new HMMatrixImpl(3, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9), 1, 2, 0, 1), 0, 4, 5, 7, 8);
		// The inner sizes, 2 and 3, differ.
		assertThrows(HMMatrixException.class, () -> HMMatrixMacro.mul(a, new HMMatrixImpl(3, 1)));

		HMVector u = new HMVectorImpl(new double[]{1, 2, 3});
		HMVector v = new HMVectorImpl(new double[]{4, 5, 6});
		// 4 + 10 + 18 = 32.
		assertEquals(32, HMMatrixMacro.inpro(u, v));
		// outpro gives the cross product (2·6−3·5, 3·4−1·6, 1·5−2·4), which is (-3, 6, -3).
		assertMatrix(HMMatrixMacro.outpro(u, v), 0, -3, 6, -3);
		// Each coordinate differs by 3, so the distance is sqrt(27).
		assertEquals(Math.sqrt(27), HMMatrixMacro.distance(u, v), 1e-12);
		HMVector p = new HMVectorImpl(new double[]{1, 0});
		HMVector q = new HMVectorImpl(new double[]{-1, 1});
		assertEquals(3 * Math.PI / 4, HMMatrixMacro.angle(p, q), 1e-12);
		// The cosine is −1/√2, so angle gives 3π/4, while angleSS gives its supplement π/4 for the
		// same pair.
		assertEquals(Math.PI / 4, HMMatrixMacro.angleSS(p, q), 1e-12);
		HMVector w = new HMVectorImpl(new double[]{3, 4});
		assertEquals(5, HMMatrixMacro.norm(w));
		assertMatrix(HMMatrixMacro.normalize(w), 1e-15, 0.6, 0.8);
	}

	@Test
	void allEigensGiveColumnsAsEigenvectors() throws Exception {
		HObjLine<HMVector> ov = new HSimpleObjLine<>();
		// The eigenvalues come back largest first, and ov receives the matching vectors in the
		// same order.
		double[] ev = HMMatrixMacro.calAllEigensOf(new HMMatrixImpl(3, 3, A), ov);
		assertArrayEquals(new double[]{9, 6, 3}, ev, 1e-12);
		for (int k = 0; k < 3; k++)
			assertEigen(k, ev[k], ov.get(k), 1e-12);
		// A non-symmetric 2x2 matrix is rejected with HMMatrixException.
		assertThrows(HMMatrixException.class, () -> HMMatrixMacro.calAllEigensOf(new HMMatrixImpl(2, 2, 1, 2, 3, 4), ov));
	}

	@Test
	void powerMethodDoubleFloatAndSparse() throws Exception {
		HObjLine<HMVector> ov = new HSimpleObjLine<>();
		// Asks for only the two largest eigenvalues, checked with a looser tolerance than
		// calAllEigensOf.
		double[] ev = HMMatrixMacro.calKthLargestEigensOf(new HMMatrixImpl(3, 3, A), 2, ov, false);
		assertArrayEquals(new double[]{9, 6}, ev, 1e-6);
		assertEigen(0, 9, ov.get(0), 1e-6);
		assertEigen(1, 6, ov.get(1), 1e-6);

		ov = new HSimpleObjLine<>();
		// The float variant is only checked to 1e-3.
		ev = HMMatrixMacro.calKthLargestEigensFloatOf(new HMMatrixFImpl(3, 3, A), 2, ov, true);
		assertArrayEquals(new double[]{9, 6}, ev, 1e-3);
		assertEigen(1, 6, ov.get(1), 1e-3);

		HLargeSparseMMatrixIF s = new HLargeSparseMMatrixIF(3, 3);
		for (int i = 0; i < 9; i++)
			if (A[i] != 0) s.setValue(i / 3, i % 3, A[i]);
		ov = new HSimpleObjLine<>();
		// The cast selects the HLargeSparseMMatrix overload.
		ev = HMMatrixMacro.calKthLargestEigensOf((HLargeSparseMMatrix) s, 2, ov, 1e-12);
		assertArrayEquals(new double[]{9, 6}, ev, 1e-5);
		assertEigen(0, 9, ov.get(0), 1e-5);
		assertEigen(1, 6, ov.get(1), 1e-5);
	}

	@Test
	void svdRebuildsTheMatrix() throws Exception {
		// MtM = [[25,20],[20,25]]: singular values 3√5 and √5
		HMMatrix m = new HMMatrixImpl(2, 2, 3, 0, 4, 5);
		HMMatrix[] uwv = HMMatrixMacro.performSVD(m, 1e-6, 30);
		double w0 = uwv[1].getValue(0, 0), w1 = uwv[1].getValue(1, 1);
		// Sum and product are checked so that the order of the singular values does not matter;
		// the product equals |det| = 15.
		assertEquals(Math.sqrt(45) + Math.sqrt(5), w0 + w1, 1e-4);
		assertEquals(15, w0 * w1, 1e-4);
		// U times W times the transpose of V has to rebuild the input.
		HMMatrix usv = HMMatrixMacro.mul(HMMatrixMacro.mul(uwv[0], uwv[1]), HMMatrixMacro.transpose(uwv[2]));
		assertMatrix(usv, 1e-4, 3, 0, 4, 5);
		// V transposed times V is the identity.
		assertMatrix(HMMatrixMacro.mul(HMMatrixMacro.transpose(uwv[2]), uwv[2]), 1e-5, 1, 0, 0, 1);
	}

	@Test
	void inversesAndDeterminants() throws Exception {
		// det = 72, inverse = adj / 72
		HMMatrix m3 = new HMMatrixImpl(3, 3, 1, 2, 3, 4, 0, 5, 6, 4, 2);
		double[] inv3 = {-20 / 72., 8 / 72., 10 / 72., 22 / 72., -16 / 72., 7 / 72., 16 / 72., 8 / 72., -8 / 72.};
		assertEquals(72, HMMatrixMacro.det3x3(m3), 1e-12);
		assertMatrix(HMMatrixMacro.inv3x3(m3), 1e-12, inv3);
		// The general inverse agrees with the 3x3 formula.
		assertMatrix(HMMatrixMacro.inv(m3), 1e-12, inv3);
		assertMatrix(HMMatrixMacro.mul(m3, HMMatrixMacro.inv(m3)), 1e-12, 1, 0, 0, 0, 1, 0, 0, 0, 1);

		// Column 3 holds only the final 1, so det is 2 times the determinant of the block
		// [1,2;1,3], which is 1, giving 2.
		HMMatrix m4 = new HMMatrixImpl(4, 4, 2, 0, 0, 0, 0, 1, 2, 0, 0, 1, 3, 0, 1, 0, 0, 1);
		assertEquals(2, HMMatrixMacro.det4x4(m4), 1e-12);
		// The block inverts to [3,-2;-1,1], and the last row is (-0.5,0,0,1) because the last
		// output is y3 minus the first coordinate, which is y0/2.
		assertMatrix(HMMatrixMacro.inv4x4(m4), 1e-12, .5, 0, 0, 0, 0, 3, -2, 0, 0, -1, 1, 0, -.5, 0, 0, 1);

		// Row 1 is twice row 0, so the determinant is 0.
		HMMatrix singular = new HMMatrixImpl(3, 3, 1, 2, 3, 2, 4, 6, 0, 0, 1);
		// Given a threshold and an output matrix, a singular input yields null, whereas the
		// one-argument form throws.
		assertNull(HMMatrixMacro.inv3x3(singular, 1e-10, new HMMatrixImpl(3, 3)));
		assertThrows(HMMatrixException.class, () -> HMMatrixMacro.inv3x3(singular));
		// An all-zero 4x4 matrix yields null.
		assertNull(HMMatrixMacro.inv4x4(new HMMatrixImpl(4, 4)));
		// A 2x3 matrix is rejected because it is not square.
		assertThrows(HMMatrixException.class, () -> HMMatrixMacro.inv(new HMMatrixImpl(2, 3)));
	}

	@Test
	void statisticsAndRotation() throws Exception {
		// samples (1,2), (3,6), (5,4): mean (3,4), deviation products xx 8, xy 4, yy 8
		HObjLine<HMVector> s = new HSimpleObjLine<>();
		s.add(new HMVectorImpl(new double[]{1, 2}));
		// The null sample is skipped, since the mean (3,4) is taken over three samples.
		s.add(null);
		s.add(new HMVectorImpl(new double[]{3, 6}));
		s.add(new HMVectorImpl(new double[]{5, 4}));
		HMMatrix[] mc = HMMatrixMacro.calAveVecAndCovMtx(s, true);
		assertMatrix(mc[0], 1e-12, 3, 4);
		// mc[1] divides the deviation products by 3, and mc[2] scales them by the variances: 4/3
		// over 8/3 gives 0.5.
		assertMatrix(mc[1], 1e-12, 8 / 3., 4 / 3., 4 / 3., 8 / 3.);
		assertMatrix(mc[2], 1e-12, 1, .5, .5, 1);
		// calCovarianceMatrix divides by 2, one less than the sample count: 8/2 = 4 and 4/2 = 2.
		assertMatrix(HMMatrixMacro.calCovarianceMatrix(s), 1e-6, 4, 2, 2, 4);

		HMVector mean = new HMVectorImpl(new double[]{3, 4, 1});
		HMVector var = new HMVectorImpl(new double[]{4, 16, 0});
		// Each coordinate becomes (x − mean)/sqrt(var): (5−3)/2 = 1 and (8−4)/4 = 1, and zero
		// variance gives 0.
		HMVector v = HMMatrixMacro.normalize(new HMVectorImpl(new double[]{5, 8, 7}), mean, var);
		assertMatrix(v, 1e-12, 1, 1, 0);
		// Reversal multiplies back and adds the mean, so the zero-variance coordinate returns the
		// mean 1 rather than the original 7.
		assertMatrix(HMMatrixMacro.reverseNormalization(v, mean, var), 1e-12, 5, 8, 1);

		// Rz(90°)·Rx(90°)
		assertMatrix(HMMatrixMacro.createRotMatrix(Math.PI / 2, 0, Math.PI / 2), 1e-12, 0, 0, 1, 1, 0, 0, 0, 1, 0);
	}
}
