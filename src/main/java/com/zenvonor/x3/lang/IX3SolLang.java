/*
 * Read-only solution language: X3 code, locale, and a label per language code.
 */
package com.zenvonor.x3.lang;

import java.util.Locale;

/**
 * A language of the solution: its X3 code, its locale and its labels.
 */
public interface IX3SolLang {

	Locale getLocale();

	String getLangX3();

	/**
	 * @return the label of this language in the language aX3Lang, null if none
	 */
	String getLabel(String aX3Lang);
}
