/*
 * Serves one connection on the server side on behalf of a CSession. Incoming segments are accepted
 * only when they are actions, which go to the session's execAction; any other segment kind, or a
 * refused or failing action, raises CCommException with code 5. The write methods build outgoing
 * node segments in the same way: look up a node definition in the protocol definitions (usually
 * for the remote protocol number), fill in its argument or extended values, trace it, then write
 * it. Every writeNDRESULT form ends by also sending the GIST node, and when the listener reports
 * an exception the session is asked to remove itself.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.IIdentifiable;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CSegmentBinary;
import com.ixvodex.x3.comm.protocol.CSegmentNode;
import com.ixvodex.x3.comm.protocol.CSegmentNodeExtended;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.ESegmentKind;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.server.CX3ConnServer;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@JmxGenerate
public class CIxvodexConnServer extends CX3ConnServer implements IDescriber, ITraceDescriber, IIdentifiable {

	/**
	 * Usage label handed to the superclass constructor for this kind of connection.
	 */
	static final String USAGE_SRV_IXVODEX = "SrvIxvodex"; //$NON-NLS-1$

	/**
	 * Session this connection works for. It is set once and used to run actions, to read the
	 * version and protocol numbers, and to remove the session after an exception.
	 */
	private final CSession pIxvodexSession;

	/**
	 * The connection is added to the daemon's connection list here, before any thread is started
	 * for it.
	 */
	CIxvodexConnServer(ITracer aTracer, Socket aSocket, CConnDeamon aDeamon, CSession aIxvodexSession) {
		super(aTracer, ESegmentKind.SEGLINE, aSocket, aDeamon, USAGE_SRV_IXVODEX);
		pIxvodexSession = aIxvodexSession;
		aDeamon.addConnInList(this);

		// The trace buffer is popped from the tracer's pool and pushed back once the trace is
		// written.
		if (getTracer().isTraceDebugOn()) {
			CTraceBuffer wTB = getTracer().popTraceBuffer();
			wTB.appendConstructorName();
			addDescrInTB(wTB);
			getTracer().trace(this, 9, wTB);
			getTracer().pushTraceBuffer(wTB);
		}
	}

	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		super.addDescrInSB(aSB);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		return aTB;
	}

	CSession getIxvodexSession() {
		return pIxvodexSession;
	}

	@Override
	public String getIdObservable() {
		// The observable id is the simple class name and the id joined by an underscore; for
		// example, id 12 gives "CIxvodexConnServer_12".
		return new StringBuilder(this.getClass().getSimpleName()).append('_').append(getId()).toString();
	}

	@Override
	public int getLengthOfDescr() {
		// Initial capacity of the builder that toStringDescr passes to addDescrInSB.
		return 256;
	}

	@Override
	public boolean listenException(Throwable e) {
		// The superclass handles the exception first, then the session removes itself; true is
		// always returned.
		super.listenException(e);
		pIxvodexSession.removeMeWhitoutError();
		return true;
	}

	@Override
	public boolean listenSegment(CSegment aSegment) throws CCommException {
		traceReadSegment(aSegment);
		// Only action segments are accepted; every other kind falls through to the exception
		// below.
		if (aSegment.isSegmentAction()) {
			CSegmentAction wSegmentAction = (CSegmentAction) aSegment;
			try {
				boolean wActionExecuted = pIxvodexSession.execAction(wSegmentAction);
				// A false result from execAction means the session did not take this kind of
				// action.
				if (!wActionExecuted) {
					throw new CCommException(5, "Kind of action [" + wSegmentAction.getId() //$NON-NLS-1$
							+ "]not accepted."); //$NON-NLS-1$
				}
				return true;
			} catch (Exception e) {
				throw new CCommException(5, "Kind of action [" + wSegmentAction.getId() + "] execAction", //$NON-NLS-1$ //$NON-NLS-2$
						e);
			}
		}
		throw new CCommException(5,
				"Kind of segment [" + aSegment.getClass().getSimpleName() + "]not accepted."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void run() {
		// The class loader is installed before super.run(), so everything running on this thread
		// resolves through CIxvodexClassLoader, which wraps the previous loader.
		setContextClassLoader(new CIxvodexClassLoader(getTracer(), getContextClassLoader()));
		super.run();
	}

	@Override
	public void startServer() throws Exception {
		super.startServer();
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * Sends the CLT node for the remote protocol with no argument or extended values.
	 */
	void writeND_CLT() throws CCommException {

		// Node
		final int NODE_CLT = 0xE1500;
		CDefNode wDefND_CLT = CProtocolDefs.getProtocoleDefs().getProtocolDef(getRemoteProtocolNum())
				.findNode(pTracer, NODE_CLT);
		CSegment wSegND_CLT = new CSegmentNode(pTracer, wDefND_CLT);
		traceWriteSegment(wSegND_CLT);
		writeSegment(wSegND_CLT);
	}

	/**
	 * Sends the GFD node whose single extended value is a list holding just aInfoId.
	 */
	void writeND_GFD(String aInfoId) throws CCommException {

		// Node
		final int NODE_GFD = 0x120B00;
		CDefNode wDefND_GFD = CProtocolDefs.getProtocoleDefs().getProtocolDef(getRemoteProtocolNum())
				.findNode(pTracer, NODE_GFD);
		CSegmentNodeExtended wSegND_GFD = new CSegmentNodeExtended(pTracer, wDefND_GFD);

		// properties
		ArrayList<String> wPropertiesValues = new ArrayList<String>();
		wPropertiesValues.add(aInfoId);
		ArrayList<Object> wExtendsValues = new ArrayList<Object>();
		wExtendsValues.add(wPropertiesValues);
		wSegND_GFD.setExtendsValues(wExtendsValues);
		traceWriteSegment(wSegND_GFD);
		// The expected kind of the next read is pushed before writing, so it is already set when
		// the properties reply comes back.
		pushKindOfReadSeg(ESegmentKind.SEGREPLY_PROPERTIES);
		writeSegment(wSegND_GFD);
	}

	/**
	 * Uses the session's own runtime version and protocol number.
	 */
	void writeND_SLF() throws CCommException {
		String wVersion = pIxvodexSession.getVersion();
		int wProtocolNum = pIxvodexSession.getProtocolNum();
		writeND_SLF(wVersion, wProtocolNum);
	}

	/**
	 * Unlike the other writers, this takes the node definition from aVersionProtocol instead of
	 * the remote protocol number.
	 */
	void writeND_SLF(String aVersionRuntime, int aVersionProtocol) throws CCommException {

		// Node
		final int NODE_SLF = 0x120C00;

		CDefNode wDefND_SLF = CProtocolDefs.getProtocoleDefs().getProtocolDef(aVersionProtocol)
				.findNode(pTracer, NODE_SLF);
		CSegmentNodeExtended wSegN_SLF = new CSegmentNodeExtended(pTracer, wDefND_SLF);

		 // properties
        ArrayList<String> wPropertiesValues = new ArrayList<String>();
        // Four "key=value" strings form the single properties list; for example, protocol 5 gives
        // "Protocol=5".
        wPropertiesValues.add("UIAction=" + "SetTechnoVers"); //$NON-NLS-1$
        wPropertiesValues.add("Id=" + 7); //$NON-NLS-1$
        wPropertiesValues.add("Version=" + aVersionRuntime); //$NON-NLS-1$
        wPropertiesValues.add("Protocol=" + String.valueOf(aVersionProtocol)); //$NON-NLS-1$
        ArrayList<Object> wExtendsValues = new ArrayList<Object>();
        wExtendsValues.add(wPropertiesValues);
        wSegN_SLF.setExtendsValues(wExtendsValues);
		traceWriteSegment(wSegN_SLF);
		pushKindOfReadSeg(ESegmentKind.SEGREPLY_PROPERTIES);
		writeSegment(wSegN_SLF);
	}

	/**
	 * Sends the DEB node for the remote protocol with no values.
	 */
	void writeNDDEB() throws CCommException {

		// Node
		final int NODE_DEB = 0xE0101;
		CDefNode wDefNDDEB = CProtocolDefs.getProtocoleDefs().getProtocolDef(getRemoteProtocolNum())
				.findNode(pTracer, NODE_DEB);
		CSegment wSegNDDEB = new CSegmentNode(pTracer, wDefNDDEB);
		traceWriteSegment(wSegNDDEB);
		writeSegment(wSegNDDEB);
	}

	/**
	 * Sends the GIST node with the fixed argument string as its only argument.
	 */
	void writeNDGIST() throws CCommException {

		// Node
		final int NODE_GIST = 0xE1E00;

		CDefNode wDefNDGIST = CProtocolDefs.getProtocoleDefs().getProtocolDef(getRemoteProtocolNum())
				.findNode(pTracer, NODE_GIST);
		CSegmentNode wSegNDGIST = new CSegmentNode(pTracer, wDefNDGIST);

		// args
		ArrayList<Object> wArgsValues = new ArrayList<Object>();
		wArgsValues.add("A,@,@0"); //$NON-NLS-1$
		wSegNDGIST.setArgsValues(wArgsValues);

		// Write
		traceWriteSegment(wSegNDGIST);
		writeSegment(wSegNDGIST);
	}

	@Deprecated
	void writeNDRESULT(CNdresultError aNdresultError) throws CCommException {
		final ArrayList<CStructParam> wParamsTbl = new ArrayList<CStructParam>();
		writeNDRESULT(aNdresultError, CStructResu.RESU_NULL, wParamsTbl);
	}

	/**
	 * Same as the deprecated form, but forwards the caller's debug info list.
	 */
	void writeNDRESULT(CNdresultError aNdresultError, ArrayList<CStructResu> aDebugInfo) throws CCommException {
		final ArrayList<CStructParam> wParamsTbl = new ArrayList<CStructParam>();
		writeNDRESULT(aNdresultError, CStructResu.RESU_NULL, wParamsTbl, aDebugInfo);
	}

	@Deprecated
	void writeNDRESULT(CNdresultError aNdresultError, CStructResu aResult, ArrayList<CStructParam> aParamsTbl)
			throws CCommException {

		// The lower of the session's and the remote protocol numbers is used; for example, session
		// 12 and remote 10 give 10.
		int wProtocol = getIxvodexSession().getProtocolNum();
		if (wProtocol > getRemoteProtocolNum()) {
			wProtocol = getRemoteProtocolNum();
		}

		// Node
		final int NODE_RESULT = 0x130100;

		CDefNode wDefNDRESULT = CProtocolDefs.getProtocoleDefs().getProtocolDef(wProtocol).findNode(pTracer,
				NODE_RESULT);
		// The number of extends in the node definition decides how many of the result, parameters
		// and debug values are sent.
		int wSizeExtend = wDefNDRESULT.getDefinitionExtends().size();

		CSegmentNodeExtended wSegNDRESULT = new CSegmentNodeExtended(pTracer, wDefNDRESULT);

		// args
		ArrayList<Object> wArgsValues = new ArrayList<Object>();
		wArgsValues.add("A,@,@0"); //$NON-NLS-1$
		// Error fields are appended after the fixed first argument, in the order
		// addErrInfosInArray gives them.
		aNdresultError.addErrInfosInArray(wArgsValues);
		wSegNDRESULT.setArgsValues(wArgsValues);

		// Extends
		List<CStructResu> wDebugInfo = new ArrayList<CStructResu>();
		wDebugInfo.add(CStructResu.getResuNull(pTracer));
		wDebugInfo.add(CStructResu.getResuNull(pTracer));
		wDebugInfo.add(CStructResu.getResuNull(pTracer));
		wDebugInfo.add(CStructResu.getResuNull(pTracer));
		ArrayList<Object> wExtendsValues = new ArrayList<Object>();
		// i++ is evaluated after each compare, so the size is checked against 0, 1 and 2 in turn.
		// For example, a size of 2 sends the result and the parameters but no debug info.
		int i = 0;
		if (wSizeExtend > i++) {
			wExtendsValues.add(aResult);
		}
		if (wSizeExtend > i++) {
			wExtendsValues.add(aParamsTbl); // Add params
		}
		if (wSizeExtend > i++) {
			wExtendsValues.add(wDebugInfo); // debug
		}

		wSegNDRESULT.setExtendsValues(wExtendsValues);

		// Write
		traceWriteSegment(wSegNDRESULT);
		writeSegment(wSegNDRESULT);
		// The GIST node always follows the result node.
		writeNDGIST();
	}

	void writeNDRESULT(CNdresultError aNdresultError, CStructResu aResult, ArrayList<CStructParam> aParamsTbl,
			ArrayList<CStructResu> aDebugInfo) throws CCommException {

		// Same clamping to the lower protocol number as in the deprecated form.
		int wProtocol = pIxvodexSession.getProtocolNum();
		if (wProtocol > getRemoteProtocolNum()) {
			wProtocol = getRemoteProtocolNum();
		}

		// Node
		final int NODE_RESULT = 0x130100;

		CDefNode wDefNDRESULT = CProtocolDefs.getProtocoleDefs().getProtocolDef(wProtocol).findNode(pTracer,
				NODE_RESULT);
		int wSizeExtend = wDefNDRESULT.getDefinitionExtends().size();

		CSegmentNodeExtended wSegNDRESULT = new CSegmentNodeExtended(pTracer, wDefNDRESULT);

		// args
		ArrayList<Object> wArgsValues = new ArrayList<Object>();
		wArgsValues.add("A,@,@0"); //$NON-NLS-1$
		aNdresultError.addErrInfosInArray(wArgsValues);
		wSegNDRESULT.setArgsValues(wArgsValues);

		// Extends
		// The caller's list is sent as given, in third position, when the node defines three
		// extends.
		ArrayList<Object> wExtendsValues = new ArrayList<Object>();
		int i = 0;
		if (wSizeExtend > i++) {
			wExtendsValues.add(aResult);
		}
		if (wSizeExtend > i++) {
			wExtendsValues.add(aParamsTbl); // Add params
		}
		if (wSizeExtend > i++) {
			wExtendsValues.add(aDebugInfo); // debug
		}

		wSegNDRESULT.setExtendsValues(wExtendsValues);

		// Write
		traceWriteSegment(wSegNDRESULT);
		writeSegment(wSegNDRESULT);
		// GIST is written after the result, as in every writeNDRESULT form.
		writeNDGIST();
	}

	@Deprecated
	void writeNDRESULT(CStructResu aResult, ArrayList<CStructParam> aParamsTbl) throws CCommException {
		// A default CNdresultError carries zero codes and empty strings.
		writeNDRESULT(new CNdresultError(), aResult, aParamsTbl);
	}

	void writeNDRESULT(CStructResu aResult, ArrayList<CStructParam> aParamsTbl, ArrayList<CStructResu> aDebugInfo)
			throws CCommException {
		writeNDRESULT(new CNdresultError(), aResult, aParamsTbl, aDebugInfo);
	}

	@Deprecated
	void writeNDRESULT(Throwable aE) {
		try {
			writeNDRESULT(new CNdresultError(aE));
		} catch (Exception wE) {
			pTracer.trace(this, wE);
		}
	}

	/**
	 * Like the deprecated form, write failures are traced and swallowed.
	 */
	void writeNDRESULT(Throwable aE, ArrayList<CStructResu> aDebugInfo) {
		try {
			writeNDRESULT(new CNdresultError(aE), aDebugInfo);
		} catch (Exception wE) {
			pTracer.trace(this, wE);
		}
	}

	void writePID(int aPID) throws Exception {
		// The PID is sent as a binary segment built from the bytes given by
		// CBytesFacilities.intToBytes.
		final CSegment wSegReplyPID = new CSegmentBinary(getTracer(), true,
				CBytesFacilities.intToBytes(aPID));
		traceWriteSegment(wSegReplyPID);
		writeSegment(wSegReplyPID);
	}

}
