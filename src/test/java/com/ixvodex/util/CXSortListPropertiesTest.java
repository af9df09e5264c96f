/*
 * Checks sorting of Properties entries by key or by value, ascending or descending, and the text
 * that a CXTimerList gives for its timers in start order.
 */
package com.ixvodex.util;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

public class CXSortListPropertiesTest {

	@Test
	public void sortsByKeyAndByValue() throws Exception {
		Properties wProps = new Properties();
		wProps.put("b", "1");
		wProps.put("a", "3");
		wProps.put("c", "2");
		// With two arguments the sort is by key, true ascending and false descending; a third
		// argument false sorts by value instead, here 1, 2, 3.
		assertEquals("[a=3, b=1, c=2]", new CXSortListProperties(wProps, true).toString());
		assertEquals("[c=2, b=1, a=3]", new CXSortListProperties(wProps, false).toString());
		assertEquals("[b=1, c=2, a=3]", new CXSortListProperties(wProps, true, false).toString());
	}

	@Test
	public void timerListDescribesItsTimersInStartOrder() throws Exception {
		CXTimerList wList = new CXTimerList(3, System.nanoTime());
		CXTimer wFirst = wList.startNew("first");
		Thread.sleep(2);
		wList.startNew("second");
		Thread.sleep(2);
		// Restarting first puts it after second in start order.
		wFirst.start();
		// a timer that is not started is left out
		wList.startNew("third").reset(0);
		String[] wLines = wList.descrToString().split("\n");
		assertEquals(2, wLines.length);
		// Each line begins with the timer name followed by a space.
		assertEquals("second", wLines[0].split(" ")[0]);
		assertEquals("first", wLines[1].split(" ")[0]);
	}
}
