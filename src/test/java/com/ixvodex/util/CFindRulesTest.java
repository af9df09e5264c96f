/*
 * Builds rules from a word string and checks match: words after and are required, words after or
 * never make a match alone, the boolean argument drops the case test, and a quoted phrase must
 * appear as one sequence.
 */
package com.ixvodex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ixvodex.tracecli.CTracerNull;

public class CFindRulesTest {

	private static CFindRules rules(String aWords, boolean aNocase) {
		return new CFindRules(CTracerNull.getInstance(), null, aWords, aNocase);
	}

	@Test
	public void matchesMandatoryAndOptionalWords() {
		CFindRules wRules = rules("and France or Chine nocase coree", false);
		assertTrue(wRules.match("la France et la Corée ou la Chine"));
		// Only the mandatory France is found here, which is enough.
		assertTrue(wRules.match("la France seule"));
		// a missing mandatory word rejects the text
		assertFalse(wRules.match("la Chine et la COREE"));
		// the case counts without nocase
		assertFalse(wRules.match("la france et la Chine"));
		// optional words alone score nothing when none is found
		assertFalse(rules("or Chine", false).match("la France"));
		assertTrue(rules("and FRANCE", true).match("la france"));
		assertTrue(rules("and \"la France\"", false).match("Alors où en est la France ?"));
		// Both words appear, but not side by side, so the quoted phrase fails.
		assertFalse(rules("and \"la France\"", false).match("la Chine, France"));
	}
}
