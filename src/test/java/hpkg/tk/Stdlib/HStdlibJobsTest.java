/*
 * Runs hpkg.tk.Stdlib helpers on small inputs made here. volume() fills voxel (x,y,z) with
 * x+10y+100z, so each value reads back as its position. The tests cover crop, peak search,
 * similarity and template matching, byte conversion, slice and GIF export, isotropic resampling
 * from DICOM spacings, linear solvers, power-method eigenpairs, geometry, drawing, VTK text,
 * progress output, range merging and a raw reader.
 */
package hpkg.tk.Stdlib;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvImpl;
import hpkg.fund.mi.HMICsv;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixImpl;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HMVectorImpl;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.pnm.HPnm;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxels;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The hpkg.tk.Stdlib jobs on small inputs made here, and the faults they had. */
class HStdlibJobsTest {

	static HMappedImage volume(int xs, int ys, int zs, HConstVoxels.Depth d) throws Exception {
		HMappedImage v = new HMappedImage(xs, ys, zs, d);
		for (int z = 0; z < zs; z++)
			for (int y = 0; y < ys; y++)
				for (int x = 0; x < xs; x++)
					v.setValue(x, y, z, x + 10 * y + 100 * z);
		return v;
	}

	@Test
	void volumeUtilitiesSimilarityAndExport(@TempDir Path dir) throws Exception {
		HMappedImage v = volume(6, 5, 2, HConstVoxels.Depth.BP16);
		// Bounds are x 1..3, y 1..2, z 1..1, inclusive: (0,0,0) is old (1,1,1) = 111 and (2,1,0)
		// is old (3,2,1) = 123.
		HVoxels c = HLib.cropVoxels(v, 1, 3, 1, 2, 1, 1);
		assertArrayEquals(new int[] {3, 2, 1, 111, 123},
			new int[] {c.xsize(), c.ysize(), c.zsize(), c.getValue(0, 0, 0), c.getValue(2, 1, 0)});
		// The largest value in the box is at its far corner (5,4,1), 5+40+100 = 145.
		assertArrayEquals(new int[] {5, 4, 1}, HLib.getPeakPoint(v, 0, 0, 0, 5, 4, 1));
		assertEquals(0, HLib.ssd(v, v));
		assertEquals(1.0, HLib.crossCorrelation(v, 0, 0, 0, 0, v, 0, 0, 0, 0, 6, 5, 2), 1e-9);
		HMappedImage tpl = new HMappedImage(2, 2, 1, HConstVoxels.Depth.BP16);
		tpl.setValue(0, 0, 0, 22);
		tpl.setValue(1, 0, 0, 23);
		tpl.setValue(0, 1, 0, 32);
		tpl.setValue(1, 1, 0, 33);
		// 22, 23, 32 and 33 sit at (2,2), (3,2), (2,3) and (3,3) of slice 0; the result is
		// (3,3,0), one past that top-left corner on x and y.
		assertArrayEquals(new int[] {3, 3, 0}, HLib.templateMatching(v, tpl));
		assertEquals(145, HLib.toVoxels(6, 5, 2, HConstVoxels.Depth.BP16, HLib.toByteArray(v)).getValue(5, 4, 1));
		assertEquals(HVoxelMacro.rgb2int(145, 145, 145), HLib.convertValues(v, 1, 0, 255).getValue(5, 4, 1));

		File slices = dir.resolve("slices").toFile();
		// One PNM per slice; z00001 is slice 1, where (2,3) holds 2+30+100 = 132.
		HLib.writeVoxelsIntoDirectory(v, slices);
		HPnm p = new HPnm();
		p.readPixels(new File(slices, "z00001.pnm"));
		assertEquals(132, p.getUnsignedValue(2, 3));
		// Writing again into the existing directory throws.
		assertThrows(java.io.IOException.class, () -> HLib.writeVoxelsIntoDirectory(v, slices));

		// A red slice and a blue slice must become the two GIF frames, in order.
		HMappedImage col = new HMappedImage(8, 8, 2, HConstVoxels.Depth.BP32);
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++) {
				col.setValue(x, y, 0, HVoxelMacro.rgb2int(255, 0, 0));
				col.setValue(x, y, 1, HVoxelMacro.rgb2int(0, 0, 255));
			}
		File gif = dir.resolve("a.gif").toFile();
		HLib.writeAnimationGif(col, 20, 0, BufferedImage.TYPE_INT_RGB, gif);
		ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
		r.setInput(ImageIO.createImageInputStream(gif));
		assertEquals(2, r.getNumImages(true));
		assertEquals(0xff0000, r.read(0).getRGB(3, 3) & 0xffffff);
		assertEquals(0x0000ff, r.read(1).getRGB(3, 3) & 0xffffff);
	}

	// The spacings come from the DICOM header CSV that NDicomMI stores in MI element 0x1343.
	@Test
	void isotropizerUsesTheDicomHeaderSpacings(@TempDir Path dir) throws Exception {
		// Along z at x=0 the values are 0, 100 and 200; the CSV gives a pixel spacing of 0.5 and
		// slice positions 4.0 and 5.0, i.e. a slice spacing of 1.0.
		HMappedImage mi = new HMappedImage(2, 1, 3, HConstVoxels.Depth.BP16);
		for (int z = 0; z < 3; z++)
			mi.setValue(0, 0, z, 100 * z);
		HCsv csv = new HCsvImpl();
		csv.setString(0, 0, "filename,z,Group,Element,Name,VR,Length,Value\n"
			+ "a.dcm,0,0028,0030,Pixel Spacing,DS,8,0.5,0.5,\n"
			+ "a.dcm,0,0020,0032,Image Position (Patient),DS,12,-10,-10,4.0,\n"
			+ "b.dcm,1,0020,0032,Image Position (Patient),DS,12,-10,-10,5.0,\n");
		mi.addElement(new HMICsv(HLib.MIKEY_DICOM_HEADER, csv));
		File f = dir.resolve("ct.mi").toFile();
		mi.writeVoxels(f);
		HMappedImage read = new HMappedImage();
		// The reader gets an empty HMICsv under the same key before readVoxels, and the
		// isotropizer then finds the spacings in it.
		read.addElement(new HMICsv(HLib.MIKEY_DICOM_HEADER, new HCsvImpl()));
		read.readVoxels(f);

		HVoxelIsotropizer iso = new HVoxelIsotropizer(read);
		assertArrayEquals(new double[] {0.5, 0.5, 1.0}, new double[] {iso.pixelSpacingX(), iso.pixelSpacingY(), iso.sliceSpacing()});
		HMappedImage out = iso.createIsotropicImage(read);
		// Slice spacing 1.0 over pixel spacing 0.5 doubles z, 3 to 6 slices, with values
		// interpolated 0, 50, 100, 150, 200; zi(2) gives 4, where source slice 2 lands.
		assertEquals(6, out.zsize());
		assertArrayEquals(new int[] {0, 50, 100, 150, 200},
			new int[] {out.getValue(0, 0, 0), out.getValue(0, 0, 1), out.getValue(0, 0, 2), out.getValue(0, 0, 3), out.getValue(0, 0, 4)});
		assertEquals(4, iso.zi(2));
	}

	@Test
	void solversEigenpairsAndGeometry() throws Exception {
		// Rows 4 1 0 / 1 3 1 / 0 1 2 and b = (1,2,3); x checks by hand, e.g. 4*2/9 + 1/9 = 1.
		HMMatrix a = new HMMatrixImpl(3, 3, 4, 1, 0, 1, 3, 1, 0, 1, 2);
		HMVector b = new HMVectorImpl(3, 1, 2, 3);
		double[] x = {2.0 / 9, 1.0 / 9, 13.0 / 9};
		// solve handed (A, B, start) to solvers that take (A, start, b), so both returned about 0.
		for (int type = 1; type <= 2; type++) {
			// Both solver types start from zero, with at most 1000 iterations and tolerance 1e-12.
			HMVector s = HSimultaneousLinerEquationSolver.solve(type, a, b, new HMVectorImpl(3), 1000, 1e-12);
			for (int i = 0; i < 3; i++)
				assertEquals(x[i], s.getValue(i), 1e-6);
		}
		assertEquals(x[2], HMath.solve3x3LinerEquation(a, b).getValue(2), 1e-9);

		// Eigenvalues of a, largest first.
		double[] eigen = {3 + Math.sqrt(3), 3, 3 - Math.sqrt(3)};
		HPowerMethod pm = new HPowerMethod(new HMMatrixImpl(a), 3);
		HMemorySavingPowerMethod mp = new HMemorySavingPowerMethod(a, 3);
		for (int i = 0; i < 3; i++) {
			assertEquals(eigen[i], pm.getEigenValues().getDouble(i), 1e-6);
			assertEquals(eigen[i], mp.getEigenValues().getDouble(i), 1e-6);
		}
		// HMemorySavingPowerMethod was given a itself, and a still holds 4 at (0,0).
		assertEquals(4.0, a.getValue(0, 0));
		HSimpleObjLine<HMVector> samples = new HSimpleObjLine<>();
		samples.add(new HMVectorImpl(2, 0, 0));
		samples.add(new HMVectorImpl(2, 2, 2));
		samples.add(new HMVectorImpl(2, 4, 4));
		// Deviations from the mean (2,2) are (-2,-2), (0,0) and (2,2); dividing the sums by n-1 =
		// 2 gives the matrix 4 4 / 4 4, whose top eigenvalue is 8 with eigenvector (1,1)/sqrt 2,
		// sign free.
		HMemorySavingPowerMethod cov = new HMemorySavingPowerMethod(new HMemorySavingCovarianceMatrix(samples), 1);
		assertEquals(8.0, cov.getEigenValues().getDouble(0), 1e-6);
		assertEquals(Math.sqrt(0.5), Math.abs(cov.getEigenVectors().get(0).getValue(1)), 1e-6);

		// Perpendicular axes give pi/2, legs of 2 and 2 an area of 2, and the standard normal its
		// peak 1/sqrt(2 pi).
		assertEquals(Math.PI / 2, HMath.angle3(1, 0, 0, 0, 1, 0), 1e-12);
		assertEquals(2.0, HMath.triangleArea(0, 0, 0, 2, 0, 0, 0, 2, 0), 1e-9);
		assertEquals(1 / Math.sqrt(2 * Math.PI), HMath.gauss(0, 0, 1), 1e-12);
	}

	@Test
	void drawingVtkAndProgress() throws Exception {
		HMappedImage c = new HMappedImage(9, 9, 1, HConstVoxels.Depth.BP8);
		// (4,2) and (2,4) are 2 from the centre (4,4) and get 1; (1,4) at 3 and (2,2) at sqrt 8
		// stay 0; the segment along y=0 paints (8,0) with 2.
		HDrawer.drawFilledCircle(4, 4, 2, 1, c);
		HDrawer.drawSegment(0, 0, 8, 0, 2, c);
		assertArrayEquals(new int[] {2, 1, 1, 0, 0}, new int[] {c.getValue(8, 0), c.getValue(4, 2), c.getValue(2, 4), c.getValue(1, 4), c.getValue(2, 2)});

		HMappedImage s = new HMappedImage(2, 1, 1, HConstVoxels.Depth.BP16);
		s.setValue(1, 0, 0, 7);
		// A 2x1x1 image is written as DIMENSIONS 2 2 2 with 8 points.
		String vtk = HVTKWriter.writeParaviewText(s, "t", new StringBuilder()).toString();
		assertTrue(vtk.startsWith("# vtk DataFile Version 1.0"), vtk);
		assertTrue(vtk.contains("DIMENSIONS 2 2 2") && vtk.contains("POINT_DATA 8") && vtk.contains("0 7 0 0"), vtk);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 60 counts of a 60-step job give the finish line and a bar of 30 stars.
		HProgresser pr = new HProgresser(60, "job", new PrintStream(out, true));
		for (int i = 0; i < 60; i++)
			pr.count();
		assertTrue(out.toString().contains("job : finish = 60"));
		assertTrue(out.toString().contains("|" + "*".repeat(30)));
	}

	// (max-min)*(v-tmin) was divided in int, truncating 254.745 to 254.
	@Test
	void mergeIntoARangeRounds() throws Exception {
		HMappedImage m = new HMappedImage(2, 1, 1, HConstVoxels.Depth.BP16);
		m.setValue(0, 0, 0, 1);
		m.setValue(1, 0, 0, 999);
		// 999 maps to 255*999/1000 = 254.745, rounded to 255; 1 maps to 0.255, rounded to 0.
		HMappedImage r = HLib.merge(0, 255, m, 0, 1000);
		assertEquals(0, r.getValue(0, 0, 0));
		assertEquals(255, r.getValue(1, 0, 0));
	}

	// Outside the segment the nearest point is the end point, and the distance is measured from P.
	@Test
	void nearestPointClampsToTheSegmentEnds() {
		// Result is {foot x, y, z, parameter, distance} on the segment (0,0,0)-(2,0,0): (5,1,0)
		// clamps to the end, t 1, distance sqrt(9+1); (-3,4,0) clamps to the start, distance 5;
		// (1,1,0) has its foot inside at t 0.5, distance 1.
		assertArrayEquals(new double[] {2, 0, 0, 1, Math.sqrt(10)}, HMath.nearestPoint3(5, 1, 0, 0, 0, 0, 2, 0, 0), 1e-12);
		assertArrayEquals(new double[] {0, 0, 0, 0, 5}, HMath.nearestPoint3(-3, 4, 0, 0, 0, 0, 2, 0, 0), 1e-12);
		assertArrayEquals(new double[] {1, 0, 0, 0.5, 1}, HMath.nearestPoint3(1, 1, 0, 0, 0, 0, 2, 0, 0), 1e-12);
	}

	// Five Gauss-Seidel sweeps from zero left the foot on a tilted plane far off.
	@Test
	void footOnAPlaneIsThePerpendicularFoot() throws Exception {
		// The plane passes through the origin, (2,1,0) and (0,1,2), with normal (2,-4,2); P =
		// (2,0,4) minus half that normal gives the foot (1,2,3).
		double[] f = HMath.foot3(2, 0, 4, 0, 0, 0, 2, 1, 0, 0, 1, 2);
		assertArrayEquals(new double[] {1, 2, 3}, java.util.Arrays.copyOf(f, 3), 1e-9);
		assertEquals(0.5, f[5], 1e-9);
	}

	// One byte per voxel: every 512x512 slice of the file is read, not half of them.
	@Test
	void liverOutputReadsEverySlice(@TempDir Path dir) throws Exception {
		// Four 512x512 slices of one byte each, filled with 200 to 203; 203 read back unsigned
		// shows the byte is not sign-extended.
		byte[] data = new byte[512 * 512 * 4];
		for (int z = 0; z < 4; z++)
			java.util.Arrays.fill(data, z * 512 * 512, (z + 1) * 512 * 512, (byte) (200 + z));
		File f = dir.resolve("liver.raw").toFile();
		Files.write(f.toPath(), data);
		HMappedImage v = HOtherImageReader.readLiverTUATOutput(f.getPath());
		assertEquals(4, v.zsize());
		assertEquals(203, v.getUnsignedValue(7, 9, 3));
	}
}
