/*
 * Stores history entries in reading order as two parallel lists, then replays them in that order.
 */
package com.ixvodex.util;

import java.util.ArrayList;

/**
 * Entries of a history in reading order, each one a level (0 version, 1 modification, 2 detail)
 * and a line of text.
 */
class CHistoryVersions {

	/**
	 * The same index in both lists forms one entry, so they are always added to together.
	 */
	private final ArrayList<Integer> pLevels = new ArrayList<Integer>();
	private final ArrayList<String> pContents = new ArrayList<String>();

	void addEntry(int aLevel, String aContent) {
		pLevels.add(aLevel);
		pContents.add(aContent);
	}

	/**
	 * Replays the entries to aHistoryHandler.
	 */
	void parse(IHistoryHandler aHistoryHandler) {
		for (int wI = 0; wI < pLevels.size(); wI++) {
			// Replays each level with its line, in the order the entries were added.
			aHistoryHandler.startElement(pLevels.get(wI), pContents.get(wI));
		}
	}
}
