/*
 * Reads small files with four table classes (csv2, csv, fcsv2 and fcsv). The tests check comment
 * and blank lines, trimming, quotes, empty cells, typed getters, parameter lookup, printing,
 * serialization and field-name lookup. Each test writes its input into the temporary directory
 * through file().
 */
package hpkg.fund.csv;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.csv2.HCsvMacro;
import hpkg.fund.fcsv.HInvalidFieldNameException;
import hpkg.fund.io.HIOMacro;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tables of csv2, csv, fcsv2 and fcsv, read from files as their callers do. */
class HCsvTablesTest {
	@TempDir
	Path dir;

	String file(String name, String text) throws Exception {
		File f = dir.resolve(name).toFile();
		HIOMacro.printStringToFile(text, f.getPath());
		return f.getPath();
	}

	@Test
	void csv2TypedCellsCommentsParametersAndPrint() throws Exception {
		// The comment line and the blank line do not become rows. Cells are trimmed, and the
		// quoted cell keeps its comma and its quotes.
		String in = file("p.csv", "# stereo parameters\n\nwindowSize, 7\nsigma,1.5\nlabel, two words ,\nquoted,\"a, b\",,true\n");
		hpkg.fund.csv2.HCsvImpl csv = new hpkg.fund.csv2.HCsvImpl();
		csv.readCommaSeparatedCsv(in);
		// xsize() is 4, the widest row. The label row has xsize 2, so a comma that ends a line
		// adds no cell.
		assertEquals(4, csv.ysize());
		assertEquals(4, csv.xsize());
		assertEquals(2, csv.xsize(2));
		// Getters take the column first and then the row: (1, 2) is the second cell of the third
		// data row.
		assertEquals("two words", csv.getString(1, 2));
		assertEquals("\"a, b\"", csv.get(1, 3));
		assertNull(csv.get(2, 3));
		assertTrue(csv.getBoolean(3, 3));
		// getParameter finds the row whose first cell is the name and returns its second cell in
		// the default's type. A missing name returns the default, as 42 shows.
		assertEquals(7, HCsvMacro.getParameter("windowSize", csv, 3));
		assertEquals(1.5, HCsvMacro.getParameter("sigma", csv, 0.0));
		assertEquals("two words", HCsvMacro.getParameter("label", csv, "none"));
		assertEquals(42, HCsvMacro.getParameter("missing", csv, 42));

		String out = dir.resolve("out.csv").toString();
		csv.print(out);
		// print writes the comment back but drops the blank line, the spaces and the trailing
		// empty cell. It writes doubles with four decimals, so 1.5 becomes 1.5000. The LSEP
		// replacement keeps the check independent of the platform line separator.
		assertEquals("# stereo parameters\nwindowSize,7\nsigma,1.5000\nlabel,two words\nquoted,\"a, b\",,true\n",
			HIOMacro.readFileIntoString(out).replace(HIOMacro.LSEP, "\n"));

		String obj = dir.resolve("t.obj").toString();
		csv.writeObject(obj);
		// After the writeObject and readObject round trip, the cell still reads as the double 1.5.
		assertEquals(1.5, hpkg.fund.csv2.HCsvImpl.readObject(obj).getDouble(1, 1));

		hpkg.fund.csv2.HCsvImpl space = new hpkg.fund.csv2.HCsvImpl();
		// Quotes keep "a b" as one cell, and the trailing space adds no cell.
		space.readSpaceSeparatedCsv(file("s.txt", "1 2.5 \"a b\"\n3 x\n"));
		assertEquals(3, space.xsize(0));
		assertEquals("\"a b\"", space.getString(2, 0));
		assertEquals(3, space.getInt(0, 1));

		hpkg.fund.fcsv2.HFCsv f2 = new hpkg.fund.fcsv2.HFCsv();
		// In fcsv2 the header line stays as row 0, so the first data row is row 1.
		f2.readCommaSeparatedCsv(file("f2.csv", "name,n\nx,1\ny,2.5\n"));
		assertEquals(2.5, f2.getDouble(2, "n"));
		assertEquals("x", f2.getString(1, "name"));
		// A field name not in the header throws instead of returning null.
		assertThrows(hpkg.fund.fcsv2.HInvalidFieldNameException.class, () -> f2.get(1, "z"));
	}

	@Test
	void oldCsvKeepsOneColumnRowsAndCommentLines() throws Exception {
		HCsvImpl one = new HCsvImpl();
		// The blank line is skipped, so three one-cell rows remain, read as a word, an int and a
		// double.
		one.readCommaSeparatedCsv(file("one.csv", "a\n2\n\n3.5\n"));
		assertEquals(3, one.ysize());
		assertEquals(1, one.xsize());
		assertEquals("a", one.getWord(0, 0));
		assertEquals(2, one.getInt(0, 1));
		assertEquals(3.5, one.getDouble(0, 2));

		HCsvImpl csv = new HCsvImpl();
		// A comment buffer set before reading collects "# head", so printCsv writes it back.
		// Without one, as the next test shows, comment lines are only skipped.
		csv.cmt = new StringBuffer();
		csv.readCommaSeparatedCsv(file("c.csv", "# head\n1,,x\n4,5,y\n"));
		assertEquals(3, csv.xsize());
		// An empty middle cell is null, and printCsv writes it as an empty field.
		assertNull(csv.getCell(1, 0));
		String out = dir.resolve("out.csv").toString();
		csv.printCsv(out);
		assertEquals("# head\n1,,x\n4,5,y\n", HIOMacro.readFileIntoString(out).replace(HIOMacro.LSEP, "\n"));

		HCsvImpl space = new HCsvImpl();
		space.readSpaceSeparatedCsv(file("s.txt", "1 2 3\n4 5 6\n"));
		assertEquals(3, space.xsize());
		assertEquals(6, space.getInt(2, 1));
	}

	@Test
	void commentLinesAreSkippedWithoutACommentBuffer() throws Exception {
		HCsvImpl csv = new HCsvImpl();
		// The comment line must not be counted as a row or shift the data.
		csv.readCommaSeparatedCsv(file("n.csv", "# head\n1,2,3\n"));
		assertEquals(1, csv.ysize());
		assertEquals(1, csv.getInt(0, 0));
	}

	@Test
	void fcsv2AddsTheFirstFieldName() {
		hpkg.fund.fcsv2.HFCsv f = new hpkg.fund.fcsv2.HFCsv();
		f.addFieldName("a");
		f.addFieldName("b");
		assertArrayEquals(new String[] { "a", "b" }, f.getFieldNames());
	}

	@Test
	void fcsvLooksUpFieldsAndChecksTheLastRowToo() throws Exception {
		hpkg.fund.fcsv.HFCsv f = new hpkg.fund.fcsv.HFCsv();
		f.readCommaSeparatedCsv(file("f.csv", "name,n\nx,1\ny,2\n"));
		// Unlike fcsv2, the header is not a row here: ysize is 2 and row 0 is "x".
		assertEquals(2, f.ysize());
		assertEquals(2, f.getInt(1, "n"));
		assertEquals("x", f.getWord(0, "name"));
		assertThrows(HInvalidFieldNameException.class, () -> f.fieldIndex("z"));

		// The last line has three cells under a two-field header, and the read must reject it.
		String bad = file("bad.csv", "name,n\nx,1\ny,2,3\n");
		assertThrows(HInvalidCsvFormatException.class,
			() -> new hpkg.fund.fcsv.HFCsv().readCommaSeparatedCsv(bad));
	}
}
