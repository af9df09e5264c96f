/*
 * Builds one CPoolEntries for each <entries> element of the XML definition, keyed by its id
 * attribute. It routes each getSize or getStamp, as a CPoolRequest, to the entries of the asked
 * solution. The shared CSadfsqConfig is kept for the entries through getPoolConfig, while host and
 * port come from each definition. Description and disposal walk the entries in definition order,
 * which the LinkedHashMap keeps.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNodeList;
import com.ixvodex.x3.comm.client.sadfsq.CSadFsqFile;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqClient;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqConfig;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.LinkedHashMap;

/**
 * Pool of file server connections: one CPoolEntries a &lt;entries&gt; element of its definition,
 * named by the id of the solution it serves, which answers getSize and getStamp on a free entry.
 */
public class CSadfsqPool extends CPoolObjectBase {

	static final String LABEL_NBENTRIES = "nbEntries";

	private final CConfigBase pPoolConfig;
	private final CSadfsqPoolDefs pPoolDefs;
	/**
	 * Keyed by solution id; a repeated id in the definition replaces the earlier entries in the
	 * map.
	 */
	private final LinkedHashMap<String, CPoolEntries> pPoolEntries = new LinkedHashMap<>();

	/**
	 * @param aXmlDefs
	 *          &lt;pool&gt;&lt;entries id="solution"&gt;&lt;host/&gt;&lt;port/&gt;&lt;nbentries/&gt;&lt;/entries&gt;...&lt;/pool&gt;
	 * @param aConfig
	 *          the configuration of the entries' clients; host and port come from each
	 *          &lt;entries&gt;
	 */
	public CSadfsqPool(ITracer aTracer, IFormatedLog aLogger, String aId, String aLang, String aXmlDefs, CSadfsqConfig aConfig)
			throws CException {
		super(aTracer, aLogger, aId);
		// Set before the definitions are parsed and logged, since the log label and the error
		// messages are read from these resources.
		setResources(new CPoolResources(aLang));
		pPoolConfig = aConfig;
		pPoolDefs = new CSadfsqPoolDefs(this, aId, aXmlDefs);
		pPoolDefs.traceDump();
		pLogger.logLine(this, getPoolResources().getLabel("log.pool.new"), pPoolDefs.getShowableDefs());
		CLDomNodeList wDefs = pPoolDefs.getPoolEntriesDefs();
		for (int wI = 0; wI < wDefs.getLength(); wI++) {
			CLDomElement wDef = (CLDomElement) wDefs.item(wI);
			String wEntriesId = wDef.getAttribute(ATTR_ID);
			pPoolEntries.put(wEntriesId, new CPoolEntries(this, wEntriesId, new CPoolEntriesDef(this, wEntriesId, wDef)));
		}
		traceEndConstructor();
	}

	/**
	 * Adds the description of each entries: state, then each entry (free, available, connected,
	 * pid).
	 */
	@Override
	public CLDomElement addDescrInDOM(CLDomElement aDescrElement) {
		for (CPoolEntries wPoolEntries : pPoolEntries.values()) {
			wPoolEntries.addDescrInDOM(aDescrElement);
		}
		return aDescrElement;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_NBENTRIES, getNbEntries());
		return pPoolDefs.addDescrInSB(aSB);
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_NBENTRIES, getNbEntries());
		return pPoolDefs.addDescrInTB(aTB);
	}

	private CSadfsqPoolReply ask(int aOrderId, CSadFsqFile aFile, String aSolutionId) throws CCommException {
		CPoolEntries wPoolEntries = pPoolEntries.get(aSolutionId);
		// An unknown solution id fails at once with CCommException 13, not with a NOT OK reply.
		if (wPoolEntries == null) {
			throw new CCommException(13, getPoolResources().getMessage("error.pool.entries.unknown", aSolutionId, getId()));
		}
		// The request is created here, so its life timer starts before any queueing.
		return wPoolEntries.askSadfsq(new CPoolRequest(pTracer, aOrderId, aFile));
	}

	/**
	 * @return the reply, whose value is the size of the file in bytes
	 */
	public CSadfsqPoolReply askGetSize(CSadFsqFile aFile, String aSolutionId) throws CCommException {
		// The order id also names the reply, e.g. "SADFSQ_GET_SIZE".
		return ask(CSadfsqClient.ORDER_GET_SIZE, aFile, aSolutionId);
	}

	/**
	 * @return the reply, whose value is the stamp of the file in seconds since 1970
	 */
	public CSadfsqPoolReply askGetStamp(CSadFsqFile aFile, String aSolutionId) throws CCommException {
		return ask(CSadfsqClient.ORDER_GET_STAMP, aFile, aSolutionId);
	}

	/**
	 * Stops and closes all the entries.
	 */
	@Override
	public void dispose() {
		traceStartDispose();
		for (CPoolEntries wPoolEntries : pPoolEntries.values()) {
			wPoolEntries.dispose();
		}
		// Cleared after disposal, so getNbEntries then gives 0 and a later ask fails as an unknown
		// solution.
		pPoolEntries.clear();
		pPoolDefs.dispose();
		endOfDispose();
	}

	/**
	 * @return the number of entries, one a solution
	 */
	public int getNbEntries() {
		// Counts solutions, not connections: two <entries> of five connections each give 2.
		return pPoolEntries.size();
	}

	CConfigBase getPoolConfig() {
		return pPoolConfig;
	}
}
