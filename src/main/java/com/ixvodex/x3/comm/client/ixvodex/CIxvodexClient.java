/*
 * Runs one session with the application server over a single socket. connect opens it in
 * openSession on the caller's thread: it writes the launch and the session line, then reads the
 * PID and the ND_SLF node, whose protocol is used from then on. A daemon reader thread then reads
 * node segments without end and gives each to listenSegment. setCurrentRequest names the request
 * the nodes go to. waitForReply blocks on this object's monitor until that request is cleared,
 * either by notifyReceiveReply on the reply's last node or by listenException when reading stops.
 * Writes take pWriteLock, a lock apart from that monitor.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.reply.CReply;
import com.ixvodex.x3.comm.client.sadfsq.ISadfsqActivityListner;
import com.ixvodex.x3.comm.protocol.CNodeExtendProperties;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentActionFactory;
import com.ixvodex.x3.comm.protocol.CSegmentBinary;
import com.ixvodex.x3.comm.protocol.CSegmentLaunch;
import com.ixvodex.x3.comm.protocol.CSegmentLine;
import com.ixvodex.x3.comm.protocol.CSegmentNode;
import com.ixvodex.x3.comm.protocol.CSegmentReplyProperties;
import com.ixvodex.x3.comm.protocol.CStructProperty;
import com.ixvodex.x3.comm.protocol.ESegmentKind;
import com.ixvodex.x3.comm.protocol.EServerKind;
import com.ixvodex.x3.comm.util.CCommClientBase;
import com.ixvodex.x3.comm.util.CCommConfig;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommProtocolNum;
import com.ixvodex.x3.comm.util.CCommRequestSeg;
import com.zenvonor.x3.comm.protocol.CListOfState;
import com.zenvonor.x3.comm.protocol.ESTATE;
import com.zenvonor.x3.comm.protocol.IAutomate;
import com.zenvonor.x3.comm.protocol.State;
import com.zenvonor.x3.comm.protocol.client.IConnClient;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IIxvodexRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Element;

/**
 * Client of a session of the application server: opens it (launch, session values, server PID and
 * protocol), then a reader thread hands each node that the server sends to the current request.
 */
public class CIxvodexClient extends CCommClientBase implements IIxvodexClient {

	/**
	 * Passed to CIxvodexSpgmArgs whenever call arguments are built.
	 */
	static final String IST = "A,@,@0";
	/**
	 * The protocol number used when the configured one can't be read.
	 */
	static final int PROTOCOL_NUM = 150067;

	private static final String KEYMESS_ALREADY_CONNECTED = "error.already.connected";
	/**
	 * Node ids that end a reply when no state list is used, that is, for every client type but
	 * JULIET.
	 */
	private static final int[] KILO_END_NODES = { 0xE1E00, 0xE0C00, 0xE1500, 0xE1900 };
	private static final String LIB_METHOD_CONNECT = "connect";
	private static final String LIB_METHOD_LISTEN = "listenSegment";
	private static final String LIB_STATE = "State";
	private static final String PROPERTY_PROTOCOL = "Protocol";

	/**
	 * Why the session ended when the client didn't ask for it; connect resets it.
	 */
	private Throwable pCloseException = null;
	/**
	 * Set and cleared under the monitor, but read by the reader thread without it, hence volatile;
	 * null when no request waits.
	 */
	private volatile CCommRequestSeg pCurrentRequest = null;
	private InputStream pInput;
	private final CIxvodexConfig pIxvodexConfig;
	private CIxvodexContext pIxvodexContext = null;
	private final CIxvodexResources pIxvodexResources;
	private final CListOfState pListOfState;
	private OutputStream pOutput;
	/**
	 * Starts as the client's own number and is replaced during openSession by the server's, which
	 * may not exceed it. Every segment read and every action built uses it.
	 */
	private int pRemoteProtocolNum;
	private volatile boolean pServerConnected = false;
	private int pServerPid = 0;
	/**
	 * Keeps segments from different threads from interleaving on pOutput. Because it is not the
	 * monitor, writing does not hold up waitForReply or notifyReceiveReply.
	 */
	private final Object pWriteLock = new Object();
	private Socket pSocket = null;
	/**
	 * The position in the state list while a reply is read: setCurrentRequest resets it to the
	 * start state and isEndOfReply moves it.
	 */
	private volatile State pState = null;
	private final ETypeClient pTypeClient;
	/**
	 * Set when an end is expected, so that listenException does not keep the socket error which
	 * follows as a close exception.
	 */
	private volatile boolean pWantEnd = false;

	public CIxvodexClient(ITracer aTracer, CIxvodexConfig aIxvodexConfig, ETypeClient aTypeClient) {
		super(aTracer, aIxvodexConfig);
		pIxvodexConfig = aIxvodexConfig;
		pTypeClient = aTypeClient;
		pIxvodexResources = new CIxvodexResources(aIxvodexConfig.getParam(CIxvodexConfig.PARAM_LANG));
		// The configured protocol number, or PROTOCOL_NUM, until openSession takes the server's.
		pRemoteProtocolNum = getClientProtocolNum();
		// Only JULIET clients follow replies through a state list built for the protocol; the
		// others test node ids against KILO_END_NODES.
		pListOfState = (aTypeClient == ETypeClient.JULIET) ? CListOfState.getListOfState(pRemoteProtocolNum, CIxvodexClient.class.getSimpleName()) : null;
	}

	/**
	 * Closes the socket at once; the reader thread ends on it.
	 */
	@Override
	public void closeHangUp() {
		// The client is marked disconnected before the close, so later writes fail at once.
		// Closing makes the reader's blocked read fail, and listenException then wakes any waiter.
		setServerNotConnected();
		try {
			if (pSocket != null) {
				pSocket.close();
			}
		} catch (Exception e) {
			pTracer.trace(this, "closeHangUp", e);
		}
	}

	/**
	 * Opens a session as aIxvodexContext says. The reply's value is then the server's protocol,
	 * its session settings the folder, language, user and date of the session. A client already
	 * connected, or a failure to open the session, gives a NOT OK reply.
	 */
	public CIxvodexReply connect(CIxvodexContext aIxvodexContext, CIxvodexReply aIxvodexReply) {
		// A client that is still connected refuses a second session rather than replacing the
		// first.
		if (isServerConnected()) {
			aIxvodexReply.setStatusNOTOK(new CCommException(2, pIxvodexResources.getMessage(KEYMESS_ALREADY_CONNECTED)));
			return aIxvodexReply;
		}
		// State left from an earlier session is reset before the new one opens: protocol back to
		// the client's, no wanted end, no close exception.
		pIxvodexContext = aIxvodexContext;
		pRemoteProtocolNum = getClientProtocolNum();
		pWantEnd = false;
		pCloseException = null;
		try {
			openSession(aIxvodexContext);
		} catch (Exception e) {
			// Releases a socket that may be half open. The message gives host, port and the
			// cause's message, which reads "null" when the cause has none.
			closeHangUp();
			String wMess = pIxvodexResources.getMessage(CIxvodexResources.KEYMESS_ERROR_CANTCONNECT, aIxvodexContext.getServerHostname(),
					String.valueOf(aIxvodexContext.getServerPort()), String.valueOf(e.getMessage()));
			aIxvodexReply.setStatusNOTOK(new CCommException(2, e, wMess));
			return aIxvodexReply;
		}
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_CONNECT).append(getClientInfos());
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// The first request sends the action of aIxvodexReply with no arguments; it runs only once
		// the reader thread is up.
		CIxvodexReply wReply = execRequest(aIxvodexReply, new ArrayList<Object>());
		if (wReply.isOk()) {
			// On success the reply's value is the kept protocol number, as decimal text.
			wReply.setValue(String.valueOf(getRemoteProtocolNum()));
			wReply.setChangedIxvodexFolderSource(aIxvodexContext.getX3Folder());
			wReply.setChangedIxvodexLang(aIxvodexContext.getX3Language());
			wReply.setChangedIxvodexUserId(aIxvodexContext.getX3UserId());
			wReply.setChangedIxvodexDate(aIxvodexContext.getX3Date());
		} else {
			// A failed first request also closes the socket, so no half-open session remains.
			closeHangUp();
		}
		return wReply;
	}

	/**
	 * Ends the session hard: the socket is closed without the quit action.
	 */
	public void deconnect() {
		noBlockEnd();
	}

	/**
	 * Ends the session politely: aRequest sends the quit action (its reply's action), then the
	 * socket is closed.
	 */
	public CIxvodexReply deconnect(IIxvodexRequest aRequest) {
		// The end is flagged before anything is sent, so the socket error caused by closing is not
		// kept as a close exception.
		setWantEnd(true);
		CIxvodexReply wReply = execRequest((CIxvodexRequest) aRequest, new ArrayList<Object>());
		// The socket is closed even when the quit request failed.
		closeHangUp();
		return wReply;
	}

	/**
	 * Builds the action of aRequest's reply with aArgs, sends it and waits for its reply, which
	 * holds any failure.
	 */
	private CIxvodexReply execRequest(CIxvodexRequest aRequest, ArrayList<Object> aArgs) {
		// Failures of every kind, the disconnected state included, go into the reply instead of
		// being thrown.
		CIxvodexReply wReply = aRequest.getIxvodexReply();
		try {
			if (!isServerConnected()) {
				throw new CCommException(18, pIxvodexResources.getMessage(CIxvodexResources.KEYMESS_CANT_SEND_DECONNECTED, wReply.orderToString()));
			}
			// The setting must parse as a number; a missing one fails the request through the
			// catch.
			long wTimeOut = Long.parseLong(pIxvodexConfig.getParam(CCommConfig.PARAM_TIMEOUT_REPLY));
			long wStart = System.nanoTime();
			aRequest.execRequest(CSegmentActionFactory.buildSegmentAction(pTracer, true, getRemoteProtocolNum(), wReply.getActionId(), aArgs), wTimeOut);
			// The duration is given in seconds: 1 500 000 000 ns gives 1.5. It is set only when
			// the request succeeds.
			wReply.setDuration((System.nanoTime() - wStart) / 1e9);
		} catch (Exception e) {
			wReply.setStatusNOTOK(e);
		}
		return wReply;
	}

	private CIxvodexReply execRequest(CIxvodexReply aIxvodexReply, ArrayList<Object> aArgs) {
		try {
			// The same aArgs serve both to build the request and to build the action.
			return execRequest(new CIxvodexRequest(this, aIxvodexReply, aArgs), aArgs);
		} catch (CCommException e) {
			aIxvodexReply.setStatusNOTOK(e);
			return aIxvodexReply;
		}
	}

	@Override
	public IAutomate getAutomate() {
		return pListOfState;
	}

	private int getClientProtocolNum() {
		try {
			// Any failure to read the configured number falls back to PROTOCOL_NUM.
			return CCommProtocolNum.getRemoteProtocolNum(pTracer, pIxvodexConfig.getParam(CCommConfig.PARAM_PROTOCOL_NUM));
		} catch (Exception e) {
			return PROTOCOL_NUM;
		}
	}

	public String getClientInfos() {
		return pIxvodexResources.getLabel(CIxvodexResources.LABEL_CLIENT_INFOS, pTypeClient.name(), String.valueOf(getClientProtocolNum()),
				getRemoteProtocolNumSrv(), String.valueOf(isServerConnected()), String.valueOf(pServerPid));
	}

	public Throwable getCloseException() {
		return pCloseException;
	}

	/**
	 * The client keeps its socket itself.
	 */
	@Override
	public IConnClient getConnClient() {
		return null;
	}

	public CIxvodexConfig getIxvodexConfig() {
		return pIxvodexConfig;
	}

	public CIxvodexContext getIxvodexContext() {
		return pIxvodexContext;
	}

	public CIxvodexResources getIxvodexResources() {
		return pIxvodexResources;
	}

	public CIxvodexFileManager getNewIxvodexFileManager(ISadfsqActivityListner aActivityListner) {
		return new CIxvodexFileManager(pTracer, pIxvodexContext, aActivityListner);
	}

	@Override
	public int getRemoteProtocolNum() {
		return pRemoteProtocolNum;
	}

	@Override
	public String getRemoteProtocolNumSrv() {
		return CCommProtocolNum.getRemoteProtocolNumSrv(pTracer, pRemoteProtocolNum);
	}

	@Override
	public ETypeClient getTypeClient() {
		return pTypeClient;
	}

	public boolean hasCloseException() {
		return pCloseException != null;
	}

	/**
	 * @return true when aNode ends the reply of the current request
	 */
	private boolean isEndOfReply(CSegmentNode aNode) {
		if (pListOfState == null) {
			// Without a state list, any node whose id is in KILO_END_NODES ends the reply.
			return Arrays.stream(KILO_END_NODES).anyMatch(wId -> wId == aNode.getNodeId());
		}
		String wIdInString = aNode.getNodeIdInString();
		// Only the part of the node id after the first '|' drives the state list, e.g. "x|ABC"
		// moves on "ABC". With no '|', indexOf gives -1 and the whole id is used.
		State wNext = pState.getNext(wIdInString.substring(wIdInString.indexOf('|') + 1));
		// An id with no transition leaves the state unchanged, so such nodes are passed over.
		pState = (wNext != null) ? wNext : pState;
		return pState.getState() == ESTATE.END;
	}

	/**
	 * No user answers the messages of this client: during the connect they are answered by the
	 * client itself.
	 */
	public boolean isInteractiveSession() {
		return false;
	}

	@Override
	public boolean isServerConnected() {
		return pServerConnected;
	}

	@Override
	public boolean isTypeInAckCallDefs() {
		return CIxvodex.isTypeInAckCallDefs(getRemoteProtocolNum());
	}

	@Override
	public boolean isVersionGreaterOrEqualThan(int aVersion) {
		return getRemoteProtocolNum() >= aVersion;
	}

	@Override
	public boolean isWantEnd() {
		return pWantEnd;
	}

	/**
	 * The end of the reading: unless the client wanted the end, aException is kept as the close
	 * exception. The current request ends on it.
	 */
	@Override
	public boolean listenException(Throwable aException) {
		// Called by the reader thread once reading stops, whatever the cause.
		boolean wWanted = isWantEnd();
		if (!wWanted) {
			pCloseException = aException;
			pTracer.trace(this, "listenException", aException);
		}
		// Marked disconnected first, so a waitForReply woken below stops looping.
		setServerNotConnected();
		CCommRequestSeg wRequest;
		// The request is taken out under the monitor and waiters are woken. It is then broken
		// outside the monitor, with the exception wrapped as code 18 unless it already is a
		// CCommException.
		synchronized (this) {
			wRequest = pCurrentRequest;
			pCurrentRequest = null;
			notifyAll();
		}
		if (wRequest != null) {
			wRequest.setMemorizedException((aException instanceof CCommException) ? (CCommException) aException : new CCommException(18, aException));
			wRequest.breakWaiting(false);
		}
		return wWanted;
	}

	/**
	 * The server closes the session unasked: the session ends.
	 */
	@Override
	public boolean listenNodeND_CLT(CSegmentNode aSegmentNode) throws CCommException {
		String wActionId = (pCurrentRequest != null) ? pCurrentRequest.getActionIdInString() : "";
		// The message names the current action, or an empty one when no request is current, and
		// the node received.
		pCloseException = new CCommException(18, pIxvodexResources.getMessage(CIxvodexResources.KEYMESS_NOT_AN_ACTIONTOQUIT, wActionId,
				aSegmentNode.getNodeIdInString()));
		// Flagging the end keeps listenException from replacing this close exception with the
		// socket error that follows.
		setWantEnd(true);
		setServerNotConnected();
		return true;
	}

	/**
	 * Hands a node to the current request, and ends its reply on the last node.
	 */
	@Override
	public boolean listenSegment(CSegment aSegment) throws CCommException {
		// Runs on the reader thread.
		CSegmentNode wNode = (CSegmentNode) aSegment;
		// The request is read once into a local, so a concurrent setCurrentRequest or clear can't
		// change it half way.
		CCommRequestSeg wRequest = pCurrentRequest;
		// The node goes to the request before the end test, so the last node is handled too.
		// Without a request, nodes are dropped and the state does not move.
		boolean wProcessed = (wRequest != null) && wRequest.listenSegment(wNode);
		boolean wEnd = (wRequest != null) && isEndOfReply(wNode);
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LISTEN).append(wNode.getNodeIdInString());
			wTB.appendDescr(LIB_STATE, (pState != null) ? pState.getName() : "", String.valueOf(wProcessed), String.valueOf(wEnd));
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		if (wEnd) {
			// notifyReceiveReply clears the request and wakes the waiter.
			notifyReceiveReply();
		}
		return wProcessed;
	}

	@Override
	public boolean mustTraceThisCommCli() {
		// parseBoolean gives false for a missing setting or any text other than "true", case
		// ignored.
		return Boolean.parseBoolean(pIxvodexConfig.getParam(CCommConfig.PARAM_TRACE_ON));
	}

	/**
	 * Ends the client without waiting for the server.
	 */
	@Override
	public void noBlockEnd() {
		setWantEnd(true);
		closeHangUp();
	}

	/**
	 * Ends the wait of the current request: its reply is complete.
	 */
	@Override
	public synchronized void notifyReceiveReply() {
		// Synchronized like setCurrentRequest and waitForReply. notifyAll runs even when no
		// request is current, so no waiter stays asleep.
		if (pCurrentRequest != null) {
			pCurrentRequest.breakWaiting(true);
			pCurrentRequest = null;
		}
		notifyAll();
	}

	/**
	 * The launch, the session's values, the PID, the ND_SLF and its answer; then the reader thread.
	 */
	private void openSession(CIxvodexContext aContext) throws Exception {
		// Parsed with parseInt, so a missing timeout fails the connect.
		int wTimeOut = Integer.parseInt(pIxvodexConfig.getParam(CCommConfig.PARAM_TIMEOUT_REPLY));
		pSocket = new Socket();
		pSocket.connect(new InetSocketAddress(aContext.getServerHostname(), aContext.getServerPort()), wTimeOut);
		// The timeout bounds each handshake read until it is lifted at the end of openSession.
		pSocket.setSoTimeout(wTimeOut);
		pInput = new BufferedInputStream(pSocket.getInputStream());
		pOutput = new BufferedOutputStream(pSocket.getOutputStream());
		// Marked connected before the first write, since writeSegment refuses to send otherwise.
		pServerConnected = true;
		// Written without waiting for a reply: no reader thread runs yet, and this thread reads
		// the handshake answers itself. Absent values are sent as "" by toValues.
		writeSegment(new CSegmentLaunch(pTracer, true, EServerKind.IXVODEX, toValues(aContext.getOSUserId(), aContext.getOSPassword())), false);
		// The client's own protocol number travels second among the session line's values.
		writeSegment(new CSegmentLine(pTracer, true, toValues(aContext.getX3Folder(), String.valueOf(getClientProtocolNum()),
				aContext.getX3Language(), aContext.getX3UserId(), aContext.getX3Password(), aContext.getX3Date(),
				String.valueOf(aContext.getX3SessionWeight()), String.valueOf(aContext.getServerPort()), aContext.getOSUserId(),
				aContext.getOSPassword(), pTypeClient.name())), false);
		// The server first answers with a binary segment whose bytes give the PID. It is read with
		// the client's protocol number, since the server's is not known yet.
		pServerPid = CBytesFacilities.bytesToInt(((CSegmentBinary) CSegment.read(pTracer, ESegmentKind.SEGBIN, pRemoteProtocolNum, pInput)).getBytes());
		CSegmentNode wNodeSlf = (CSegmentNode) CSegment.read(pTracer, ESegmentKind.SEGNODE, pRemoteProtocolNum, pInput);
		// Only the first node extend is read. Its Protocol property, if present, sets the protocol
		// to use and is rejected when above the client's.
		for (CStructProperty wProperty : ((CNodeExtendProperties) wNodeSlf.getNodeExtend(0)).getPropertiesInList()) {
			if (PROPERTY_PROTOCOL.equals(wProperty.getId())) {
				setRemoteProtocolNum(wProperty.getStrValue());
			}
		}
		// The client answers with Name=value properties: its type, protocol, local user name and
		// host name, e.g. "Id=JULIET" and, with no configured number, "Protocol=150067".
		writeSegment(new CSegmentReplyProperties(pTracer, true, toValues("Id=" + pTypeClient.name(), PROPERTY_PROTOCOL + '='
				+ getClientProtocolNum(), "UserName=" + System.getProperty("user.name"), "ComputerName=" + InetAddress.getLocalHost().getHostName())), false);
		// From here on reads wait without limit, since the reader thread blocks between replies.
		pSocket.setSoTimeout(0);
		// The thread is named after the server PID, e.g. IxvodexClient_4321.
		Thread wReader = new Thread(this::readSegments, "IxvodexClient_" + pServerPid);
		// A daemon thread, so an open session does not keep the JVM running.
		wReader.setDaemon(true);
		wReader.start();
	}

	/**
	 * The reader thread: each node of the server to listenSegment, until an error or the end.
	 */
	private void readSegments() {
		try {
			while (true) {
				// Reads with the kept protocol number, which negotiation fixed before this thread
				// started.
				listenSegment(CSegment.read(pTracer, ESegmentKind.SEGNODE, getRemoteProtocolNum(), pInput));
			}
		} catch (Throwable e) {
			listenException(e);
		}
	}

	@Override
	public synchronized void setCurrentRequest(CCommRequestSeg aRequest) {
		pCurrentRequest = aRequest;
		// Each request starts the state list afresh, so the end of a reply is found counting from
		// its first node.
		pState = (pListOfState != null) ? pListOfState.getStartState() : null;
	}

	/**
	 * @throws CCommException
	 *             (54) when the server's protocol can't be read or is above the client's
	 */
	private void setRemoteProtocolNum(String aProtocolNumSrv) throws CCommException {
		try {
			pRemoteProtocolNum = CCommProtocolNum.getRemoteProtocolNum(pTracer, aProtocolNumSrv);
		} catch (CCommException e) {
			throw new CCommException(54, e, pIxvodexResources.getMessage(CIxvodexResources.KEYMESS_CANT_CONVERT_VERS, aProtocolNumSrv));
		}
		// Example: a server number that converts to 150070 while the client has 150067 fails the
		// connect with code 54; a lower one is kept.
		if (pRemoteProtocolNum > getClientProtocolNum()) {
			throw new CCommException(54, pIxvodexResources.getMessage(CIxvodexResources.KEYMESS_ERROR_SUPVERS, aProtocolNumSrv,
					String.valueOf(getClientProtocolNum())));
		}
	}

	@Override
	public void setServerNotConnected() {
		pServerConnected = false;
	}

	@Override
	public void setWantEnd(boolean aWantEnd) {
		pWantEnd = aWantEnd;
	}

	/**
	 * Calls the subprogram that aArgs name: the arguments of action 1077 then its extends.
	 */
	public CIxvodexReply sendActionCallRemote(ArrayList<Object> aArgs) {
		return sendActionCallRemote(aArgs, new CIxvodexReply(pTracer, CIxvodexSpgmArgs.ACTION_CALL_SPGM, CReply.STATUS_OK));
	}

	/**
	 * The same, the reply filled in aReply.
	 */
	public CIxvodexReply sendActionCallRemote(ArrayList<Object> aArgs, CIxvodexReply aReply) {
		CIxvodexReply wReply = execRequest(aReply, aArgs);
		// When the second argument is a string, it is stored as the result's subprogram id.
		if (wReply.hasSpgmResult() && (aArgs.size() > 1) && (aArgs.get(1) instanceof String)) {
			wReply.getIxvodexSpgmResult().setSpmgId((String) aArgs.get(1));
		}
		return wReply;
	}

	public CIxvodexReply sendActionCallRemote(CIxvodexSpgmArgs aSpgmArgs) {
		// The arguments are built with IST.
		return sendActionCallRemote(aSpgmArgs.getArgs(IST));
	}

	/**
	 * Calls the subprogram that aSpgmElement (&lt;spgm id&gt;&lt;param...&gt;&lt;resu&gt;...)
	 * describes.
	 */
	public CIxvodexReply sendActionCallRemote(Element aSpgmElement) {
		try {
			// A failure to convert the element gives a NOT OK reply with code 54, and nothing is
			// sent.
			return sendActionCallRemote(CIxvodexSpgmArgs.toArgs(pTracer, IST, aSpgmElement, getRemoteProtocolNum()));
		} catch (Exception e) {
			return new CIxvodexReply(pTracer, CIxvodexSpgmArgs.ACTION_CALL_SPGM, new CCommException(54, e));
		}
	}

	/**
	 * @return aValues, an absent one as ""
	 */
	private static ArrayList<String> toValues(String... aValues) {
		ArrayList<String> wValues = new ArrayList<String>();
		for (String wValue : aValues) {
			wValues.add((wValue != null) ? wValue : "");
		}
		return wValues;
	}

	/**
	 * Waits for the end of the reply of the current request.
	 */
	@Override
	public synchronized void waitForReply() {
		try {
			// Loops because wait can wake spuriously or after another notify. It stops once the
			// request is cleared or the client is marked disconnected, and has no time limit of
			// its own.
			while ((pCurrentRequest != null) && isServerConnected()) {
				wait();
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag and returns even though the reply may not be complete.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Writes aSegment; with aWaitReply, then waits for the end of the reply.
	 */
	@Override
	public void writeSegment(CSegment aSegment, boolean aWaitReply) throws CCommException {
		synchronized (pWriteLock) {
			try {
				// A disconnected client fails with code 18 before touching the stream.
				if (!isServerConnected()) {
					throw new CCommException(18, pIxvodexResources.getMessage(CIxvodexResources.KEYMESS_CANT_SEND_DECONNECTED, aSegment.toStringDescr()));
				}
				pOutput.write(aSegment.serialize());
				// pOutput is buffered, so without the flush the segment could stay in the buffer.
				pOutput.flush();
			} catch (CCommException e) {
				// CCommExceptions pass unchanged; other failures are wrapped as code 4.
				throw e;
			} catch (Exception e) {
				throw new CCommException(4, e);
			}
		}
		// The wait starts after the write lock is released, so other threads can write while this
		// one waits.
		if (aWaitReply) {
			waitForReply();
		}
	}
}
