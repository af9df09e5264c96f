/*
 * One word of a find rule set: a case-sensitive or case-folded substring test that scores 1 when
 * found, -1 when a mandatory word is missing and 0 otherwise. It reads the locale from its owning
 * CFindRules, so both the word and the text are folded the same way.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;

/**
 * One word of find rules: found gives 1, missing gives -1 when the word is mandatory, else 0.
 */
class CFindRule implements ITraceDescriber {

	private static final String LIB_MANDATORY = "Mandatory";

	private static final String LIB_NOCASE = "NoCase";

	private static final String LIB_WORD = "Word";

	private final CFindRules pFindRules;

	private final boolean pMandatory;

	private final boolean pNoCase;

	private final String pWord;

	CFindRule(CFindRules aFindRules, String aWord, boolean aMandatory, boolean aNoCase) {
		pFindRules = aFindRules;
		pMandatory = aMandatory;
		pNoCase = aNoCase;
		// The word is folded once here, while the text is folded on every match with the same
		// locale.
		pWord = aNoCase ? aWord.toLowerCase(aFindRules.getLocale()) : aWord;
	}

	int match(String aText) {
		// A plain substring test, not a whole-word one: "cat" matches "concatenate".
		if ((pNoCase ? aText.toLowerCase(pFindRules.getLocale()) : aText).contains(pWord)) {
			return 1;
		}
		return pMandatory ? -1 : 0;
	}

	StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_WORD, pWord);
		CStringFacilities.addInStringDescr(aSB, LIB_MANDATORY, pMandatory);
		return CStringFacilities.addInStringDescr(aSB, LIB_NOCASE, pNoCase);
	}

	/**
	 * Appends word, mandatory flag and no-case flag in the same order as addDescrInSB.
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return aTB.appendDescr(LIB_WORD, pWord).appendDescr(LIB_MANDATORY, pMandatory).appendDescr(LIB_NOCASE, pNoCase);
	}
}
