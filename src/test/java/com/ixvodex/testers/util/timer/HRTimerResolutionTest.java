/*
 * Captures stdout around HRTimerResolution.main, restoring it in finally even when main throws. It
 * then requires exactly five lines of the form duration = N ms. Each N is parsed with the default
 * locale's DecimalFormat and must be at least 1 and below 1000.
 */
package com.ixvodex.testers.util.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;

import org.junit.Test;

public class HRTimerResolutionTest {

	@Test
	public void printsFiveDurationsOfAtLeastOneMillisecond() throws Exception {
		ByteArrayOutputStream wOut = new ByteArrayOutputStream();
		PrintStream wStdout = System.out;
		System.setOut(new PrintStream(wOut, true));
		try {
			HRTimerResolution.main(new String[0]);
		} finally {
			System.setOut(wStdout);
		}
		String[] wLines = wOut.toString().trim().split("\\R");
		assertEquals(5, wLines.length);
		for (String wLine : wLines) {
			assertTrue(wLine, wLine.matches("duration = \\S+ ms"));
			double wMs = new DecimalFormat().parse(wLine.split(" ")[2]).doubleValue();
			assertTrue(wLine, wMs >= 1.0 && wMs < 1000.0);
		}
	}
}
