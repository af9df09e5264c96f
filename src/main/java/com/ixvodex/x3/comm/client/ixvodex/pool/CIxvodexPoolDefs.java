/*
 * Persists a pool's entries definitions as an XML document backed by one file in the configuration
 * directory. The constructor either parses the existing file or creates a bare pool root and
 * writes it at once. Each add, remove or update changes the document's direct entries children by
 * their id attribute and then rewrites the whole file. getShowableSerializedDef builds a masked
 * copy for display.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNode;
import com.ixvodex.util.xml.CLDomNodeList;
import com.ixvodex.util.xml.CLDomOutputFormat;
import com.ixvodex.util.xml.CLDomParser;

import java.io.File;

/**
 * The stored definitions of a pool: the file adxpoolconfig_&lt;pool id&gt;.xml (a &lt;pool&gt; of
 * &lt;entries&gt;), created empty when absent and written again at each change.
 */
public class CIxvodexPoolDefs extends CPoolObjectBase {

	static final String FILE_NAME_PREFIX = "adxpoolconfig_";
	static final String FILE_NAME_SUFFIX = ".xml";
	static final String LABEL_PATH = "fileconfigpath";
	static final String LIB_NBENTRIES = "nbEntries";
	static final String TAG_ENTRIES = "entries";
	static final String TAG_POOL = "pool";
	static final String[] TAGS_MASKED = { "password", "ospassword" };

	private final CLDomDocument pDefsDom;
	private final File pFile;

	CIxvodexPoolDefs(CIxvodexPool aPool, String aPoolId, File aConfigDir) throws CException {
		super(aPool, aPoolId);
		// A pool id "p1" gives the file adxpoolconfig_p1.xml in aConfigDir.
		pFile = new File(aConfigDir, FILE_NAME_PREFIX + aPoolId + FILE_NAME_SUFFIX);
		if (pFile.exists()) {
			try {
				// The file is read and decoded as UTF-8 before parsing. Any read or parse failure
				// is rethrown wrapped in a CException.
				pDefsDom = new CLDomParser(pTracer).parse(new String(CFileFacilities.getFileData(pFile.getPath()), "UTF-8"));
			} catch (Exception e) {
				throw new CException(e);
			}
		} else {
			// A missing file gets a new document with an empty pool root, written at once so the
			// file exists from then on.
			pDefsDom = new CLDomDocument(pTracer);
			pDefsDom.appendChild(pDefsDom.createElement(TAG_POOL));
			saveConfig();
		}
		traceEndConstructor();
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_PATH, pFile.getPath());
		CStringFacilities.addInStringDescr(aSB, LIB_NBENTRIES, getPoolEntriesDefs().getLength());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_PATH, pFile.getPath());
		aTB.appendDescr(LIB_NBENTRIES, getPoolEntriesDefs().getLength());
		return aTB;
	}

	void addOnePoolEntriesDef(CLDomElement aElementDef) throws CException {
		// The element is imported into this document before it is appended, then the whole file is
		// written again.
		pDefsDom.getDocumentElement().appendChild(pDefsDom.importNode(aElementDef));
		saveConfig();
	}

	private CLDomElement findPoolEntriesDef(String aPoolEntriesId) {
		CLDomNodeList wDefs = getPoolEntriesDefs();
		for (int wI = 0; wI < wDefs.getLength(); wI++) {
			CLDomElement wDef = (CLDomElement) wDefs.item(wI);
			// Only the first entries element with that id is returned. A later duplicate is never
			// found here.
			if (wDef.getAttribute(ATTR_ID).equals(aPoolEntriesId)) {
				return wDef;
			}
		}
		return null;
	}

	CLDomNodeList getPoolEntriesDefs() {
		// Only the pool root's children named entries are returned.
		return pDefsDom.getDocumentElement().getChildNodesByTagName(TAG_ENTRIES);
	}

	/**
	 * @return the definitions, the text of their password and ospassword elements replaced by "***"
	 */
	String getShowableSerializedDef() {
		// The masking is done on a copy, so the stored document and the file keep the real
		// passwords.
		CLDomDocument wCopy = new CLDomDocument(pTracer);
		wCopy.appendChild(wCopy.importNode(pDefsDom.getDocumentElement()));
		for (String wTag : TAGS_MASKED) {
			// Password elements are masked at any depth below the root, not only as direct
			// children.
			for (CLDomNode wNode : wCopy.getDocumentElement().getAllSubNodesByTagName(wTag)) {
				((CLDomElement) wNode).setText("***");
			}
		}
		return wCopy.serialize(CLDomOutputFormat.getOutputFormatForSubTree());
	}

	void removeOnePoolEntriesDef(String aPoolEntriesId) throws CException {
		CLDomElement wDef = findPoolEntriesDef(aPoolEntriesId);
		// An unknown id changes nothing and writes no file.
		if (wDef != null) {
			pDefsDom.getDocumentElement().removeChild(wDef);
			saveConfig();
		}
	}

	private void saveConfig() throws CException {
		try {
			CFileFacilities.putFileData(pFile.getPath(), pDefsDom.serialize(new CLDomOutputFormat(true, true)), "UTF-8");
		} catch (Exception e) {
			throw new CException(e);
		}
	}

	/**
	 * Replaces the stored definition of the same id.
	 */
	void updatePoolEntriesDef(CLDomElement aElementDef) throws CException {
		// The old definition is removed and the new one appended, so a replaced definition moves
		// to the end. When no definition has that id, this acts as a plain add.
		CLDomElement wOld = findPoolEntriesDef(aElementDef.getAttribute(ATTR_ID));
		if (wOld != null) {
			pDefsDom.getDocumentElement().removeChild(wOld);
		}
		addOnePoolEntriesDef(aElementDef);
	}
}
