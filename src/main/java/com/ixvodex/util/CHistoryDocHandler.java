/*
 * SAX handler that turns a history document into indented text lines: each version start tag gives
 * a level 0 line from its attributes, and each modif or detail with content gives a level 1 or 2
 * line. Every line is both appended to the text and stored in the history versions, and the full
 * text is handed to the history when the history element closes.
 */
package com.ixvodex.util;

import com.ixvodex.util.xml.CAbstractSaxHandler;
import com.ixvodex.util.xml.CXmlAttributs;

/**
 * Reads a history document: each version, modif and detail becomes an entry of the history
 * versions and a line of the history text.
 */
class CHistoryDocHandler extends CAbstractSaxHandler {

	/**
	 * Indent by level: none for a version, "  - " for a modification, six blanks for a detail.
	 */
	private static final String[] INDENTS = { "", "  - ", "      " };

	private final CHistory pHistory;
	private final StringBuilder pText;

	CHistoryDocHandler(CHistory aHistory, int aCapacity) {
		pHistory = aHistory;
		pText = new StringBuilder(aCapacity);
	}

	private void addEntry(int aLevel, String aContent) {
		// The same indented, newline-ended line goes into the text and the versions, so both stay
		// in step.
		String wLine = INDENTS[aLevel] + aContent + '\n';
		pText.append(wLine);
		pHistory.getHistoryVersions().addEntry(aLevel, wLine);
	}

	@Override
	public void endElement(String aName) {
		// The text is published only at the end of the history element, holding every line read so
		// far.
		if (aName.equals(CHistory.TAG_HISTORY)) {
			pHistory.setHistoryText(pText.toString());
		}
	}

	@Override
	public void startElement(String aName, CXmlAttributs aAttributs, String aContent) {
		if (aName.equals(CHistory.TAG_VERSION)) {
			// Built from attributes alone, as "id (date) lib", so a version needs no content; a
			// missing attribute prints as "null".
			addEntry(0, aAttributs.getProperty(CHistory.ATT_ID) + " (" + aAttributs.getProperty(CHistory.ATT_DATE) + ") "
					+ aAttributs.getProperty(CHistory.ATT_LIB));
		} else if (aContent != null && aName.equals(CHistory.TAG_MODIF)) {
			addEntry(1, aContent);
		} else if (aContent != null && aName.equals(CHistory.TAG_DETAIL)) {
			addEntry(2, aContent);
		}
	}
}
