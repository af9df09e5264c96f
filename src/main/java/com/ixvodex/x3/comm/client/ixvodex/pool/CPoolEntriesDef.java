/*
 * Reads the element that defines one group into typed settings: alias, initial and maximum entry
 * counts, maximum unused time, solution and folder, client printer, and the autostart and reserved
 * flags. update can be called again with a new element, while the id stays the one read at
 * construction. Bad numbers and a missing id or alias are raised as configuration errors. The kept
 * element is also used to serialize the definition and to derive the trace client definition for
 * each group instance.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.util.CException;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;

/**
 * One group definition, an element &lt;entries id="..."&gt; whose children give the alias, the
 * sizes and start of the group, the connection of its entries and an optional &lt;tracecli&gt;.
 */
public class CPoolEntriesDef extends CPoolObjectBase {

	static final String ATTR_APP = "app";
	static final String TAG_ALIAS = "alias";
	static final String TAG_AUTOSTART = "autostart";
	static final String TAG_FOLDER = "folder";
	static final String TAG_IMPCLI = "impcli";
	static final String TAG_INITIALNBENTRIES = "initialnbentries";
	static final String TAG_MAXNBENTRIES = "maxnbentries";
	static final String TAG_MAXUNUSETIME = "maxunusetime";
	static final String TAG_RESERVED = "reserved";
	static final String TAG_SOLUTION = "solution";
	static final String TAG_TRACECLI = "tracecli";

	/**
	 * @return the trimmed text of the child aTag, or aDefault when there is no such child
	 */
	static String readText(CLDomElement aElementDef, String aTag, String aDefault) {
		CLDomElement wElmt = aElementDef.getFirstChildElmtByTagName(aTag);
		// Only the first child with that tag counts; its text is trimmed, so whitespace around a
		// number does not break parsing.
		return (wElmt != null) ? wElmt.getTextValue().trim() : aDefault;
	}

	static String readAlias(CLDomElement aElementDef) {
		return readText(aElementDef, TAG_ALIAS, "");
	}

	private String pAdxFolderId;
	private String pAlias;
	private boolean pAutoStart;
	private CLDomElement pElementDef;
	private String pImpCli;
	private int pInitialNbEntries;
	private int pMaxNbEntries;
	private long pMaxUnuseTime;
	private boolean pReserved;
	private String pSolutionId;

	CPoolEntriesDef(CIxvodexPool aPool, CLDomElement aElementDef) throws CException {
		// The id comes from the id attribute, and update refuses it when it is empty.
		super(aPool, aElementDef.getAttribute(ATTR_ID));
		update(aElementDef);
		traceEndConstructor();
	}

	String getAdxFolderFullId() {
		// Example: solution SOL and folder FOL give SOL.FOL.
		return pSolutionId + '.' + pAdxFolderId;
	}

	String getAdxFolderId() {
		return pAdxFolderId;
	}

	String getAlias() {
		return pAlias;
	}

	CLDomElement getElementDef() {
		return pElementDef;
	}

	String getIdentifier() {
		return getId();
	}

	String getImpCli() {
		return pImpCli;
	}

	int getInitialNbEntries() {
		return pInitialNbEntries;
	}

	int getMaxNbEntries() {
		return pMaxNbEntries;
	}

	long getMaxUnuseTime() {
		return pMaxUnuseTime;
	}

	/**
	 * @return the &lt;tracecli&gt; child, its attribute app set to "Entries&lt;counter&gt;_&lt;alias&gt;"
	 *         when absent, or null without trace client
	 */
	String getSerializedTraceDef(int aEntriesCounter) {
		CLDomElement wTraceDef = pElementDef.getFirstChildElmtByTagName(TAG_TRACECLI);
		if (wTraceDef == null) {
			return null;
		}
		// The child is imported into a new document, so setting the app attribute leaves the kept
		// definition unchanged.
		CLDomElement wCopy = (CLDomElement) new CLDomDocument(pTracer).importNode(wTraceDef);
		if (!wCopy.hasAttribute(ATTR_APP)) {
			// Example: counter 2 and alias ABC give app Entries2_ABC; an app attribute given in
			// the definition is kept as it is.
			wCopy.setAttribute(ATTR_APP, "Entries" + aEntriesCounter + '_' + pAlias);
		}
		return wCopy.serialize();
	}

	String getSolutionId() {
		return pSolutionId;
	}

	boolean isAutoStart() {
		return pAutoStart;
	}

	boolean isReserved() {
		return pReserved;
	}

	private long readNum(CLDomElement aElementDef, String aTag, long aDefault) throws CException {
		String wText = readText(aElementDef, aTag, null);
		try {
			// An absent child gives the default; text such as 12a is reported with its tag, as
			// maxnbentries=12a.
			return (wText == null) ? aDefault : Long.parseLong(wText);
		} catch (NumberFormatException e) {
			throwConfigException("error.pool.def.bad.value", aTag + '=' + wText);
			// Never reached, since throwConfigException always throws; it is present only so the
			// method compiles.
			return aDefault;
		}
	}

	String serialize() {
		return pElementDef.serialize();
	}

	/**
	 * Reads the definition; a definition without id or alias, or with a number that is not one, is
	 * refused (54).
	 */
	void update(CLDomElement aElementDef) throws CException {
		String wAlias = readAlias(aElementDef);
		// Id and alias are checked before any field changes.
		if (getId().length() == 0 || wAlias.length() == 0) {
			throwConfigException("error.pool.def.bad.value", ATTR_ID + '=' + getId() + ' ' + TAG_ALIAS + '=' + wAlias);
		}
		pInitialNbEntries = (int) readNum(aElementDef, TAG_INITIALNBENTRIES, 1);
		// The maximum defaults to the initial count just read: with only initialnbentries 4 the
		// maximum is 4, and with neither tag both are 1.
		pMaxNbEntries = (int) readNum(aElementDef, TAG_MAXNBENTRIES, pInitialNbEntries);
		// An absent maxunusetime gives 0 here.
		pMaxUnuseTime = readNum(aElementDef, TAG_MAXUNUSETIME, 0);
		pAlias = wAlias;
		pSolutionId = readText(aElementDef, TAG_SOLUTION, "");
		pAdxFolderId = readText(aElementDef, TAG_FOLDER, "");
		// Without impcli, the client printer stays null rather than empty.
		pImpCli = readText(aElementDef, TAG_IMPCLI, null);
		// Boolean.parseBoolean returns true only for the text true in any letter case, so yes or 1
		// reads as false.
		pAutoStart = Boolean.parseBoolean(readText(aElementDef, TAG_AUTOSTART, "false"));
		pReserved = Boolean.parseBoolean(readText(aElementDef, TAG_RESERVED, "false"));
		// The element is kept last, after every value has been read without error.
		pElementDef = aElementDef;
	}
}
