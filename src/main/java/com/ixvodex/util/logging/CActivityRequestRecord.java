/*
 * Holds the five columns of one line split by CActivityRequesterBasic and describes them as
 * labeled pairs.
 */
package com.ixvodex.util.logging;

import com.ixvodex.util.CStringFacilities;

/**
 * One record read back from a file of CActivityLoggerBasic.
 */
public class CActivityRequestRecord {

	/**
	 * Kept as given, not copied; indexes 0 to 4 must exist or toStringDescr throws.
	 */
	private final String[] pCols;

	/**
	 * @param aCols
	 *          time, level, class, method and message
	 */
	CActivityRequestRecord(String[] aCols) {
		pCols = aCols;
	}

	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(128);
		CStringFacilities.addInStringDescr(wSB, "Time", pCols[0]);
		CStringFacilities.addInStringDescr(wSB, "Level", pCols[1]);
		CStringFacilities.addInStringDescr(wSB, "Class", pCols[2]);
		CStringFacilities.addInStringDescr(wSB, "Method", pCols[3]);
		CStringFacilities.addInStringDescr(wSB, "Message", pCols[4]);
		return wSB.toString();
	}
}
