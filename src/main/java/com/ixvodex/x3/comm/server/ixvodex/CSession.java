/*
 * Drives one client session over a CIxvodexConnServer. The constructor performs the whole
 * handshake on the calling thread and starts the connection thread only after it. Parameters from
 * the init line and the client's properties share one map, which also feeds the descriptions.
 * Either destroy or the quit action starts destruction, once, through startDestroying. A call
 * builds its parameters from the action's node extends and runs them through an engine created on
 * first use.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CNodeExtendTblResu;
import com.ixvodex.x3.comm.protocol.CNodeExtendTblShort;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CSegmentLine;
import com.ixvodex.x3.comm.protocol.CSegmentReplyProperties;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructProperty;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommProtocolNum;

import java.net.Socket;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

/**
 * A session of the Ixvodex service on one client socket: init line, PID, ND_SLF and the client's properties, then
 * the actions connect (1), call (1077, 1078) and quit (1075). A call runs in the engine named by the setting
 * x3server.engine, a BiFunction from the subprogram id and its parameters (which it may change) to its result.
 */
class CSession implements IDescriber, ITraceDescriber {

	static final String PARAM_ENGINE = "x3server.engine";
	static final int PROTOCOL_NUM = 150067;
	static final String VERSION = "1.0";

	private static final String LABEL_ID = "Id";
	/**
	 * Shared by all sessions: the first session gets pid 1, the next 2, and so on.
	 */
	private static final AtomicInteger sLastPid = new AtomicInteger();

	private final ITracer pTracer;
	private final CIxvodexSessions pSessions;
	private final int pPid;
	private final CIxvodexConnServer pConnServer;
	/**
	 * The EnumMap keeps one value per parameter and iterates in enum order, so descriptions list
	 * parameters in that order. A property overwrites an init value of the same parameter.
	 */
	private final Map<EParameterId, String> pParameters = new EnumMap<EParameterId, String>(EParameterId.class);
	private BiFunction<String, List<CStructParam>, CStructResu> pEngine = null;
	private boolean pDestroying = false;

	CSession(ITracer aTracer, CIxvodexSessions aSessions, Socket aSocket, CConnDeamon aDeamon) throws Exception {
		pTracer = aTracer;
		pSessions = aSessions;
		pPid = sLastPid.incrementAndGet();
		pConnServer = new CIxvodexConnServer(aTracer, aSocket, aDeamon, this);
		// Init values are matched by position from rank 1: the first value goes to the parameter
		// of rank 1, the second to rank 2.
		List<String> wInitValues = ((CSegmentLine) pConnServer.readSegment()).getValues();
		for (int wI = 0; wI < wInitValues.size(); wI++) {
			pParameters.put(EParameterId.getParameterIdFromRank(wI + 1), wInitValues.get(wI));
		}
		// Values that map to UNKNOWN all land on that one key, overwriting each other, and are
		// dropped here.
		pParameters.remove(EParameterId.UNKNOWN);
		// Without a client protocol id the connection keeps its default, 150067. This is set
		// before the properties reply is read, so that read uses the client's number.
		if (pParameters.containsKey(EParameterId.CLIENTPROTOCOLID)) {
			pConnServer.setRemoteProtocolNum(
					CCommProtocolNum.getRemoteProtocolNum(aTracer, pParameters.get(EParameterId.CLIENTPROTOCOLID)));
		}
		pConnServer.writePID(pPid);
		pConnServer.writeND_SLF();
		// Read on this thread before startServer, so the connection thread never competes with the
		// handshake for the socket.
		for (CStructProperty wProperty : ((CSegmentReplyProperties) pConnServer.readSegment()).getPropertiesInList()) {
			pParameters.put(EParameterId.getParameterIdFromX3Id(wProperty.getId()), wProperty.getStrValue());
		}
		pParameters.remove(EParameterId.UNKNOWN);
		// Started last, once the session is fully set up.
		pConnServer.startServer();
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ID, getId());
		for (Map.Entry<EParameterId, String> wEntry : pParameters.entrySet()) {
			CStringFacilities.addInStringDescr(aSB, wEntry.getKey().name(), wEntry.getValue());
		}
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ID, getId());
		for (Map.Entry<EParameterId, String> wEntry : pParameters.entrySet()) {
			aTB.appendDescr(wEntry.getKey().name(), wEntry.getValue());
		}
		return aTB;
	}

	/**
	 * Closes the socket of the session, which ends its connection thread.
	 */
	void destroy() throws Exception {
		startDestroying();
		// startDestroying runs first, so a later removeMeWhitoutError does nothing. Closing the
		// socket makes the connection thread's pending read fail, which ends that thread.
		pConnServer.getSocket().close();
	}

	/**
	 * @return false for an action the session does not execute
	 */
	boolean execAction(CSegmentAction aAction) throws Exception {
		switch (aAction.getId()) {
		case CDefAction.LOC_CONNECT:
			pConnServer.writeNDDEB();
			pConnServer.writeNDGIST();
			return true;
		case CDefAction.SRV_FIN_APPL:
			// ND_CLT is written before removal starts, so the client gets it while the socket is
			// still open.
			pConnServer.writeND_CLT();
			removeMeWhitoutError();
			return true;
		case CDefAction.SRV_CALLREMOTESPGM:
		case CDefAction.SRV_CALLREMOTEFUNC:
			execCall(aAction);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Runs a subprogram call and writes its NDRESULT, or its error as an NDRESULT.
	 */
	private void execCall(CSegmentAction aAction) throws Exception {
		ArrayList<CStructResu> wDebugInfo = new ArrayList<CStructResu>();
		ArrayList<CStructParam> wParams = new ArrayList<CStructParam>();
		CStructResu wResult;
		try {
			int[] wDefs = ((CNodeExtendTblShort) aAction.getNodeExtend(0)).getValues();
			List<CStructResu> wValues = ((CNodeExtendTblResu) aAction.getNodeExtend(1)).getResusInList();
			// Example: 150067 is at least 150000, so each parameter takes four shorts in wDefs;
			// below 150000 it takes three.
			int wNbShorts = (pConnServer.getRemoteProtocolNum() >= 150000) ? 4 : 3;
			for (int wDef = 0, wValue = 0; wDef < wDefs.length; wDef += wNbShorts) {
				// The second short of each group is the parameter's number of values. With four
				// shorts per group, eight shorts holding 2 at index 1 and 1 at index 5 give params
				// (0,0), (0,1) and (1,0) on values 0, 1 and 2.
				for (int wPoste = 0; wPoste < wDefs[wDef + 1]; wPoste++) {
					// wValue is never reset, so values are taken in order across all parameters.
					wParams.add(new CStructParam(pTracer, wDef / wNbShorts, wPoste, wValues.get(wValue++)));
				}
			}
			// The engine gets the same list that is written back below, so any value it changes
			// reaches the client.
			wResult = getEngine().apply(aAction.getNodeArgString(1).getStringValue(), wParams);
		} catch (Exception e) {
			pConnServer.writeNDRESULT(e, wDebugInfo);
			return;
		}
		pConnServer.writeNDRESULT(wResult, wParams, wDebugInfo);
	}

	@SuppressWarnings("unchecked")
	private BiFunction<String, List<CStructParam>, CStructResu> getEngine() throws Exception {
		// Created once per session, on the first call, and then reused.
		if (pEngine == null) {
			String wClassName = System.getProperty(PARAM_ENGINE);
			if (wClassName == null) {
				throw new CCommException(54, "No subprogram engine: the setting " + PARAM_ENGINE + " is not set.");
			}
			// Loaded through the current thread's context class loader and built with its
			// no-argument constructor. A class that is not a BiFunction fails at this cast, but
			// its type arguments are not checked.
			pEngine = (BiFunction<String, List<CStructParam>, CStructResu>) Class
					.forName(wClassName, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor()
					.newInstance();
		}
		return pEngine;
	}

	String getId() {
		return String.valueOf(pPid);
	}

	@Override
	public int getLengthOfDescr() {
		return 256;
	}

	int getProtocolNum() {
		return PROTOCOL_NUM;
	}

	String getVersion() {
		return VERSION;
	}

	/**
	 * Destroys the session, once, in a CIxvodexSessionDestroyer.
	 */
	void removeMeWhitoutError() {
		// Only the first caller of this method or destroy gets true, so the destroyer starts at
		// most once; its failures are traced, not thrown.
		if (startDestroying()) {
			try {
				new CIxvodexSessionDestroyer(pTracer, pConnServer, pSessions.getIxvodexService(), getId()).startDestroy();
			} catch (Exception e) {
				pTracer.trace(this, e);
			}
		}
	}

	/**
	 * @return true the first time only
	 */
	private synchronized boolean startDestroying() {
		// Synchronized, so of two concurrent callers exactly one gets true.
		boolean wFirst = !pDestroying;
		pDestroying = true;
		return wFirst;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
