/*
 * Runs the main methods of CTesters and Ctester2 with their output captured, and walks the client
 * state graph of protocol 150067. printed swaps System.out for a buffer and restores it in
 * finally, even when main throws. It also strips \r, so the text compares the same on every
 * platform.
 */
package com.zenvonor.x3.xml.serializer.tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvonor.x3.comm.protocol.CListOfState;
import com.zenvonor.x3.comm.protocol.ESTATE;
import com.zenvonor.x3.comm.protocol.State;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CTestersTest {

	private static String printed(Runnable aMain) {
		PrintStream wOut = System.out;
		ByteArrayOutputStream wBuffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(wBuffer));
		try {
			aMain.run();
		} finally {
			System.setOut(wOut);
		}
		return wBuffer.toString().replace("\r", "");
	}

	@Test
	public void printsTheStartStateOfTheClientStates() {
		assertEquals("name : NDDEB\nsegkind : SEGNODE\nstate : START\n", printed(() -> CTesters.main(new String[0])));
	}

	@Test
	public void printsOneSegmentPerNodeOf150067() {
		String wText = printed(() -> Ctester2.main(new String[0]));
		// Splitting on the tag gives one piece more than there are tags, so this counts 68
		// segments.
		assertEquals(68, wText.split("<segment>").length - 1);
		assertTrue(wText.contains("<name>NDRESULT</name>"));
	}

	@Test
	public void aResultLeadsToTheEndOnlyThroughNdgist() {
		// From the start, NDRESULT leads to a RUNNING state that has no ND_CLT step; its default
		// next state is END. ND_CLT taken straight from the start ends at once.
		State wStart = CListOfState.getListOfState(150067, "CIxvodexClient").getStartState();
		State wResult = wStart.getNext("NDRESULT");
		assertEquals(ESTATE.RUNNING, wResult.getState());
		assertNull(wResult.getNext("ND_CLT"));
		assertEquals(ESTATE.END, wResult.getNext().getState());
		assertEquals(ESTATE.END, wStart.getNext("ND_CLT").getState());
	}
}
