/*
 * Runs _GyakuGyouretu.main with standard output captured and compares the printed matrix and its
 * inverse, each number shown with five decimals in a ten-character field.
 */
package hpkg.fund.mmatrix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class GyakuGyouretuMainTest {
	@Test
	void printsTheMatrixAndItsInverse() {
		PrintStream out = System.out;
		Locale locale = Locale.getDefault();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			// Locale.ROOT fixes the decimal separator as '.'.
			Locale.setDefault(Locale.ROOT);
			// The captured output is encoded in UTF-8 to match the decoding below.
			System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
			_GyakuGyouretu.main(new String[0]);
		} finally {
			// The output stream and the locale are restored in finally, including when main
			// throws.
			System.setOut(out);
			Locale.setDefault(locale);
		}
		// det = 72; the inverse is the adjugate {-20,8,10; 22,-16,7; 16,8,-8} / 72
		String expected = String.join(System.lineSeparator(),
			"元の行列",
			"   1.00000   2.00000   3.00000",
			"   4.00000   0.00000   5.00000",
			"   6.00000   4.00000   2.00000",
			"逆行列",
			"  -0.27778   0.11111   0.13889",
			"   0.30556  -0.22222   0.09722",
			"   0.22222   0.11111  -0.11111", "");
		// Every line ends with the platform separator, including the last row.
		assertEquals(expected, buf.toString(StandardCharsets.UTF_8));
	}
}
