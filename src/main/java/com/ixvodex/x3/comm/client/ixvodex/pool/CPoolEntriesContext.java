/*
 * Parses the serialized definition of a group once and copies its connection fields into the
 * inherited client context, which an entry then connects with. Missing tags become empty strings,
 * and the session weight defaults to 1. getOneCopy parses the same text again, so each entry gets
 * a context object that no other entry shares.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.util.CException;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomParser;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;

/**
 * Connection context of the entries of a group, read from the children host, port, osuser,
 * ospassword, folder, user, password, lang and weight of its serialized definition.
 */
public class CPoolEntriesContext extends CIxvodexContext {

	static final String TAG_HOST = "host";
	static final String TAG_LANG = "lang";
	static final String TAG_OSPASSWORD = "ospassword";
	static final String TAG_OSUSER = "osuser";
	static final String TAG_PASSWORD = "password";
	static final String TAG_PORT = "port";
	static final String TAG_USER = "user";
	static final String TAG_WEIGHT = "weight";

	private final CPoolEntriesConfig pConfig;
	private final CLDomElement pDef;
	private final String pId;
	private final CPoolEntries pPoolEntries;
	private final String pSerializedDef;

	CPoolEntriesContext(CPoolEntries aPoolEntries, String aId, String aSerializedDef, CPoolEntriesConfig aConfig) throws CException {
		pPoolEntries = aPoolEntries;
		pId = aId;
		pSerializedDef = aSerializedDef;
		pConfig = aConfig;
		// A definition that does not parse throws CException, and the constructor fails before any
		// connection field is set.
		pDef = new CLDomParser(aPoolEntries.getTracer()).parse(aSerializedDef).getDocumentElement();
		setX3ServerHostname(getDefValue(TAG_HOST));
		setX3ServerPort(getDefValue(TAG_PORT));
		setOSUserId(getDefValue(TAG_OSUSER));
		setOSPassword(getDefValue(TAG_OSPASSWORD));
		setX3Folder(getDefValue(CPoolEntriesDef.TAG_FOLDER));
		setX3UserId(getDefValue(TAG_USER));
		setX3Password(getDefValue(TAG_PASSWORD));
		setX3Language(getDefValue(TAG_LANG));
		// A weight that is not a whole number throws NumberFormatException from the constructor.
		setX3SessionWeight(Integer.parseInt(CPoolEntriesDef.readText(pDef, TAG_WEIGHT, "1")));
	}

	/**
	 * @return the value of aTag in the definition, "" when absent
	 */
	String getDefValue(String aTag) {
		return CPoolEntriesDef.readText(pDef, aTag, "");
	}

	/**
	 * @return a context of its own for one entry
	 */
	CPoolEntriesContext getOneCopy() {
		// Rebuilding from the kept text and configuration gives an independent object; the checked
		// CException is rethrown wrapped in IllegalStateException, so callers need no handler.
		try {
			return new CPoolEntriesContext(pPoolEntries, pId, pSerializedDef, pConfig);
		} catch (CException e) {
			throw new IllegalStateException(e);
		}
	}
}
