package com.zenvonor.x3.xml.serializer.tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenvonor.x3.comm.protocol.CListOfState;
import com.zenvonor.x3.comm.protocol.ESTATE;
import com.zenvonor.x3.comm.protocol.State;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CTestersTest {

	@Test
	public void printsTheStartStateOfTheClientStates() {
		PrintStream wOut = System.out;
		ByteArrayOutputStream wBuffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(wBuffer));
		try {
			CTesters.main(new String[0]);
		} finally {
			System.setOut(wOut);
		}
		assertEquals("name : NDDEB\nsegkind : SEGNODE\nstate : START\n", wBuffer.toString().replace("\r", ""));
	}

	@Test
	public void aResultLeadsToTheEndOnlyThroughNdgist() {
		State wStart = CListOfState.getListOfState(150067, "CIxvodexClient").getStartState();
		State wResult = wStart.getNext("NDRESULT");
		assertEquals(ESTATE.RUNNING, wResult.getState());
		assertNull(wResult.getNext("ND_CLT"));
		assertEquals(ESTATE.END, wResult.getNext().getState());
		assertEquals(ESTATE.END, wStart.getNext("ND_CLT").getState());
	}
}
