package com.ixvodex.util;

import com.ixvodex.util.xml.CXmlParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * History for a since some past date. Say once at the init point of the application.
 */
public class CHistory implements IDescriber {

	final static String DEFAULT_HISTORYNAME = "history.xml.properties";

	final static String TAG_HISTORY = "history";

	final static String TAG_VERSION = "version";
	final static String ATT_ID = "id";
	final static String ATT_DATE = "date";
	final static String ATT_LIB = "lib";

	final static String TAG_MODIF = "modif";

	final static String TAG_DETAIL = "detail";

	private String pHistoryXml = null;
	private String pHistoryText = null;
	private CHistoryVersions pHistoryVersions = new CHistoryVersions();

	/**
	 * @param atext
	 *          text of history
	 */
	void setHistoryText(String atext) {
		pHistoryText = atext;
	}

	String getHistoryText() {
		return pHistoryText;
	}

	CHistoryVersions getHistoryVersions() {
		return pHistoryVersions;
	}

	/**
	 * Constructor of <code>CHistory</code> for default path name and path for .class files in same directory.
	 */
	public CHistory() {
		this(null, null);
	}

	/**
	 * Constructor of <code>CHistory</code> for default path name and path for .class files in same directory.
	 * @param aApplication
	 *          to get resources
	 */
	public CHistory(Object aApplication) {
		this(aApplication, null);
	}

	/**
	 * Constructor.
	 * @param aApplication
	 *          to get resources
	 * @param aHistoryName
	 *          file name with history, by default "history.xml.properties"
	 */
	public CHistory(Object aApplication, String aHistoryName) {
		// Without an application, the resource is looked up relative to this class.
		if (aApplication == null) {
			aApplication = this;
		}
		if (aHistoryName == null) {
			aHistoryName = DEFAULT_HISTORYNAME;
		}
		try {
			// A missing resource gives a null stream and fails here. The catch below then stores
			// an error history.
			BufferedReader wBR = new BufferedReader(new InputStreamReader(aApplication.getClass()
					.getResourceAsStream(aHistoryName)));
			StringBuilder wSB = new StringBuilder(16 * 1024);
			// Reading stops as soon as ready() is false or the end is reached. Lines are
			// right-trimmed and joined with no separator.
			while (wBR.ready()) {
				String wLine = wBR.readLine();
				if (wLine == null) {
					break;
				}
				wSB.append(CStringFacilities.stripRightWhiteAndControl(wLine));
			}
			pHistoryXml = wSB.toString();
			// The handler is sized at twice the XML length, e.g. 8000 for 4000 chars.
			CHistoryDocHandler wHistoryText = new CHistoryDocHandler(this, getHistoryXmlSize() * 2);
			CXmlParser wParser = new CXmlParser(wHistoryText);
			wParser.parse(pHistoryXml);
		} catch (Exception e) {
			// After construction pHistoryXml is never null: it holds either the read text or this
			// error wrapper.
			pHistoryXml = "<" + TAG_HISTORY + ">" + CException.eInString(e) + "</" + TAG_HISTORY + ">";
		}
	}

	/**
	 * @return history size
	 */
	public int getHistoryXmlSize() {
		// -1 only when no XML is held, which the constructors never leave.
		if (!hasHistoryXml()) {
			return -1;
		}
		return pHistoryXml.length();
	}

	/**
	 * @return the history text, or "" when history text is not loaded.
	 */
	public String getText() {
		// The history text stays null until setHistoryText is called.
		return hasHistorytext() ? getHistoryText() : "";
	}

	/**
	 * @return is History file is loaded.
	 */
	public boolean hasHistoryXml() {
		if (pHistoryXml != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return is History text is loaded.
	 */
	public boolean hasHistorytext() {
		if (getHistoryText() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Text to calculate current version.
	 * @param aHistoryHandler
	 *          to analyse.
	 */
	public void parse(IHistoryHandler aHistoryHandler) {
		pHistoryVersions.parse(aHistoryHandler);
	}

	@Override
	public String toString() {
		return toStringDescr();
	}

	/*
	 * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
	 */
	public int getLengthOfDescr() {
		return 64;
	}

	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "hasHistoryXml", hasHistoryXml());
		if (hasHistoryXml()) {
			CStringFacilities.addInStringDescr(aSB, "HistoryXmlSize", pHistoryXml.length());
		}
		return aSB;
	}
}
