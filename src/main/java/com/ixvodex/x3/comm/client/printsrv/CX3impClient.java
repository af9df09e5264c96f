/*
 * Talks to a print server over one socket, with one synchronous request and reply at a time.
 * connect opens the socket and streams, then sends the connect action. Each call method builds a
 * reply for its action and goes through call, which writes the request, reads the reply and traces
 * it. deconnect sends its action and then closes. A transport failure closes the socket, after
 * which every call fails at once until connect is used again.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IBytesBuffer;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the print server. A session is one TCP connection; each call writes one request and
 * reads its reply, both in java.io.DataOutput form:
 * <pre>
 * request: int action, int count, count x UTF (the arguments)
 * reply:   boolean ok, int length, length bytes (UTF-8 text, the result's bytes for 202, or the
 *          error text when not ok)
 * </pre>
 * Actions (arguments): 1 connect (user, password, language), 1075 deconnect, 100 computer name,
 * 101 ping, 102 verify an application ("folder;server;port"), 103 version, 104 file version,
 * 200 new report (job, report name, "name=value" parameters), 201 report state (job), 202 report
 * result (job).
 */
public class CX3impClient {

	static final int ACTION_CONNECT = 1;
	static final int ACTION_DECONNECT = 1075;
	static final int ACTION_COMPUTERNAME = 100;
	static final int ACTION_PING = 101;
	static final int ACTION_VERIFYAPPLI = 102;
	static final int ACTION_VERS = 103;
	static final int ACTION_FILEVERS = 104;
	static final int ACTION_NEWREPORT = 200;
	static final int ACTION_REPORTSTATE = 201;
	static final int ACTION_REPORTRESULT = 202;

	private final ITracer pTracer;
	private final CX3ImpConfig pConfig;
	/**
	 * Null means not connected: isServerConnected and call both rely on it, and close always sets
	 * it back to null.
	 */
	private Socket pSocket = null;
	private DataInputStream pIn;
	private DataOutputStream pOut;

	public CX3impClient(ITracer aTracer, CX3ImpConfig aConfig) {
		pTracer = aTracer;
		pConfig = aConfig;
	}

	public CX3ImpReply callGetReportResult(String aJob, IBytesBuffer aResult) {
		return call(new CX3ImpReply(pTracer, ACTION_REPORTRESULT, "LOC_GET_PRINT_RESULT"), aResult, aJob);
	}

	public CX3ImpReply callGetReportState(String aJob) {
		return call(new CX3ImpReply(pTracer, ACTION_REPORTSTATE, "LOC_GET_PRINT_STATE"), null, aJob);
	}

	public CX3ImpReply callGetUiComputerName() {
		return call(new CX3ImpReply(pTracer, ACTION_COMPUTERNAME, "UI_COMPUTERNAME"), null);
	}

	public CX3ImpReply callGetUiFileVers() {
		return call(new CX3ImpReply(pTracer, ACTION_FILEVERS, "UI_FILEVERS"), null);
	}

	public CX3ImpReply callGetUiPing() {
		return call(new CX3ImpReply(pTracer, ACTION_PING, "UI_PING"), null);
	}

	public CX3ImpReply callGetUiVerifyAppli(String aAppli) {
		return call(new CX3ImpReply(pTracer, ACTION_VERIFYAPPLI, "UI_VERIFYAPPLI"), null, aAppli);
	}

	public CX3ImpReply callGetUiVers() {
		return call(new CX3ImpReply(pTracer, ACTION_VERS, "UI_VERS"), null);
	}

	public CX3ImpReply callNewReport(String aJob, CReportParams aParams) {
		// List.of throws NullPointerException on a null job or report name. The arguments go out
		// as the job, the name, then each parameter in order.
		List<String> wArgs = new ArrayList<>(List.of(aJob, aParams.getName()));
		wArgs.addAll(aParams.getParams());
		return call(new CX3ImpReply(pTracer, ACTION_NEWREPORT, "LOC_PRINT"), null, wArgs.toArray(new String[0]));
	}

	/**
	 * Opens the connection and the session, in the language of the configuration.
	 */
	public CX3ImpReply connect(CX3ImpContext aContext) {
		CX3ImpReply wReply = new CX3ImpReply(pTracer, ACTION_CONNECT, "LOC_CONNECT");
		try {
			pSocket = new Socket(aContext.getHost(), aContext.getPort());
			// The reply time out becomes the socket read timeout, so a slower reply fails the read
			// and closes the connection. A missing or non-numeric setting makes connect fail
			// through the catch below.
			pSocket.setSoTimeout(Integer.parseInt(pConfig.getParam(CX3ImpConfig.TIMEOUT_REPLY)));
			pIn = new DataInputStream(new BufferedInputStream(pSocket.getInputStream()));
			pOut = new DataOutputStream(new BufferedOutputStream(pSocket.getOutputStream()));
		} catch (Exception e) {
			close();
			wReply.setStatusNOTOK(new CCommException(18, e));
			return wReply;
		}
		// The session language comes from the configuration, not from the context's own language.
		call(wReply, null, aContext.getUser(), aContext.getPassword(), pConfig.getParam(CX3ImpConfig.SESSION_LANGUAGE));
		// A refused login closes the socket, so isServerConnected turns false.
		if (!wReply.isOk()) {
			close();
		}
		return wReply;
	}

	public CX3ImpReply deconnect() {
		CX3ImpReply wReply = call(new CX3ImpReply(pTracer, ACTION_DECONNECT, "SRV_FIN_APPL"), null);
		close();
		return wReply;
	}

	public boolean isServerConnected() {
		return pSocket != null;
	}

	/**
	 * Writes the request and reads its reply: the text value, or the result's bytes into aResult.
	 * A failure of the connection closes it.
	 */
	private CX3ImpReply call(CX3ImpReply aReply, IBytesBuffer aResult, String... aArgs) {
		long wStart = System.currentTimeMillis();
		try {
			if (pSocket == null) {
				// This CCommException is caught just below without closing anything, since there
				// is no socket to close.
				throw new CCommException(18, "Not connected to the print server.");
			}
			pOut.writeInt(aReply.getOrderId());
			pOut.writeInt(aArgs.length);
			for (String wArg : aArgs) {
				// writeUTF limits each argument to 65535 encoded bytes; a longer one throws and is
				// handled as a transport failure.
				pOut.writeUTF(wArg);
			}
			pOut.flush();
			boolean wOk = pIn.readBoolean();
			int wLength = pIn.readInt();
			// Only a successful call given a result buffer streams binary data; an error, or any
			// other action, reads length bytes as UTF-8 text.
			if (wOk && aResult != null) {
				aReply.initValueBin(aResult);
				byte[] wBuffer = new byte[8192];
				for (int wRead; wLength > 0; wLength -= wRead) {
					// Reads in chunks of at most 8192 bytes until length is used up. For example,
					// 20000 bytes take reads of 8192, 8192 and 3616, or more reads if the stream
					// returns less.
					wRead = pIn.read(wBuffer, 0, Math.min(wBuffer.length, wLength));
					if (wRead < 0) {
						throw new EOFException();
					}
					aResult.addBytes(wBuffer, 0, wRead);
				}
				aResult.close();
			} else {
				// The whole text is buffered in memory; a negative length throws here and is
				// handled as a transport failure.
				byte[] wText = new byte[wLength];
				pIn.readFully(wText);
				if (wOk) {
					aReply.setValue(new String(wText, StandardCharsets.UTF_8));
				} else {
					// A server-side error keeps the connection open and carries the server's text.
					aReply.setStatusNOTOK(new CCommException(2, new String(wText, StandardCharsets.UTF_8)));
				}
			}
		} catch (CCommException e) {
			aReply.setStatusNOTOK(e);
		} catch (Exception e) {
			// After any I/O or protocol error the position in the stream is unknown, so the
			// connection is closed rather than reused.
			close();
			aReply.setStatusNOTOK(new CCommException(18, e));
		}
		// The duration is in seconds; for example, 1500 ms gives 1.5.
		aReply.setDuration((System.currentTimeMillis() - wStart) / 1000.0);
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("call");
			aReply.addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return aReply;
	}

	private void close() {
		try {
			if (pSocket != null) {
				pSocket.close();
			}
		} catch (Exception e) {
			pTracer.trace(this, "close", e);
		}
		// Cleared even if close threw, so the client always counts as disconnected afterwards.
		pSocket = null;
	}
}
