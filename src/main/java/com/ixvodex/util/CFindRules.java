/*
 * Entry point for word matching: it fixes a locale, then builds the CRules parsed from the word
 * text, and match delegates to them.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.ITracer;

import java.util.Locale;

/**
 * Finds whether a text matches a rule text of words (see CRules for the keywords).
 */
public class CFindRules {

	private final Locale pLocale;

	private final CRules pRules;

	private final ITracer pTracer;

	/**
	 * @param aLocale
	 *          used to ignore the case, the default one when null
	 * @param aNocase
	 *          true to ignore the case for every word
	 */
	public CFindRules(ITracer aTracer, Locale aLocale, String aWords, boolean aNocase) {
		pTracer = aTracer;
		// A null locale falls back to the JVM default, so case folding always has a locale.
		pLocale = aLocale != null ? aLocale : Locale.getDefault();
		// CRules receives this before the constructor ends, so pLocale and pTracer must be
		// assigned first for it to read them.
		pRules = new CRules(this, aWords, aNocase);
	}

	Locale getLocale() {
		return pLocale;
	}

	public ITracer getTracer() {
		return pTracer;
	}

	public boolean match(String aText) {
		return pRules.match(aText);
	}

	public String toStringDescr() {
		return pRules.toStringDescr();
	}
}
