/*
 * Runs file server orders over one TCP socket, each wrapped by a CSadfsqSequence that sends a
 * launch first and a stop last when connect() is not in force. The public ask methods encode their
 * body and go through the synchronized runOrder, so they always return a reply rather than throw:
 * failures land in the reply and close the socket. exchange writes the buffer built by
 * CSadfsqRequest and reads the whole reply in 32768 byte blocks, reporting put and get progress.
 * pSocket, pConnected and pServerPID are shared by these steps and are reset together by
 * closeSocket.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.util.CCommClientBase;
import com.ixvodex.x3.comm.util.CCommConfig;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommProtocolNum;
import com.ixvodex.x3.comm.util.CCommReply;
import com.ixvodex.x3.comm.util.CCommRequestSeg;
import com.ixvodex.x3.comm.util.CSequence;
import com.zenvonor.x3.comm.protocol.IAutomate;
import com.zenvonor.x3.comm.protocol.client.IConnClient;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Client of the file server (format in CSadfsqRequest): files, processes; not connected, each call
 * launches a server and stops it around itself.
 */
public class CSadfsqClient extends CCommClientBase {

	/**
	 * Each order value is both the first byte of a request and, less 100, the index into
	 * ORDER_LIBS, so the values must stay consecutive from 100.
	 */
	public static final int ORDER_LAUNCH_SERVER = 100;
	static final int ORDER_GET_FILE = 101;
	static final int ORDER_PUT_FILE = 102;
	static final int ORDER_DEL_FILE = 103;
	public static final int ORDER_GET_SIZE = 104;
	public static final int ORDER_GET_STAMP = 105;
	static final int ORDER_GET_PATH = 106;
	static final int ORDER_FORK_PROCESS = 107;
	static final int ORDER_KILL_PROCESS = 108;
	static final int ORDER_STOP_SERVER = 109;
	private static final String[] ORDER_LIBS = { "SADFSQ_LAUNCH_SERVER", "SADFSQ_GET_FILE", "SADFSQ_PUT_FILE", "SADFSQ_DEL_FILE",
			"SADFSQ_GET_SIZE", "SADFSQ_GET_STAMP", "SADFSQ_GET_PATH", "SADFSQ_FORK_PROCESS", "SADFSQ_KILL_PROCESS", "SADFSQ_STOP_SERVER" };
	/**
	 * Transfers are split into blocks of this size so that progress can be reported between them.
	 */
	private static final int LEN_BLOCK = 32768;

	/**
	 * The orders of one call: the launch of the server when not connected, the order, then the stop
	 * of the server when launched for the call.
	 */
	private class CSadfsqSequence extends CSequence {

		private final int pOrder;
		private final byte[] pBody;
		private final String pLocalPath;
		private final String pActivityLib;
		private final boolean pAutoLaunch;

		CSadfsqSequence(int aOrder, byte[] aBody, String aLocalPath, String aActivityLib) {
			super(CSadfsqClient.this.getTracer(), CSadfsqClient.this, pSadfsqConfig.getTimeOutSequence(), pSadfsqConfig.getTimeOutReply());
			pOrder = aOrder;
			pBody = aBody;
			pLocalPath = aLocalPath;
			pActivityLib = aActivityLib;
			// Decided once at creation: true for any order but a launch while connect() is not in
			// force, which makes the sequence launch, order, stop.
			pAutoLaunch = !isServerConnected() && aOrder != ORDER_LAUNCH_SERVER;
		}

		@Override
		protected void doCurrentOrder() throws CCommException {
			int wOrder = getOrderToSend();
			if (wOrder == ORDER_END) {
				super.doCurrentOrder();
				return;
			}
			// Only the caller's own order fills the caller's reply. The added launch and stop get
			// a private reply, and a failure in it is copied over below.
			CSadfsqReply wReply = wOrder == pOrder ? (CSadfsqReply) getCommReply() : new CSadfsqReply(wOrder, orderToString(wOrder));
			byte[] wBody = wOrder == pOrder ? pBody : new byte[0];
			// A secure launch carries "user\npassword" whatever the order of the sequence, an
			// explicit connect included.
			if (wOrder == ORDER_LAUNCH_SERVER && pSadfsqConfig.isSecure()) {
				wBody = (pSadfsqConfig.getOsUser() + '\n' + pSadfsqConfig.getOsPass()).getBytes(StandardCharsets.UTF_8);
			}
			CSadfsqRequest wRequest = new CSadfsqRequest(pTracer, this, wOrder, wBody, wReply, wOrder == pOrder ? pLocalPath : null);
			wRequest.readReply(exchange(wRequest, wOrder == pOrder ? pActivityLib : null));
			if (mustTraceThisCommCli() && pTracer.traceLevelFilter(1)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("doCurrentOrder");
				wReply.addDescrInTB(wTB);
				pTracer.trace(this, 1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			// A successful launch returns the server PID as text. It counts as connected only for
			// an explicit connect, so an automatic launch is stopped again. A failed launch, or
			// any stop, closes the socket.
			if (wOrder == ORDER_LAUNCH_SERVER && wReply.isOk()) {
				pServerPID = Integer.parseInt(wReply.getStrValue());
				pConnected = !pAutoLaunch;
			} else if (wOrder == ORDER_LAUNCH_SERVER || wOrder == ORDER_STOP_SERVER) {
				closeSocket();
			}
			if (wOrder != pOrder && !wReply.isOk()) {
				getCommReply().setStatusNOTOK(wReply.getMessage());
			}
			// Example, not connected, askGetSize: a launch that succeeds sets the next order to
			// 104, 104 sets it to stop 109, and 109 ends the sequence. A failed launch ends the
			// sequence at once, with its message in the caller's reply.
			int wNext = ORDER_END;
			if (pAutoLaunch && wOrder == ORDER_LAUNCH_SERVER && wReply.isOk()) {
				wNext = pOrder;
			} else if (pAutoLaunch && wOrder == pOrder) {
				wNext = ORDER_STOP_SERVER;
			}
			setNextOrderToSend(wNext);
			// exchange has already read the reply synchronously, so the sequence's wait is
			// released right away.
			breakWaitingReply();
		}

		@Override
		protected String order2String(int aOrder) {
			// Orders from 100 up are named by this client; lower values are left to CSequence.
			return aOrder >= ORDER_LAUNCH_SERVER ? orderToString(aOrder) : super.order2String(aOrder);
		}

		void runCall(CSadfsqReply aReply) throws CCommException {
			runSequence(pAutoLaunch ? ORDER_LAUNCH_SERVER : pOrder, aReply);
		}
	}

	public static String orderToString(int aOrderId) {
		// Example: 104 gives index 4, "SADFSQ_GET_SIZE". A value outside 100 to 109 throws
		// ArrayIndexOutOfBoundsException.
		return ORDER_LIBS[aOrderId - ORDER_LAUNCH_SERVER];
	}

	private final CSadfsqConfig pSadfsqConfig;
	private final ISadfsqActivityListner pListener;
	private Socket pSocket = null;
	/**
	 * Volatile because isServerConnected can be read outside the synchronized runOrder. It is true
	 * only from a successful connect until a stop or a socket failure.
	 */
	private volatile boolean pConnected = false;
	private int pServerPID = -1;
	private boolean pWantEnd = false;

	public CSadfsqClient(ITracer aTracer, CSadfsqConfig aConfig) {
		this(aTracer, aConfig, null);
	}

	/**
	 * @param aListener
	 *          told of the progress of the transfers, may be null
	 */
	public CSadfsqClient(ITracer aTracer, CSadfsqConfig aConfig, ISadfsqActivityListner aListener) {
		super(aTracer, aConfig);
		pSadfsqConfig = aConfig;
		pListener = aListener;
	}

	public CCommReply askDelFile(CSadFsqFile aFile) {
		return askFile(ORDER_DEL_FILE, aFile, null, newReply(ORDER_DEL_FILE));
	}

	private CSadfsqReply askFile(int aOrder, CSadFsqFile aFile, String aLocalPath, CSadfsqReply aReply) {
		// The activity label is the order label, a space and the file name, e.g. "SADFSQ_GET_FILE
		// test.txt". Only a get or a put ever reports it.
		return runOrder(aOrder, aFile.getCanonical().getBytes(StandardCharsets.UTF_8), aLocalPath,
				orderToString(aOrder) + ' ' + aFile.getFileNameExt(), aReply);
	}

	/**
	 * @return the reply, whose value is the output of the command
	 */
	public CCommReply askForkProcess(String aCommand) {
		return runOrder(ORDER_FORK_PROCESS, aCommand.getBytes(StandardCharsets.UTF_8), null, null, newReply(ORDER_FORK_PROCESS));
	}

	/**
	 * Gets the file aFile in the local file aLocalPath.
	 */
	public CCommReply askGetFile(CSadFsqFile aFile, String aLocalPath) {
		return askFile(ORDER_GET_FILE, aFile, aLocalPath, newReply(ORDER_GET_FILE));
	}

	/**
	 * @return the reply, whose value is the full path of the file on the server
	 */
	public CCommReply askGetPath(String aFolder, String aPath, String aName, String aExt) {
		return askFile(ORDER_GET_PATH, new CSadFsqFile(aFolder, aPath, aName, aExt), null, newReply(ORDER_GET_PATH));
	}

	/**
	 * @return aReply, whose value is the size of the file in bytes
	 */
	public CCommReply askGetSize(CSadFsqFile aFile, CSadfsqReply aReply) {
		return askFile(ORDER_GET_SIZE, aFile, null, aReply);
	}

	public CCommReply askGetSize(String aFolder, String aPath, String aName, String aExt) {
		return askGetSize(new CSadFsqFile(aFolder, aPath, aName, aExt), newReply(ORDER_GET_SIZE));
	}

	/**
	 * @return aReply, whose value is the stamp of the file in seconds since 1970
	 */
	public CCommReply askGetStamp(CSadFsqFile aFile, CSadfsqReply aReply) {
		return askFile(ORDER_GET_STAMP, aFile, null, aReply);
	}

	public CCommReply askGetStamp(String aFolder, String aPath, String aName, String aExt) {
		return askGetStamp(new CSadFsqFile(aFolder, aPath, aName, aExt), newReply(ORDER_GET_STAMP));
	}

	public CCommReply askKillProcess(int aPID) {
		return runOrder(ORDER_KILL_PROCESS, String.valueOf(aPID).getBytes(StandardCharsets.UTF_8), null, null,
				newReply(ORDER_KILL_PROCESS));
	}

	/**
	 * Puts the local file aLocalPath as the file aFile.
	 */
	public CCommReply askPutFile(CSadFsqFile aFile, String aLocalPath) {
		CSadfsqReply wReply = newReply(ORDER_PUT_FILE);
		try {
			// The put body is the canonical form, '\n', then the raw bytes. The whole local file
			// is held in memory, and a failure to read it goes into the reply without contacting
			// the server.
			byte[] wId = (aFile.getCanonical() + '\n').getBytes(StandardCharsets.UTF_8);
			byte[] wData = Files.readAllBytes(Paths.get(aLocalPath));
			return runOrder(ORDER_PUT_FILE, ByteBuffer.allocate(wId.length + wData.length).put(wId).put(wData).array(), null,
					orderToString(ORDER_PUT_FILE) + ' ' + aFile.getFileNameExt(), wReply);
		} catch (IOException e) {
			wReply.setStatusNOTOK(e);
			return wReply;
		}
	}

	@Override
	public void closeHangUp() {
		closeSocket();
	}

	private void closeSocket() {
		// Also clears the connection state and the PID, so after any failure the next call
		// launches a fresh server.
		pConnected = false;
		pServerPID = -1;
		if (pSocket != null) {
			try {
				pSocket.close();
			} catch (IOException e) {
				// closed anyway
			}
			pSocket = null;
		}
	}

	/**
	 * Launches a server, used by the next calls until deconnect.
	 */
	public CCommReply connect() {
		return connect(newReply(ORDER_LAUNCH_SERVER));
	}

	public CCommReply connect(CSadfsqReply aReply) {
		return runOrder(ORDER_LAUNCH_SERVER, new byte[0], null, null, aReply);
	}

	public CCommReply deconnect() {
		return deconnect(newReply(ORDER_STOP_SERVER));
	}

	/**
	 * Stops the launched server; does nothing when not connected.
	 */
	public CCommReply deconnect(CSadfsqReply aReply) {
		// When not connected, aReply is returned as created, with status OK, and nothing is sent.
		return isServerConnected() ? runOrder(ORDER_STOP_SERVER, new byte[0], null, null, aReply) : aReply;
	}

	public void end() {
		deconnect();
	}

	/**
	 * Writes the request and reads its reply, telling the listener of the progress of the data of
	 * aActivityLib.
	 *
	 * @return the status, the length and the body of the reply
	 */
	private byte[] exchange(CSadfsqRequest aRequest, String aActivityLib) throws CCommException {
		try {
			// The first exchange of a sequence opens the socket, and the following orders reuse it
			// until closeSocket.
			if (pSocket == null) {
				pSocket = new Socket(pSadfsqConfig.getHost(), pSadfsqConfig.getPort());
				pSocket.setSoTimeout((int) pSadfsqConfig.getTimeOutReply());
			}
			byte[] wRequest = aRequest.buildBuffer();
			OutputStream wOut = pSocket.getOutputStream();
			for (int wDone = 0; wDone < wRequest.length;) {
				int wLen = Math.min(LEN_BLOCK, wRequest.length - wDone);
				wOut.write(wRequest, wDone, wLen);
				wDone += wLen;
				// Write progress is reported only for a put. Example: a 70000 byte request reports
				// 46, 93, then 100 percent.
				listenActivity(aRequest.getId() == ORDER_PUT_FILE ? aActivityLib : null, wDone, wRequest.length);
			}
			wOut.flush();
			DataInputStream wIn = new DataInputStream(pSocket.getInputStream());
			byte[] wHeader = new byte[CSadfsqRequest.LEN_HEADER];
			wIn.readFully(wHeader);
			// Bytes 1 to 4 of the header hold the big-endian body length. The buffer keeps the
			// header so that readReply finds the status byte at index 0.
			byte[] wReply = ByteBuffer.allocate(wHeader.length + ByteBuffer.wrap(wHeader, 1, 4).getInt()).put(wHeader).array();
			for (int wDone = wHeader.length; wDone < wReply.length;) {
				int wLen = Math.min(LEN_BLOCK, wReply.length - wDone);
				wIn.readFully(wReply, wDone, wLen);
				wDone += wLen;
				// Read progress is reported only for a get.
				listenActivity(aRequest.getId() == ORDER_GET_FILE ? aActivityLib : null, wDone, wReply.length);
			}
			return wReply;
		} catch (IOException e) {
			// Any socket failure becomes CCommException 4, which runOrder turns into a closed
			// socket and a NOT OK reply.
			throw new CCommException(4, e);
		}
	}

	/**
	 * @return null: the file server has no reading automaton
	 */
	@Override
	public IAutomate getAutomate() {
		return null;
	}

	/**
	 * @return null: the connection is the socket of the client
	 */
	@Override
	public IConnClient getConnClient() {
		return null;
	}

	/**
	 * @return the protocol number of the configuration, 0 when none or not valid
	 */
	@Override
	public int getRemoteProtocolNum() {
		try {
			// A missing parameter or a failed conversion gives 0, so isVersionGreaterOrEqualThan
			// then holds only for versions up to 0.
			return getRemoteProtocolNumSrv() != null ? CCommProtocolNum.convertFromProtocolNumSrv(pTracer, getRemoteProtocolNumSrv()) : 0;
		} catch (CCommException e) {
			return 0;
		}
	}

	@Override
	public String getRemoteProtocolNumSrv() {
		return pSadfsqConfig.getParam(CCommConfig.PARAM_PROTOCOL_NUM);
	}

	public CSadfsqConfig getSadfsqConfig() {
		return pSadfsqConfig;
	}

	/**
	 * @return the PID of the launched server, -1 when none
	 */
	public int getServerPID() {
		return pServerPID;
	}

	/**
	 * @return null: not an application client
	 */
	@Override
	public IIxvodexClient.ETypeClient getTypeClient() {
		return null;
	}

	@Override
	public boolean isServerConnected() {
		return pConnected;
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
	 * The exchange is lost: the socket is closed.
	 */
	@Override
	public boolean listenException(Throwable aException) {
		pTracer.trace(this, "listenException", aException);
		closeSocket();
		return true;
	}

	/**
	 * @return false: the file server sends no segment
	 */
	@Override
	public boolean listenSegment(CSegment aSegment) {
		return false;
	}

	@Override
	public boolean mustTraceThisCommCli() {
		// Read on every check; any value but "true", in any case, turns the trace of this client
		// off.
		return Boolean.parseBoolean(pSadfsqConfig.getParam(CCommConfig.PARAM_TRACE_ON));
	}

	/**
	 * Nothing to end: each call reads its replies itself.
	 */
	@Override
	public void noBlockEnd() {
	}

	@Override
	public void notifyReceiveReply() {
	}

	/**
	 * No segment request: the orders are CSadfsqRequest.
	 */
	@Override
	public void setCurrentRequest(CCommRequestSeg aRequest) {
	}

	@Override
	public void setServerNotConnected() {
		closeSocket();
	}

	@Override
	public void setWantEnd(boolean aWantEnd) {
		pWantEnd = aWantEnd;
	}

	@Override
	public void waitForReply() {
	}

	/**
	 * @throws CCommException
	 *           always: the file server reads no segment
	 */
	@Override
	public void writeSegment(CSegment aSegment, boolean aFlag) throws CCommException {
		throw new CCommException(5, "The file server reads no segment.");
	}

	private void listenActivity(String aActivityLib, long aDone, long aTotal) {
		if (pListener != null && aActivityLib != null) {
			// The long product avoids int overflow on large transfers. aTotal is at least the 5
			// byte header, so it is never zero.
			pListener.listenActivity(aActivityLib, (int) (aDone * 100 / aTotal));
		}
	}

	private CSadfsqReply newReply(int aOrder) {
		return new CSadfsqReply(aOrder, orderToString(aOrder));
	}

	/**
	 * Synchronized so that only one sequence at a time uses pSocket and the connection state. A
	 * CCommException closes the socket, dropping any server launched by connect, and is stored in
	 * the reply.
	 */
	private synchronized CSadfsqReply runOrder(int aOrder, byte[] aBody, String aLocalPath, String aActivityLib, CSadfsqReply aReply) {
		try {
			new CSadfsqSequence(aOrder, aBody, aLocalPath, aActivityLib).runCall(aReply);
		} catch (CCommException e) {
			closeSocket();
			aReply.setStatusNOTOK(e);
		}
		return aReply;
	}

	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(128);
		CStringFacilities.addInStringDescr(wSB, "Host", pSadfsqConfig.getHost());
		CStringFacilities.addInStringDescr(wSB, "Port", pSadfsqConfig.getProperty(CSadfsqConfig.PARAM_PORT));
		CStringFacilities.addInStringDescr(wSB, "Secure", pSadfsqConfig.isSecure());
		CStringFacilities.addInStringDescr(wSB, "Connected", isServerConnected());
		return CStringFacilities.addInStringDescr(wSB, "PID", pServerPID).toString();
	}
}
