/*
 * Opens a fresh socket for each question. It sends a launch for the info server kind with the OS
 * user and password, then a line holding the info id, and reads one properties reply; the matching
 * property's value becomes the reply's value. Failures are put into the returned reply instead of
 * being thrown, and end closes the socket before the reply is traced. The socket is kept in a
 * field between askAdxWhat and end, so one instance serves one question at a time.
 */
package com.ixvodex.x3.comm.client.adxwhat;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.reply.CReply;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentLaunch;
import com.ixvodex.x3.comm.protocol.CSegmentLine;
import com.ixvodex.x3.comm.protocol.CSegmentReplyProperties;
import com.ixvodex.x3.comm.protocol.CStructProperty;
import com.ixvodex.x3.comm.protocol.ESegmentKind;
import com.ixvodex.x3.comm.protocol.EServerKind;
import com.ixvodex.x3.comm.util.CCommConfig;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Objects;

/**
 * Client of the info session of the application server (server kind 9): a launch with the OS
 * user, a line with the info id, and the server's value of that info in a properties reply.
 */
public class CAdxwhatClient {

	private final ITracer pTracer;
	private final CAdxwhatConfig pConfig;
	private Socket pSocket = null;

	public CAdxwhatClient(ITracer aTracer, CAdxwhatConfig aConfig) {
		pTracer = aTracer;
		pConfig = aConfig;
	}

	/**
	 * @return the reply, whose string value is the server's value of the info aInfoId
	 */
	public CCommReply askAdxWhat(String aInfoId) {
		CCommReply wReply = new CCommReply(CReply.STATUS_OK);
		try {
			// A missing timeout setting defaults to "0", which for both connect and setSoTimeout
			// means waiting without limit.
			int wTimeOut = Integer.parseInt(pConfig.getProperty(CCommConfig.PARAM_TIMEOUT_REPLY, "0"));
			pSocket = new Socket();
			// A missing or non-numeric port makes parseInt throw; the throw ends up as code 18 in
			// the reply.
			pSocket.connect(new InetSocketAddress(pConfig.getParam(CCommConfig.PARAM_HOST),
					Integer.parseInt(pConfig.getParam(CCommConfig.PARAM_PORT))), wTimeOut);
			pSocket.setSoTimeout(wTimeOut);
			OutputStream wOut = pSocket.getOutputStream();
			// A missing OS user or password is sent as an empty string.
			wOut.write(new CSegmentLaunch(pTracer, true, EServerKind.ADXWHAT, List.of(
					Objects.toString(pConfig.getParam(CCommConfig.PARAM_OS_USER), ""),
					Objects.toString(pConfig.getParam(CCommConfig.PARAM_OS_PASS), ""))).serialize());
			wOut.write(new CSegmentLine(pTracer, true, List.of(aInfoId)).serialize());
			wOut.flush();
			// The reply segment is read once and cast to properties; any failure there is caught
			// like the others.
			CSegment wSegment = CSegment.read(pTracer, ESegmentKind.SEGREPLY_PROPERTIES, 0, new BufferedInputStream(pSocket.getInputStream()));
			for (CStructProperty wProperty : ((CSegmentReplyProperties) wSegment).getPropertiesInList()) {
				// When several properties match, the last one wins. When none matches, the reply
				// keeps the value it was created with.
				if (wProperty.hasId(aInfoId)) {
					wReply.setValue(wProperty.getStrValueNotNull());
				}
			}
		} catch (CCommException e) {
			wReply.setStatusNOTOK(e);
		} catch (Exception e) {
			wReply.setStatusNOTOK(new CCommException(18, e));
		}
		// Runs after both the success and the failure path, so the socket is released before
		// tracing.
		end();
		if (pTracer.traceLevelFilter(1)) {
			// The trace buffer is borrowed from the tracer and pushed back once written.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("askAdxWhat");
			wTB.appendDescr("InfoId", aInfoId);
			wReply.addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wReply;
	}

	/**
	 * Closes the connection, if one is open.
	 */
	public void end() {
		try {
			if (pSocket != null) {
				pSocket.close();
			}
		} catch (Exception e) {
			pTracer.trace(this, "end", e);
		}
		// The field is cleared even when close fails, so a later end does nothing.
		pSocket = null;
	}
}
