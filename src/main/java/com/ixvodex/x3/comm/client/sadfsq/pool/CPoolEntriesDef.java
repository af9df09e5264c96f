package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * <p>Title: Pool Entries Definition</p>
 *
 * <p>Description: <br>
 * The structure containing an Entries definition read from an XML element.<br>
 */

public class CPoolEntriesDef extends CPoolObjectBase {
	public static final String TAG_NBENTRIES = "nbentries";

	public static final String TAG_HOST = "host";

	public static final String TAG_PORT = "port";

	// DOM element definition.
	CLDomElement pElementDef;

	/**
	 * Host or service name where COMM servers are available.
	 * (not initialazed)
	 */
	String pHost = null;

	/**
	 * Number of entries in this entries.
	 * (not initialazed)
	 */
	int pNbEntries = -1;

	/**
	 * Port where COMM servers are availables
	 * (not initialazed)
	 */
	int pPort = -1;

	/**
	 * <p>CPoolEntriesDef constructor.
	 * <br>Allocate a new CPoolEntriesDef. The CPoolEntriesDef has a CSadfsqPool as ancestor,
	 * an id, and the entries definition description in XML.</p>
	 * @param  aPool
	 * @param  anId
	 * @param  aElementDef
	 */
	CPoolEntriesDef(final CSadfsqPool aPool, final String anId, final CLDomElement aElementDef) {
		// Nothing is parsed here. Host, port and entry count are read on first request, so a bad
		// definition only shows up when a getter is first called.
		super(aPool, anId);
		// To be used by getStrValue().
		pElementDef = aElementDef;

		traceEndConstructor();
	}

	/**
	 * @return a formated dump of pElementDef
	 */
	private String dumpElementDef() {
		// This lets descriptions and traces be built even when no element definition was given.
		if(pElementDef == null){
			return "pElementDef is null";
		}
		final String wStr = pElementDef.serialize();
		final CXmlFormater wXmlFormater = new CXmlFormater();
		return wXmlFormater.format(wStr);
	}

	/**
	 * Add a string description of current object, followed by the
	 * formated element definition.
	 * @return aSB
	 */
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		super.addDescrInSB(aSB);
		aSB.append('\n');
		aSB.append(dumpElementDef());
		return aSB;
	}

	/**
	 * Trace internal state of current object, followed by the
	 * formated element definition.
	 * @return aTB
	 */
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.append('\n');
		aTB.append(dumpElementDef());

		return aTB;
	}

	/* (non-Javadoc)
	 * @see com.ixvodex.x3.comm.client.sadfsq.pool.CPoolObjectBase#dispose()
	 */
	void dispose() {
	}

	/**
	 * Create a Dom Document and fill with Entry definition content.
	 * @return a new created Dom
	 */
	CLDomDocument getDom() {
		final CLDomDocument wDom = new CLDomDocument(pTracer);

		// The definition and all its descendants are imported into the new document, so the
		// returned DOM holds a copy and not pElementDef itself.
		wDom.appendChild(wDom.importNode(pElementDef, true));

		return wDom;
	}

	String getHost() throws CCommException {
		// null means not read yet. Once read, the value is kept for later calls.
		if(pHost == null){
			pHost = getStrValue(TAG_HOST);
		}
		return pHost;
	}

	int getNbEntries() throws CCommException {
		// -1 marks a value not read yet. If the definition itself holds -1, the tag is parsed
		// again on every call, and the same holds for getPort.
		if(pNbEntries == -1){
			pNbEntries = getIntValue(TAG_NBENTRIES);
		}

		return pNbEntries;
	}

	/**
	 * Get an int value from pElementDef.
	 * (@see getStrValue(String))
	 * @param aTagName
	 * @return the parsed value
	 * @throws CCommException if an error occurs during reading pElementDef
	 */
	private int getIntValue(final String aTagName) throws CCommException {
		int wValue = -1;

		String wStrValue;
		// A missing tag fails inside getStrValue, which traces it, and it is traced again here;
		// the CCommException from getStrValue ends up wrapped in a second one. Text that is not a
		// decimal int, such as "12a", fails in parseInt.
		try {
			wStrValue = getStrValue(aTagName);
			wValue = Integer.parseInt(wStrValue);
		} catch (final Exception aE) {
			pTracer.trace(
					this,
					"getIntValue"+CStringFacilities.toStringDescr("TagName", aTagName),
					aE);
			throw new CCommException(54, aE);
		}

		return wValue;
	}

	int getPort() throws CCommException {
		if(pPort == -1){
			pPort = getIntValue(TAG_PORT);
		}
		return pPort;
	}

	/**
	 * Get the text string contents stored into the first child Element with
	 * the specified tag name of pElementDef.
	 */
	private String getStrValue(final String aTagName) throws CCommException {
		String wResult = null;

        // Only the first child with that tag name is used. Any exception from the lookup or the
        // text read is traced and rethrown as a CCommException with the same code that getIntValue
        // uses.
        try{
			wResult = pElementDef.getFirstChildElmtByTagName(aTagName).getTextValue();
		}catch(final Exception aE){
			pTracer.trace(
					this,
					"getStrValue"+CStringFacilities.toStringDescr("TagName", aTagName),
					aE);
			throw new CCommException(54, aE);
		}


		return wResult;
	}
}
