package hpkg.tk.ofm.lung;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.fcsv2.HFCsv;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.pline.HByteLine;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.tk.Stdlib.HVoxelIsotropizer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the ofml jobs rest on: the text form of HLungData and the belief array of one CT. */
class HOfmlRulesTest {

	@TempDir
	Path dir;

	@Test
	void lungDataTextGivesBackEveryValueUnderADecimalCommaLocale() throws Exception {
		Locale before = Locale.getDefault();
		// A locale with a decimal comma, so the round trip holds only if the text form does not
		// follow the default locale when writing or reading.
		Locale.setDefault(Locale.GERMANY);
		try {
			HLungData d = new HLungData();
			// Values that need all 17 significant digits, an exponent near the bottom of the
			// double range and a large negative number; the exact assertEquals calls below fail on
			// any loss in the text form.
			d.lungMaskGaussianSigma = 1.2345678901234567;
			d.objectImageLungWallDistance = 1e-300;
			d.epsSVD = -Math.PI * 1e7;
			d.lungBloodVesselRadiusInc = 0.1;
			// lungBloodVesselRadiusMax and the object field are not set by this test; the checks
			// below compare whatever init leaves in them with what read gives back.
			d.init();
			String f = dir.resolve("d.dat").toString();
			HLungData.write(d, f);
			HLungData r = HLungData.read(f);
			assertEquals(d.lungMaskGaussianSigma, r.lungMaskGaussianSigma);
			assertEquals(d.objectImageLungWallDistance, r.objectImageLungWallDistance);
			assertEquals(d.epsSVD, r.epsSVD);
			assertEquals(d.lungBloodVesselRadiusInc, r.lungBloodVesselRadiusInc);
			assertEquals(d.lungBloodVesselRadiusMax, r.lungBloodVesselRadiusMax);
			// The counts must match first, so getObject(i) on the read copy stays in range.
			assertEquals(d.ofield.osize(), r.ofield.osize());
			for (int i = 0; i < d.ofield.osize(); i++) {
				HBelievedObject a = d.ofield.getObject(i), b = r.ofield.getObject(i);
				assertEquals(a.objectClass(), b.objectClass());
				for (int p = 0; p < a.parameterNumber(); p++)
					assertEquals(a.parameterValue(p), b.parameterValue(p), "object " + i);
			}
		} finally {
			// Restored in finally so later tests in the same JVM run under the old default.
			Locale.setDefault(before);
		}
	}

	/**
	 * Two box lungs, x 4-19 and 32-48, y and z 4-24, spacing 0.5; a 4x4 vessel rod along z at x 10-13,
	 * y 12-15 in the first; a nodule of diameter 6 listed at (5,5,5). With 11x5x5 cells the mask's box
	 * gives cells of 4 voxels: cell x k covers 4+4k..7+4k, cell y/z 2 covers 12..15.
	 */
	@Test
	void beliefArrayGivesEachCellItsObject() throws Exception {
		HMappedImage ct = new HMappedImage(53, 29, 29, HConstVoxels.Depth.BP16);
		HMappedImage mask = new HMappedImage(53, 29, 29, HConstVoxels.Depth.BP8);
		for (int z = 0; z < 29; z++)
			for (int y = 0; y < 29; y++)
				for (int x = 0; x < 53; x++) {
					boolean lung = y >= 4 && y <= 24 && z >= 4 && z <= 24
							&& (x >= 4 && x <= 19 || x >= 32 && x <= 48);
					boolean rod = x >= 10 && x <= 13 && y >= 12 && y <= 15;
					mask.setValue(x, y, z, lung ? 1 : 0);
					// Lung voxels outside the rod get -850; the rod and everything outside the
					// lungs get 40.
					ct.setValue(x, y, z, lung && !rod ? -850 : 40);
				}
		// Spacing 0.5 on every axis, the same as pixel_width and slice_thickness in the nodule
		// row.
		ct.addElement(new HVoxelIsotropizer(0.5, 0.5, 0.5));
		String org = dir.resolve("c_org.mi").toString(), msk = dir.resolve("c_mask.mi").toString();
		ct.writeVoxels(org);
		mask.writeVoxels(msk);
		Path ctCsv = dir.resolve("ct.fcsv"), cancerCsv = dir.resolve("cancer.fcsv");
		// Index 0 is what getImageIndex must report after the run.
		Files.writeString(ctCsv, "index,lung-org_iso,lung-mask_iso\n0," + org + "," + msk + "\n");
		// The nodule row is matched by the first 7 characters of the CT's path.
		Files.writeString(cancerCsv, "id,x,y,z,eq diam,pixel_width,slice_thickness\n"
				+ org.substring(0, 7) + ",5,5,5,6,0.5,0.5\n");
		HFCsv cts = new HFCsv(), cancers = new HFCsv();
		cts.readCommaSeparatedCsv(ctCsv.toString());
		cancers.readCommaSeparatedCsv(cancerCsv.toString());

		HLungData d = new HLungData();
		// 11x5x5 cells over the mask's box give 4-voxel cells, as laid out in the class comment.
		d.cellResolution = new int[] { 11, 5, 5 };
		d.init();
		BeliefArrayProducer p = new BeliefArrayProducer();
		HByteLine bv = p.produceBeliefArray(d, 1, cts, cancers);
		assertEquals(0, p.getImageIndex());

		// objectOf returns null for a cell with no object, so this asserts that every cell holds
		// exactly one.
		for (int z = 0; z < 5; z++)
			for (int y = 0; y < 5; y++)
				for (int x = 0; x < 11; x++)
					assertNotNull(objectOf(d, bv, x, y, z));
		// Cell (0,0,0) covers voxels 4..7 on each axis, which holds the nodule at (5,5,5).
		HBelievedObject nodule = objectOf(d, bv, 0, 0, 0);
		assertEquals(HLungData.C_LUNG_CANCER, nodule.objectClass());
		// Parameter 0 is 3, half the listed diameter 6.
		assertEquals(3, nodule.parameterValue(0), 1e-6);
		// The wall facing -x: the mask's gradient points along +x (zenith pi/2, azimuth 0).
		HBelievedObject wall = objectOf(d, bv, 0, 2, 2);
		assertEquals(HLungData.C_LUNG_WALL, wall.objectClass());
		assertEquals(Math.PI / 2, wall.parameterValue(0), 1e-6);
		assertEquals(0, wall.parameterValue(1), 1e-6);
		// The rod, 2 voxels thick by the filled distance, is 0.5 x 2 = radius 1.
		HBelievedObject vessel = objectOf(d, bv, 1, 2, 2);
		assertEquals(HLungData.C_LUNG_BLOOD_VESSEL, vessel.objectClass());
		assertEquals(1, vessel.parameterValue(0), 1e-6);
		// Cell x 5 covers voxels 24..27, in the gap between the lungs (19 to 32), so outside the
		// mask.
		assertEquals(HLungData.C_OTHERS, objectOf(d, bv, 5, 2, 2).objectClass());
		// Cell x 9 covers voxels 40..43, inside the second lung, which has no rod.
		assertEquals(HLungData.C_LUNG_OTHERS, objectOf(d, bv, 9, 2, 2).objectClass());

		HLungData skip = new HLungData();
		skip.init();
		// Index -1 marks a row that produces no belief array, so the result is null.
		Files.writeString(ctCsv, "index,lung-org_iso,lung-mask_iso\n-1,none.mi,none.mi\n");
		cts.readCommaSeparatedCsv(ctCsv.toString());
		assertNull(new BeliefArrayProducer().produceBeliefArray(skip, 1, cts, cancers));
	}

	/** The one object of the cell that holds a 1; fails if the cell holds none or more than one. */
	private static HBelievedObject objectOf(HLungData d, HByteLine bv, int x, int y, int z) {
		HBelievedObject found = null;
		for (int o = 0; o < d.ofield.osize(); o++) {
			// The slot of object o in cell (x, y, z) at t 0.
			int v = bv.getInt((int) d.ofield.xyzto2osn(x, y, z, 0, o));
			if (v == 1) {
				assertNull(found, "cell " + x + "," + y + "," + z + " holds two objects");
				found = d.ofield.getObject(o);
			} else
				assertEquals(0, v);
		}
		return found;
	}
}
