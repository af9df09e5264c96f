/*
 * Reads the client settings from the inherited parameters on each call and converts them as
 * needed. Nothing is cached, so a changed parameter is seen by the next order.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommConfig;
import com.ixvodex.x3.comm.util.CSequence;

/**
 * Configuration of a file server client: host and port of the server, OS user and password sent
 * when the connection is secure, time-outs and trace.
 */
public class CSadfsqConfig extends CCommConfig {

	private static final long serialVersionUID = -3188374619370425237L;

	/**
	 * Transient, so a deserialized configuration has no tracer.
	 */
	protected transient ITracer pTracer;

	public CSadfsqConfig(ITracer aTracer) {
		pTracer = aTracer;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, PARAM_HOST, getHost());
		CStringFacilities.addInStringDescr(aSB, PARAM_PORT, getParam(PARAM_PORT));
		return CStringFacilities.addInStringDescr(aSB, PARAM_OS_SECURE, isSecure());
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(PARAM_HOST, getHost());
		aTB.appendDescr(PARAM_PORT, getParam(PARAM_PORT));
		return aTB.appendDescr(PARAM_OS_SECURE, isSecure());
	}

	String getHost() {
		return getParam(PARAM_HOST);
	}

	String getOsPass() {
		return getParam(PARAM_OS_PASS);
	}

	String getOsUser() {
		return getParam(PARAM_OS_USER);
	}

	int getPort() {
		// Throws NumberFormatException when the port parameter is absent or not a number; the
		// client reads it each time it opens a socket.
		return Integer.parseInt(getParam(PARAM_PORT));
	}

	long getTimeOutReply() {
		// Without the parameter, CSequence.TIME_MAX is the default. The client casts the reply
		// time-out to int for the socket.
		return Long.parseLong(getProperty(PARAM_TIMEOUT_REPLY, String.valueOf(CSequence.TIME_MAX)));
	}

	long getTimeOutSequence() {
		return Long.parseLong(getProperty(PARAM_TIMEOUT_SEQUENCE, String.valueOf(CSequence.TIME_MAX)));
	}

	boolean isSecure() {
		// Secure unless the parameter is exactly "false": an absent value or "FALSE" still sends
		// the OS user and password at launch.
		return !Boolean.FALSE.toString().equals(getParam(PARAM_OS_SECURE));
	}

	/**
	 * @return true when no OS user is set, so that the connection can't be secure
	 */
	public boolean isUnsecureOsUser() {
		return getOsUser() == null || getOsUser().isEmpty();
	}
}
