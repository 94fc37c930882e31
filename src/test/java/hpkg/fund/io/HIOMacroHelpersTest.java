/*
 * Exercises HIOMacro helpers: text files, gzip data streams, gzip-compressed serialized objects
 * and Base64, then the typed parsing of comma- and space-separated lines and the int and double
 * string formats. The last part drives HItemTokenizer to show which characters only split words,
 * which come back as words, and where nextLine stops.
 */
package hpkg.fund.io;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.item10.HInvalidItemFormatException;
import hpkg.fund.item10.HItemTokenizer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HIOMacroHelpersTest {
	@TempDir
	Path dir;

	@Test
	void filesStreamsAndSerializationByName() throws Exception {
		String txt = dir.resolve("t.txt").toString();
		// The é checks that printing and reading use the same character encoding.
		HIOMacro.printStringToFile("héllo\nworld\n", txt);
		assertEquals("héllo\nworld\n", HIOMacro.readFileIntoString(txt));

		String gz = dir.resolve("d.gz").toString();
		DataOutputStream out = HIOMacro.newDOStreamForPath(gz);
		out.writeInt(42);
		out.writeUTF("x");
		// Closing finishes the gzip stream, and both reads below need the complete file.
		out.close();
		// A plain GZIPInputStream can read the file, which shows that newDOStreamForPath wrote
		// gzip.
		DataInputStream gin = new DataInputStream(new GZIPInputStream(new FileInputStream(gz)));
		assertEquals(42, gin.readInt());
		gin.close();
		DataInputStream in = HIOMacro.newDIStreamForPath(gz);
		assertEquals(42, in.readInt());
		assertEquals("x", in.readUTF());
		in.close();

		String obj = dir.resolve("o.gz").toString();
		HIOMacro.writeGZippedSerializedObject(new ArrayList<>(List.of(1, "two")), obj);
		assertEquals(List.of(1, "two"), HIOMacro.readGZippedSerializedObject(obj));

		// 100 bytes is not a multiple of 3, so the Base64 text ends in a partial group.
		byte[] bytes = new byte[100];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (i * 7);
		assertArrayEquals(bytes, HIOMacro.decodeBase64(HIOMacro.encodeBase64(bytes)));
	}

	@Test
	void linesAndTokens() throws Exception {
		List<?> cells = HIOMacro.parseSeparatedLine(new Scanner(" a b , 2 , \"q,r\" ,, 3.5f"),
			HIOMacro.PARSING_PATTERN_COMMA_SEPARATED, null);
		// Cells are trimmed, a quoted cell keeps its quotes and its inner comma, an empty cell
		// becomes null, 2 becomes a Byte and 3.5f becomes a Float.
		assertEquals(Arrays.asList("a b", (byte) 2, "\"q,r\"", null, 3.5f), cells);
		// Here 300 is too large for a byte, so it becomes a Short, and true becomes a Boolean.
		assertEquals(Arrays.asList("a", (short) 300, "\"q r\"", true),
			HIOMacro.parseSeparatedLine(new Scanner("a 300 \"q r\" true"), HIOMacro.PARSING_PATTERN_SPACE_SEPARATED, null));
		assertEquals(5000000000L, HIOMacro.decodeString("5000000000", false));
		assertEquals(1.5, HIOMacro.decodeString("1.5", false));

		// Both number strings share one tokenizer, so parseInts has to stop after its own part for
		// parseDoubles to start at 0.5.
		HStringTokenizer t = new HStringTokenizerImpl(HIOMacro.toIntString(new int[] { 4, -5 }) + " " + HIOMacro.toDoubleString(new double[] { 0.5 }));
		assertArrayEquals(new int[] { 4, -5 }, HIOMacro.parseInts(t));
		assertArrayEquals(new double[] { 0.5 }, HIOMacro.parseDoubles(t));

		HItemTokenizer it = new HItemTokenizer("a=b, c;d\te" + HIOMacro.LSEP + "rest of line;x");
		List<String> words = new ArrayList<>();
		for (int i = 0; i < 6; i++)
			words.add(it.nextWord());
		// The equals sign, comma, space and tab only separate words, while ';' comes back as a
		// word of its own.
		assertEquals(List.of("a", "b", "c", ";", "d", "e"), words);
		// After e, nextLine returns only the separator that ends the first line.
		assertEquals(HIOMacro.LSEP, it.nextLine());
		assertEquals("rest of line", it.nextLine());
		assertEquals(";", it.nextWord());
		// The next word is x, so asking for y throws.
		assertThrows(HInvalidItemFormatException.class, () -> it.nextSpecifiedWord("y"));
	}
}
