/*
 * Solution language seen inside a folder, adding its order number and a label lookup with a
 * fallback language.
 */
package com.zenvonor.x3.lang;

/**
 * A language of a folder: a solution language with its order number in the folder.
 */
public interface IX3FldrLang extends IX3SolLang {

	int getNum();

	/**
	 * @return the label of this language in the connection language, else in the default language,
	 *         else null
	 */
	String getLabel(String aCnxX3Lang, String aDefX3Lang);
}
