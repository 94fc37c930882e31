package hpkg.fund.csv2;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixImpl;

import org.junit.jupiter.api.Test;

/** setMMatrixTo puts matrix row i on table row y0+i and column j on table column x0+j (csv2 and csv). */
class HCsvMacroSetMMatrixToTest {

	// 2 rows, 3 columns
	static final HMMatrix M = new HMMatrixImpl(2, 3, 1, 2, 3, 4, 5, 6);

	@Test
	void csv2KeepsRowsAsRows() {
		HCsv csv = HCsvMacro.setMMatrixTo(new HCsvImpl(), M, 1, 2);
		// Matrix (0,2) = 3 lands at x 1+2 = 3, y 2+0 = 2. getDouble takes (x, y).
		assertEquals(3.0, csv.getDouble(3, 2));
		// Matrix (1,0) = 4 lands at x 1, y 3.
		assertEquals(4.0, csv.getDouble(1, 3));
		assertEquals(6.0, csv.getDouble(3, 3));
	}

	@Test
	void csvKeepsRowsAsRows() {
		hpkg.fund.csv.HCsv csv = hpkg.fund.csv.HCsvMacro.setMMatrixTo(new hpkg.fund.csv.HCsvImpl(), M, 1, 2);
		assertEquals(3.0, csv.getCell(3, 2));
		assertEquals(4.0, csv.getCell(1, 3));
		assertEquals(6.0, csv.getCell(3, 3));
	}
}
