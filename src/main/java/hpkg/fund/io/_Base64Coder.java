package hpkg.fund.io;

import java.util.Base64;

/**
 * Base64 with line breaks, handed on to the MIME coder of java.util.Base64.
 */
public class _Base64Coder {
	public static String encodeLines(byte[] in) {
		// The MIME coder breaks lines every 76 characters with CR LF.
		return Base64.getMimeEncoder().encodeToString(in);
	}
	/** Line breaks and white space are ignored. */
	public static byte[] decodeLines(String s) {
		return Base64.getMimeDecoder().decode(s);
	}
}
