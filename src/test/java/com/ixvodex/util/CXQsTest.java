/*
 * Checks the query-string classes: CXQsList keeps one value per key, CXQsListMultiVal and
 * CXQsMapMultiVal keep every value, and the LowCase factories lower-case keys, or keys and values,
 * before toStringBuilder writes the form back.
 */
package com.ixvodex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CXQsTest {

	private static String encode(CXQsList aQs) {
		return aQs.toStringBuilder(new StringBuilder()).toString();
	}

	@Test
	public void listParsesAndEncodesBack() {
		CXQsList wQs = CXQsList.newQs("a=1&b=x%20y%26z&a=3");
		assertEquals("x y&z", wQs.getValue("b"));
		// The repeated key keeps its last value and moves to the end; encoding writes a space as +
		// and & as %26.
		assertEquals("b=x+y%26z&a=3", encode(wQs));
		// With false the repeated key keeps both entries in their order.
		assertEquals("a=1&b=x+y%26z&a=3", encode(CXQsList.newQs("a=1&b=x%20y%26z&a=3", false)));
		// A pair with no = is written back with an empty value.
		assertEquals("a=b&c=", encode(CXQsList.newQsLowCase("A=B&C", true)));
		assertEquals("a=B", encode(CXQsList.newQsKeyLowCase("A=B", true)));
		// Keys are case sensitive in this list.
		assertNull(wQs.getValue("A"));
	}

	@Test
	public void multiValuesKeepEachValue() {
		CXQsListMultiVal wList = CXQsListMultiVal.newQs("a=1&b=2&a=3");
		assertArrayEquals(new String[] { "1", "3" }, wList.getValue("a"));
		// The values of one key are written together, keys in order of first appearance.
		assertEquals("a=1&a=3&b=2", wList.toStringBuilder(new StringBuilder()).toString());
		assertArrayEquals(new String[] { "x", "Y" }, CXQsListMultiVal.newQsKeyLowCase("A=x&a=Y").getValue("a"));
		// newQsLowCase lower-cases the values too, so A=X and a=Y merge under key a.
		CXQsMapMultiVal wMap = CXQsMapMultiVal.newQsLowCase("A=X&a=Y");
		assertArrayEquals(new String[] { "x", "y" }, wMap.getValue("a"));
		assertEquals("a=x&a=y", wMap.toStringBuilder(new StringBuilder()).toString());
	}
}
