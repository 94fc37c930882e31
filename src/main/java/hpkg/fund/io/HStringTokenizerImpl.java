package hpkg.fund.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.CharBuffer;

/**
 * String tokenizer over a whole text. Delimits 0 split tokens; those that are also in delimits 1
 * are returned as one-character tokens (a CR LF pair as one). pushBack rewinds the read position
 * to before the last token, so the next call reads it again, possibly with other delimits.
 */
public class HStringTokenizerImpl implements HStringTokenizer {
	public static final String DFLT_DELIMITS = " \t\r\n\f";
	public static final String DFLT_DELIMITS_TO_BE_RETURNED = "";

	private final String text;
	private int pos = 0;
	private int lastPos = 0;
	private final String[] delimits = { DFLT_DELIMITS, DFLT_DELIMITS_TO_BE_RETURNED };

	public HStringTokenizerImpl(String s) {
		this.text = s;
	}
	public HStringTokenizerImpl(String s, String h, String t) {
		this(s);
		delimits[0] = h;
		delimits[1] = t;
	}
	public HStringTokenizerImpl(InputStream in, String h, String t) throws IOException {
		// 8192 only sizes the read buffer; the whole stream is read into memory before tokenising.
		this(new InputStreamReader(in), 8192, h, t);
	}
	public HStringTokenizerImpl(Readable in, int bufferSize, String h, String t) throws IOException {
		this(readAll(in, bufferSize), h, t);
	}
	private static String readAll(Readable in, int bufferSize) throws IOException {
		StringBuilder sb = new StringBuilder();
		// At least one char, because a buffer with no room would let read return 0 forever without
		// reaching the end.
		CharBuffer buf = CharBuffer.allocate(Math.max(bufferSize, 1));
		while (in.read(buf) >= 0) {
			buf.flip();
			sb.append(buf);
			buf.clear();
		}
		return sb.toString();
	}
	/** false when chars is null. */
	public static boolean includes(String chars, char c) {
		return chars != null && chars.indexOf(c) >= 0;
	}

	public String nextToken(String h, String t) {
		// Saved before the delimiters are skipped, so pushBack also restores them and a read with
		// other delimits sees them.
		lastPos = pos;
		int n = text.length();
		// A character in both sets is not skipped but returned as a token.
		while (pos < n && includes(h, text.charAt(pos)) && !includes(t, text.charAt(pos)))
			pos++;
		if (pos >= n)
			return null;
		int beg = pos;
		if (includes(t, text.charAt(pos))) {
			pos++;
			// CR LF becomes one token only when LF is also a returned delimiter.
			if (text.charAt(beg) == '\r' && pos < n && text.charAt(pos) == '\n' && includes(t, '\n'))
				pos++;
			return text.substring(beg, pos);
		}
		// The delimiter that ends a word is not consumed; the next call sees it.
		while (pos < n && !includes(h, text.charAt(pos)) && !includes(t, text.charAt(pos)))
			pos++;
		return text.substring(beg, pos);
	}
	public boolean hasMoreTokens() {
		// Both positions are restored, so checking consumes nothing and does not disturb pushBack.
		int p = pos, l = lastPos;
		boolean ans = nextWord() != null;
		pos = p;
		lastPos = l;
		return ans;
	}
	public String getDelimits(int i) { return delimits[i]; }
	/**
	 * Throws when delimits 0 is empty.
	 */
	public char delimitChar() { return delimits[0].charAt(0); }
	public String setDelimits(int i, String h) {
		String old = delimits[i];
		delimits[i] = h;
		return old;
	}
	/**
	 * Only one level: a second pushBack returns to the same place.
	 */
	public void pushBack() { pos = lastPos; }
	public String nextWord() { return nextToken(delimits[0], delimits[1]); }
	public String nextSpecifiedWord(String word) throws HInvalidTokenException {
		return HIOMacro.checkSpecifiedToken(nextWord(), word);
	}
	/**
	 * At the end nextWord is null, and parseInt then throws NumberFormatException.
	 */
	public int nextInt() { return Integer.parseInt(nextWord()); }
	public long nextLong() { return Long.parseLong(nextWord()); }
	/** Reads count ints. */
	public int[] nextInts(int count) {
		int[] v = new int[count];
		for (int i = 0; i < count; i++)
			v[i] = nextInt();
		return v;
	}
	public double nextDouble() { return Double.parseDouble(nextWord()); }
	/** Reads count doubles. */
	public double[] nextDoubles(int count) {
		double[] v = new double[count];
		for (int i = 0; i < count; i++)
			v[i] = nextDouble();
		return v;
	}
	/** The rest of the line with its separator (a comment line is kept as it is); null at the end. */
	public String nextLine() {
		// Unlike nextToken, leading delimiters are not skipped.
		lastPos = pos;
		int n = text.length();
		if (pos >= n)
			return null;
		int beg = pos;
		// A lone CR, a lone LF or CR LF each end the line.
		while (pos < n && text.charAt(pos) != '\n' && text.charAt(pos) != '\r')
			pos++;
		if (pos < n && text.charAt(pos) == '\r')
			pos++;
		if (pos < n && text.charAt(pos) == '\n')
			pos++;
		return text.substring(beg, pos);
	}
	public boolean isLineSeparator(String ts) {
		return ts.equals(HIOMacro.LSEP) || ts.equals("\n") || ts.equals("\r\n") || ts.equals("\r");
	}
	public boolean hasMoreElements() { return hasMoreTokens(); }
	public Object nextElement() { return nextWord(); }
}
