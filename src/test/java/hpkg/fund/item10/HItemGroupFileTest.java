/*
 * Writes a volume and builds an item file that names it. The file is read into an HItemGroup,
 * printed, and the printout is read into a second group. Keys, comments and the named volume are
 * then checked on both groups, and finally an HMappedImageItem is written and read back by path.
 */
package hpkg.fund.item10;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.debug.HDebug;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.item10.objitem.HMappedImageItem;
import hpkg.fund.item10.objitem.HParlItem;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.parl.HParl;
import hpkg.fund.voxels.HConstVoxels;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An item file read, printed and read again; the file items write and read the volume they name. */
class HItemGroupFileTest {
	@TempDir
	Path dir;

	@Test
	void itemFileRoundTripAndFileItems() throws Exception {
		String vol = dir.resolve("v.parl").toString();
		HParl parl = new HParl(3, 2, 1, HConstVoxels.Depth.BP8);
		parl.setValue(2, 1, 0, 77);
		// The volume has to exist before the item keyed pg_1 is read through its path.
		new HParlItem(parl, vol).write();
		// The root keys come first, then a blank line and free words that become the group
		// comment, then each item's class name and key. The HComment text keeps its commas and
		// equals signs up to its closing ';', and pg_1 sets path after an empty body.
		String text = "root-items = 2 pg_0 pg_1\n\nfree note words\n"
			+ "hpkg.fund.item10.HComment pg_0;a note, with = signs;\n"
			+ "hpkg.fund.item10.objitem.HParlItem pg_1;;\n\tpath = " + vol + ";\n";
		String in = dir.resolve("in.items").toString();
		HIOMacro.printStringToFile(text, in);

		int mode = HDebug.exceptionTreater(HDebug.ET_NO_OPERATION); // the comment words are no classes
		try {
			HItemGroup g = new HItemGroup();
			g.readItems(in);
			String out = dir.resolve("out.items").toString();
			g.printItems(out);
			HItemGroup g2 = new HItemGroup();
			g2.readItems(out);
			// The parsed group and the group read from its printout have to match.
			for (HItemGroup each : List.of(g, g2)) {
				assertEquals(List.of("pg_0", "pg_1"), each.getRootIKeys());
				assertEquals("a note, with = signs", ((HComment) each.getItem("pg_0")).cmt.toString());
				assertTrue(each.cmt.toString().startsWith("free note words"), each.cmt.toString());
				HParlItem item = (HParlItem) each.getItem("pg_1");
				assertEquals(vol, item.getPath());
				// readIfNull loads the volume from the path, and (2,1,0) was set to 77 there.
				assertEquals(77, item.readIfNull().getObj().getValue(2, 1, 0));
			}
		} finally {
			// The saved mode is restored even when an assertion fails.
			HDebug.exceptionTreater(mode);
		}

		String mi = dir.resolve("m.mi.gz").toString();
		HMappedImage image = new HMappedImage();
		image.makeVoxels(2, 2, 2, HConstVoxels.Depth.BP16);
		image.setValue(1, 1, 1, 300);
		new HMappedImageItem(image, mi).write();
		assertEquals(300, new HMappedImageItem(mi).read().getObj().getValue(1, 1, 1));
	}
}
