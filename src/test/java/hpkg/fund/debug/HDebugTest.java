/*
 * Tests HDebug's printer, exception modes and debug window. Printer and mode are static state
 * shared by every test. The fields record them when each test instance is built, and restore puts
 * them back after every test and disposes leftover debug windows, so no test leaks state or
 * windows into the next.
 */
package hpkg.fund.debug;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.io.HIOMacro;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HDebugTest {
	/**
	 * JUnit creates a new instance for each test, so these values are captured before that test
	 * changes them.
	 */
	final PrintStream printer = HDebug.getPrinter();
	final int mode = HDebug.exceptionTreater();

	@AfterEach
	void restore() {
		HDebug.setPrinter(printer);
		HDebug.exceptionTreater(mode);
		for (Frame f : Frame.getFrames())
			if (f instanceof HTextAreaWindow)
				f.dispose();
	}

	@Test
	void printingGoesToThePrinterAndProgressBarFillsTheLine() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		HDebug.setPrinter(new PrintStream(bytes, true));
		HDebug.print("a");
		HDebug.println("b");
		HDebug.printf("%d-%s%n", 3, "x");
		HProgressBar bar = new HProgressBar(7, "label", 10);
		for (int i = 0; i < 7; i++)
			bar.inc();
		bar.finish();
		// With a null printer the next println goes nowhere, which is why "dropped" is absent from
		// the expected text.
		HDebug.setPrinter(null);
		HDebug.println("dropped");
		// The bar prints its label, then a tab line with a ten-dot scale ending in 100%, then a
		// tab line of asterisks.
		assertEquals(String.format("ab%n3-x%nlabel%n\t|.........100%%%n\t|***********%n"),
			bytes.toString().replace(HIOMacro.LSEP, String.format("%n")));
	}

	@Test
	void exceptionModes() {
		HDebug.exceptionTreater(HDebug.ET_WRAPPING);
		IOException e = new IOException("wrapped");
		// In wrapping mode the checked exception comes out as an HExceptionWrapper whose cause is
		// the same object.
		HExceptionWrapper w = assertThrows(HExceptionWrapper.class, () -> HDebug.treatException(e));
		assertSame(e, w.getCause());
		HDebug.exceptionTreater(HDebug.ET_NO_OPERATION);
		// No-operation mode must return without throwing.
		HDebug.treatException(e, "nothing happens");
	}

	@Test
	void debugWindowShowsTheTraceAndComesBackAfterClosing() {
		HDebug.treatException(new IOException("in the window"), "a message", HDebug.ET_DISPLAYING_STACK_TRACE);
		HTextAreaWindow w = debugWindow();
		assertTrue(w.isShowing());
		String text = w.getText();
		// The window shows the stack trace, then the message, then an empty line.
		assertTrue(text.startsWith("java.io.IOException: in the window" + HIOMacro.LSEP + "\tat "), text);
		assertTrue(text.endsWith("a message" + HIOMacro.LSEP + HIOMacro.LSEP), text);

		w.dispose();
		// Once the old window is disposed, printing opens a new window holding only the new line.
		HDebug.printwln("again");
		HTextAreaWindow w2 = debugWindow();
		assertNotSame(w, w2);
		assertEquals("again" + HIOMacro.LSEP, w2.getText());
	}

	static HTextAreaWindow debugWindow() {
		// Disposed frames are not displayable, so a closed debug window is never returned.
		for (Frame f : Frame.getFrames())
			if (f instanceof HTextAreaWindow && f.isDisplayable() && f.getTitle().equals("Debug Window"))
				return (HTextAreaWindow) f;
		// fail always throws; the return only gives the method a value of the right type.
		return fail("no debug window");
	}
}
