package hpkg.fund.csd;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.csd.sample2.Gravity;
import hpkg.fund.csd.sample2.Point;
import hpkg.fund.csd.sample2.Root;
import hpkg.fund.csd.sample2.Triangle;
import hpkg.fund.io.HIOException;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HCSDataTest {
	/** Runs a sample as the README does (the shipped example on stdin) and reads its stdout. */
	private static HCSData run( String main, Path dir ) throws Exception {
		Path in = dir.resolve("doc.csd"), out = dir.resolve("out.csd");
		try( InputStream s = HCSDataTest.class.getResourceAsStream("/hpkg/fund/csd/doc.csd") ){
			Files.copy(s, in);
		}
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", System.getProperty("java.class.path"), main)
			.redirectInput(in.toFile()).redirectOutput(out.toFile())
			.redirectError(ProcessBuilder.Redirect.INHERIT).start();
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
		HSimpleCSDRow a = data.searchFor("a1")[0], b = data.searchFor("b")[0];
		assertSame(b, a.get(2));
		assertSame(a, b.get(1));
		Files.writeString(f, "a1,x,@b2\nb1,y\n");
		HIOException e = assertThrows(HIOException.class, () -> new HCSData().read(f.toString()));
		assertTrue(e.getMessage().contains("b2"), e.getMessage());
	}
	@Test
	void pushAllPopAllRoundTrip( @TempDir Path dir ) throws Exception {
		Point p = new Point(), q = new Point(), r = new Point();
		p.x = 1.5; p.y = -2; q.x = 4; r.y = 7;
		Triangle t1 = new Triangle(), t2 = new Triangle();
		t1.points = List.of(p, q, r);
		t2.points = List.of(r, q);
		Root root = new Root();
		root.triangles = List.of(t1, t2);
		root.gravity = new Gravity();
		root.gravity.gx = new double[] { 0.1, 1.0 / 3 };
		root.gravity.gy = new double[] { -5, 2 };
		HCSData data = new HCSData();
		data.trace(root);
		Path f = dir.resolve("r.csd");
		data.print(f.toString());

		HCSData back = new HCSData();
		back.register(new Root());
		back.register(new Triangle());
		back.register(new Point());
		back.register(new Gravity());
		back.read(f.toString());
		Root root2 = (Root)back.searchFor("root")[0];
		assertEquals(2, root2.triangles.size());
		List<Point> ps = root2.triangles.get(0).points;
		assertEquals(3, ps.size());
		assertEquals(1.5, ps.get(0).x);
		assertEquals(-2, ps.get(0).y);
		assertEquals(7, ps.get(2).y);
		assertSame(ps.get(2), root2.triangles.get(1).points.get(0));
		assertArrayEquals(root.gravity.gx, root2.gravity.gx);
		assertArrayEquals(root.gravity.gy, root2.gravity.gy);
	}
}
