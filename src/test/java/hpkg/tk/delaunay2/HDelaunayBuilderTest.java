package hpkg.tk.delaunay2;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.item10.HItem;
import hpkg.fund.item10.HItemGroup;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Triangulation of 2-D points in this JVM; tetrahedralisation of 3-D points in a child JVM, since
 * the first point made fixes the dimension of every point in a JVM.
 */
class HDelaunayBuilderTest {

	/** Prints the count, the total volume at scale 1 and the edges of the tetrahedra of five points scaled by args[0]. */
	public static class Child {
		public static void main(String[] args) throws Exception {
			double[][] c = {{0, 0, 0}, {10, 0, 0}, {0, 10, 0}, {0, 0, 10}, {9, 8, 7}};
			double s = Double.parseDouble(args[0]);
			HObjLine<HDelaunayPoint> pts = new HSimpleObjLine<>();
			for (double[] p : c)
				pts.add(new HDelaunayPointImpl(p[0] * s, p[1] * s, p[2] * s));
			HObjLine<HDelaunayPrimitive> tets = new HDelaunayBuilder().build(pts);
			double volume = 0;
			for (HDelaunayPrimitive t : tets) {
				double[][] v = new double[3][3];
				for (int i = 0; i < 3; i++)
					for (int k = 0; k < 3; k++)
						v[i][k] = t.getDPoint(i + 1).getXYZ(k) - t.getDPoint(0).getXYZ(k);
				volume += Math.abs(v[0][0] * (v[1][1] * v[2][2] - v[1][2] * v[2][1])
					- v[0][1] * (v[1][0] * v[2][2] - v[1][2] * v[2][0])
					+ v[0][2] * (v[1][0] * v[2][1] - v[1][1] * v[2][0])) / 6;
			}
			System.out.println(tets.size() + " " + Math.round(volume / (s * s * s)) + " " + HDelaunayBuilder.extractDSegments(tets).size());
		}
	}

	// A null entry was inserted as a point at the origin, and a triangle using it threw
	// NullPointerException.
	@Test
	void nullEntriesAreSkipped() throws Exception {
		HObjLine<HDelaunayPoint> pts = new HSimpleObjLine<>();
		double[][] c = {{1, 1}, {5, 1}, {1, 4}, {5, 4}, {3, 2.5}};
		for (double[] p : c)
			pts.add(new HDelaunayPointImpl(p[0], p[1]));
		pts.add(null);
		assertEquals(4, new HDelaunayBuilder().build(pts).size());
	}

	@Test
	void rectangleWithCentreGivesFourTriangles(@TempDir Path dir) throws Exception {
		HObjLine<HDelaunayPoint> pts = new HSimpleObjLine<>();
		double[][] c = {{0, 0}, {4, 0}, {0, 3}, {4, 3}, {2, 1.5}};
		for (double[] p : c)
			pts.add(new HDelaunayPointImpl(p[0], p[1]));
		HObjLine<HDelaunayPrimitive> tris = new HDelaunayBuilder().build(pts);
		assertEquals(4, tris.size());
		for (HDelaunayPrimitive t : tris) {
			assertEquals(3, t.dpointNumber());
			boolean hasCentre = false;
			for (int i = 0; i < 3; i++)
				hasCentre |= t.getDPoint(i) == pts.get(4);
			assertTrue(hasCentre);
		}
		assertEquals(4, ((HDelaunayPointImpl) pts.get(4)).dprimitiveNumber());
		assertEquals(2, ((HDelaunayPointImpl) pts.get(0)).dprimitiveNumber());
		assertEquals(8, HDelaunayBuilder.extractDSegments(tris).size());

		// item10 text: the triangles and the points they reference, read back as items
		HItemGroup g = new HItemGroup();
		for (HDelaunayPrimitive t : tris)
			g.addItems((HItem) t);
		File f = dir.resolve("tri.txt").toFile();
		Files.writeString(f.toPath(), g.toString());
		assertTrue(g.toString().contains("x = 2  2.0 1.5"), g.toString());
		HItemGroup read = new HItemGroup();
		read.readItems(f.getPath());
		assertEquals(9, read.getItems().size());
		HDelaunayPrimitive t0 = (HDelaunayPrimitive) read.getItem(read.getRootIKey(0));
		assertEquals(3, t0.dpointNumber());
		assertEquals(4, t0.getDPoint(2).dprimitiveNumber());

		String java = System.getProperty("java.home") + "/bin/java";
		String cp = System.getProperty("java.class.path");
		// (9,8,7) lies inside the circumsphere of the corner tetrahedron, so the hull (volume 400)
		// is cut into three tetrahedra round the edge from (0,0,0) to (9,8,7), using all 10 edges;
		// at a tenth of the size, tetrahedra of volume below 1/6 were dropped
		for (String scale : new String[] { "1", "0.1" }) {
			Process p = new ProcessBuilder(java, "-cp", cp, Child.class.getName(), scale).redirectErrorStream(true).start();
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			String[] lines = new String(p.getInputStream().readAllBytes()).trim().split("\n");
			assertEquals("3 400 10", lines[lines.length - 1].trim(), "scale " + scale);
		}
	}
}
