/*
 * Folder language that forwards locale, code and labels to its solution language, adding a folder
 * order number and a default flag; the flag appears only in toString.
 */
package com.zenvonor.x3.lang;

import java.util.Locale;

/**
 * A folder language, made from the solution language of the same code.
 */
public class CX3FldrLang implements IX3FldrLang {

	private final IX3SolLang pSolLang;
	private final int pNum;
	private final boolean pDef;

	public CX3FldrLang(IX3SolLang aSolLang, int aNum, boolean aDef) {
		pSolLang = aSolLang;
		pNum = aNum;
		pDef = aDef;
	}

	@Override
	public Locale getLocale() {
		return pSolLang.getLocale();
	}

	@Override
	public String getLangX3() {
		return pSolLang.getLangX3();
	}

	@Override
	public String getLabel(String aX3Lang) {
		return pSolLang.getLabel(aX3Lang);
	}

	@Override
	public int getNum() {
		return pNum;
	}

	@Override
	public String getLabel(String aCnxX3Lang, String aDefX3Lang) {
		String wLabel = getLabel(aCnxX3Lang);
		// Fallback: with labels {ENG=FRENCH}, getLabel("GER", "ENG") finds nothing for GER and
		// returns FRENCH.
		return (wLabel != null) ? wLabel : getLabel(aDefX3Lang);
	}

	@Override
	public String toString() {
		return "  num [" + pNum + "] def [" + pDef + "]\n" + pSolLang;
	}
}
