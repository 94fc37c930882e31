/*
 * Round-trips a small object graph through HDataManager.writeRoot and readRoot in the text, binary
 * and serial forms, each both plain and gzipped. It checks that a node reached twice comes back as
 * one object and that a reference back to the root survives the trip. Node is the stored type; its
 * writeDataFields and readDataFields must handle the fields in the same order, because the reader
 * takes them back by position. A separate test round-trips a packed long line of 20000 entries
 * through a byte stream.
 */
package hpkg.fund.data;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.io.HIOMacro;
import hpkg.fund.pline.HIntLine;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** writeRoot/readRoot of a graph with a shared node and a cycle, in every form, plain and .gz. */
class HDataManagerGraphTest {
	/**
	 * Graph node with one field of each kind the data manager writes: a UTF string, a char, an
	 * int, a nested data reference, a raw List and an int line.
	 */
	public static class Node extends HSimpleData {
		String name;
		char mark;
		int n;
		Node next;
		List kids;
		HIntLine ints;

		@Override
		public void writeDataFields(DataOutput o) throws IOException {
			// writeUTF throws on a null name and on text over 65535 encoded bytes, so every node
			// written needs a name.
			o.writeUTF(name);
			o.writeChar(mark);
			o.writeInt(n);
			// The reference goes to writeData rather than being written in place, so a shared or
			// cyclic target is left to the manager to encode.
			writeData(next, o);
			writeList(kids, o);
			writePrimitiveLine(ints, o);
		}

		@Override
		public void readDataFields(DataInput i) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
			name = i.readUTF();
			mark = i.readChar();
			n = i.readInt();
			// readData returns the general data type, so this cast throws ClassCastException if
			// anything but a Node sits at this position in the stream.
			next = (Node) readData(i);
			kids = readList(i);
			ints = (HIntLine) readPrimitiveLine(i);
		}
	}

	static Node node(String name, int n) {
		Node d = new Node();
		d.name = name;
		d.n = n;
		return d;
	}

	@TempDir
	Path dir;

	@Test
	void packedLineLongerThanOneUtfString() throws Exception {
		hpkg.fund.pline.HLongLine l = new hpkg.fund.pline.HLongLine();
		for (int i = 0; i < 20000; i++)
			l.addLong(1000000L * i);
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		HDataManager.writePackedLISCBLine(l, new java.io.DataOutputStream(bytes));
		hpkg.fund.pline.HLongLine r = (hpkg.fund.pline.HLongLine) HDataManager.readPackedLISCBLine(
			new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())), new hpkg.fund.pline.HLongLine());
		assertEquals(l.size(), r.size());
		assertEquals(1000000L * 19999, r.getLong(19999));
	}

	@Test
	void graphKeepsSharedReferencesInEveryForm() throws Exception {
		int[] types = { HDataManager.FT_TEXT, HDataManager.FT_BIN, HDataManager.FT_SERIAL };
		for (int type : types)
			for (String ext : new String[] { "", ".gz" }) {
				// A fresh graph for each form: shared is reached both as root.next and as
				// root.kids[0], and back.next points at root, closing a cycle.
				Node shared = node("shared, with comma", 7);
				// A comma in both the name and the mark puts the text form's own separator inside
				// stored values.
				shared.mark = ',';
				Node root = node("root", -3);
				// A non-Latin char checks that all 16 bits of mark are kept.
				root.mark = '\u8a9e';
				Node back = node("back", 0);
				back.next = root;
				root.next = shared;
				root.kids = new ArrayList();
				root.kids.add(shared);
				root.kids.add(back);
				root.ints = new HIntLine();
				root.ints.addInt(5);
				root.ints.addInt(-2);
				String f = dir.resolve("g" + type + ext).toString();
				HDataManager.writeRoot(root, f, type);
				if (type == HDataManager.FT_TEXT && ext.isEmpty()) {
					// the class is named once; later nodes of it refer to the first by its code
					String text = HIOMacro.readFileIntoString(f);
					assertTrue(text.startsWith("1,"), text);
					// indexOf equals lastIndexOf only when the class name occurs at most once in
					// the whole text.
					assertEquals(text.indexOf(Node.class.getName()), text.lastIndexOf(Node.class.getName()), text);
				}

				Node r = (Node) HDataManager.readRoot(f, type);
				String form = type + ext;
				assertEquals("root", r.name, form);
				assertEquals(-3, r.n, form);
				assertEquals('\u8a9e', r.mark, form);
				assertEquals(',', r.next.mark, form);
				assertEquals("shared, with comma", r.next.name, form);
				assertEquals(7, r.next.n, form);
				// assertSame rather than assertEquals: the shared node must come back as a single
				// object, not two equal copies.
				assertSame(r.next, r.kids.get(0), form);
				assertSame(r, ((Node) r.kids.get(1)).next, form);
				assertEquals(-2, r.ints.getInt(1), form);
				// shared was written with no kids, so it must read back as null, not as an empty
				// list.
				assertNull(r.next.kids, form);
			}
	}
}
