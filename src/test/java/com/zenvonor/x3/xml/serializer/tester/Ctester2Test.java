package com.zenvonor.x3.xml.serializer.tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class Ctester2Test {

	@Test
	public void printsOneSegmentPerNodeOf150067() {
		PrintStream wOut = System.out;
		ByteArrayOutputStream wBuffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(wBuffer));
		try {
			Ctester2.main(new String[0]);
		} finally {
			System.setOut(wOut);
		}
		String wText = wBuffer.toString();
		assertEquals(68, wText.split("<segment>").length - 1);
		assertTrue(wText.contains("<name>NDRESULT</name>"));
	}
}
