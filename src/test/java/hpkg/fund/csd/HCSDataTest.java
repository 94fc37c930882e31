/*
 * Runs both CSD sample programs in a child JVM on the bundled doc.csd and checks the centroid row
 * each one adds. It also reads small CSD files to check that "@" cells become references to other
 * rows, and that an undefined reference fails the read with a message naming it.
 */
package hpkg.fund.csd;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.io.HIOException;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HCSDataTest {
	/** Runs a sample as the README does (the shipped example on stdin) and reads its stdout. */
	private static HCSData run( String main, Path dir ) throws Exception {
		Path in = dir.resolve("doc.csd"), out = dir.resolve("out.csd");
		try( InputStream s = HCSDataTest.class.getResourceAsStream("/hpkg/fund/csd/doc.csd") ){
			Files.copy(s, in);
		}
		// The child uses the test's own java binary and class path. Its stdin is the copied
		// example, its stdout goes to out.csd, and its stderr passes through to the test output.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", System.getProperty("java.class.path"), main)
			.redirectInput(in.toFile()).redirectOutput(out.toFile())
			.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// A nonzero exit fails the test before out.csd is parsed.
		assertEquals(0, p.waitFor());
		HCSData data = new HCSData();
		data.read(out.toString());
		return data;
	}
	/** The example has three triangles; the gravity row follows the "gravity" label of root. */
	private static void assertCentroids( HCSData data ){
		HSimpleCSDRow root = data.searchFor("root")[0];
		assertEquals("gravity", root.get(6));
		HSimpleCSDRow g = (HSimpleCSDRow)root.get(7);
		assertEquals(3, g.getInt(2));
		// The three triangles' centroids are expected at (1,1), (2,2) and (4,2). Their cells sit
		// three apart from column 5, and only x and y are compared.
		double[] expected = { 1, 1, 2, 2, 4, 2 };
		for( int i = 0; i < 3; i++ ){
			assertEquals(expected[2 * i], g.getDouble(5 + 3 * i), 1e-12);
			assertEquals(expected[2 * i + 1], g.getDouble(6 + 3 * i), 1e-12);
		}
	}
	@Test
	void sample1AddsCentroids( @TempDir Path dir ) throws Exception {
		assertCentroids(run("hpkg.fund.csd.sample1.sample1", dir));
	}
	@Test
	void sample2AddsCentroids( @TempDir Path dir ) throws Exception {
		assertCentroids(run("hpkg.fund.csd.sample2.sample2", dir));
	}
	@Test
	void referencesResolveAcrossRowsAndMissingOnesAreReported( @TempDir Path dir ) throws Exception {
		Path f = dir.resolve("a.csd");
		Files.writeString(f, "a1,x,@b1\nb1,@a1\n");
		HCSData data = new HCSData();
		data.read(f.toString());
		// searchFor("b") returns the b1 row, so the search does not need the full label.
		HSimpleCSDRow a = data.searchFor("a1")[0], b = data.searchFor("b")[0];
		// Each "@" cell becomes the referenced row object itself, and a1 and b1 point at each
		// other, so cycles resolve.
		assertSame(b, a.get(2));
		assertSame(a, b.get(1));
		// b2 is referenced but no row defines it.
		Files.writeString(f, "a1,x,@b2\nb1,y\n");
		HIOException e = assertThrows(HIOException.class, () -> new HCSData().read(f.toString()));
		assertTrue(e.getMessage().contains("b2"), e.getMessage());
	}
}
