/*
 * Builds the configuration of one pool entries group by copying every key and value of the parent
 * pool's configuration into this object, using the owner's tracer. The owner and id are stored
 * before the copy, so the level 9 traces it produces can include the id. The description methods
 * put the id ahead of the inherited description.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqConfig;

import java.util.Enumeration;

/***
 * CPoolEntriesConfig : Configuration of a pool entries
 */
public class CPoolEntriesConfig extends CSadfsqConfig {

	static final String DIR_POOL = "POOL";

	static final String INSTALL_APPROOT = "install.approot";
	static final String LABEL_ID = "Id";
	static final String LIB_CONFIGSIZE = "configSize";
	static final String LIB_EXISTS = "ExistsInPoolConf";
	static final String LIB_ID = "id";
	static final String LIB_METHOD_INITDEFAULTCONF = "initDefaultPoolEntriesConfig";
	static final String LIB_METHOD_INITENTRIESCONF = "initPoolEntriesConfig";
	static final String LIB_METHOD_INITONEPARAM = "initOneParam";
	static final String LIB_NBPARAMSCONSOLE = "NbParamsFormConsole";

	private static final long serialVersionUID = 3256445789579588918L;

	/***
	 * pPoolEntries : Reference of the owner pool entries
	 */
	CPoolEntries pPoolEntries;

	/***
	 * pId : Identification of the owner pool entries
	 */
	String pId;


	/**
	 * Pool entries config filled with the params of the pool config
	 * @param aPoolEntries
	 * @param aId
	 * @param aPoolConfig
	 */
	public CPoolEntriesConfig(CPoolEntries aPoolEntries,
			String aId,
			CConfigBase aPoolConfig) {
		// The tracer is read from the owner, so a null owner fails here with a
		// NullPointerException.
		super(aPoolEntries.getTracer());
		pPoolEntries = aPoolEntries;
		pId = aId;
		// The copy runs before the constructor trace, so that trace shows the filled
		// configuration.
		initPoolEntriesConfig(aPoolConfig);
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// The id goes first so it leads the description, before the inherited content.
		CStringFacilities.addInStringDescr(aSB, LABEL_ID, pId);
		super.addDescrInSB(aSB);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ID, new String[] { pId });
		super.addDescrInTB(aTB);
		return aTB;
	}

	CPoolEntries getPoolEntries() {
		return pPoolEntries;
	}

	long getPoolSequenceTimeOut() {
		// Per-entry wait time in milliseconds: startSynchrone multiplies it by the initial entry
		// count, so 3 entries give 2160000 ms.
		return 720000L;
	}

	boolean hasPoolEntries(){
		if (pPoolEntries != null) {
			return true;
		}
		return false;
	}

	/**
	 * Traces the size before the copy, as a baseline for the size traced after it.
	 */
	private void initDefaultPoolEntriesConfig() {
		//trace
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_INITDEFAULTCONF);
			wTB.appendDescr(LIB_CONFIGSIZE, size());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * initPoolEntriesConfig : copies all the params of the pool config
	 */
	private void initPoolEntriesConfig(CConfigBase aPoolConfig) {
		initDefaultPoolEntriesConfig();
		Object wKey;
		Object wValue;
		// A null config gives -1, which is traced as the parameter count; both null and empty skip
		// the copy.
		int wNbParams = (aPoolConfig != null) ? aPoolConfig.size() : -1;
		if (wNbParams > 0) {
			for (Enumeration<Object> aKeys = aPoolConfig.keys(); aKeys.hasMoreElements();) {
				wKey   = aKeys.nextElement();
				wValue = aPoolConfig.get(wKey);
				// Keys already present are replaced by the pool config's value.
				put(wKey, wValue);
			}
		}
		//trace
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_INITENTRIESCONF);
			wTB.appendDescr(LIB_CONFIGSIZE, size());
			wTB.appendDescr(LIB_NBPARAMSCONSOLE, wNbParams);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

}
