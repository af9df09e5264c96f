/*
 * Gives typed setters for a fixed set of named parameters, each storing its value under one PARAM_
 * key through setParam, and a sorted text dump of every parameter. Readers of a value must use the
 * same key constant that its setter stores under.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.util.CConfigBase;

import java.util.TreeSet;

/**
 * Configuration of a comm client: server address, OS user, time outs, trace and protocol number,
 * kept as named parameters.
 */
public class CCommConfig extends CConfigBase {

	private static final long serialVersionUID = -3120887623440526473L;

	public static final String PARAM_HOST = "x3server.host";
	public static final String PARAM_PORT = "x3server.port";
	public static final String PARAM_OS_USER = "x3server.os.user";
	public static final String PARAM_OS_PASS = "x3server.os.password";
	public static final String PARAM_OS_SECURE = "x3server.os.secure";
	public static final String PARAM_TIMEOUT_SEQUENCE = "x3server.timeout.sequence";
	public static final String PARAM_TIMEOUT_REPLY = "x3server.timeout.reply";
	public static final String PARAM_PROTOCOL_NUM = "x3client.protocol.num";
	public static final String PARAM_TRACE_ON = "x3client.trace.on";

	public void setConfigProtocolNum(String aProtocolNum) {
		setParam(PARAM_PROTOCOL_NUM, aProtocolNum);
	}

	public void setHost(String aHost) {
		setParam(PARAM_HOST, aHost);
	}

	public void setOsPass(String aOsPass) {
		setParam(PARAM_OS_PASS, aOsPass);
	}

	public void setOsUser(String aOsUser) {
		setParam(PARAM_OS_USER, aOsUser);
	}

	public void setPort(int aPort) {
		setParam(PARAM_PORT, aPort);
	}

	/**
	 * Sequence time out 120 s, reply time out 360 s.
	 */
	public void setStandardTimeOuts() {
		// Values in milliseconds: 120000 is 120 s and 360000 is 360 s.
		setParam(PARAM_TIMEOUT_SEQUENCE, 120000);
		setParam(PARAM_TIMEOUT_REPLY, 360000);
	}

	public void setTraceOn(boolean aTraceOn) {
		// The flag is stored as the text "true" or "false".
		setParam(PARAM_TRACE_ON, String.valueOf(aTraceOn));
	}

	/**
	 * The connection sends no OS user.
	 */
	public void setUnSecureConnexion() {
		setParam(PARAM_OS_SECURE, String.valueOf(false));
	}

	/**
	 * @return the parameters as "key=value", sorted by key, separated by aSep
	 */
	public String toStringDescrFull(String aSep) {
		StringBuilder wSB = new StringBuilder();
		// TreeSet orders keys by natural String order, so uppercase keys come before lowercase
		// ones. The separator goes only between entries: b=2 and a=1 with ", " give "a=1, b=2",
		// and no parameters give "".
		for (String wKey : new TreeSet<String>(stringPropertyNames())) {
			wSB.append(wSB.length() > 0 ? aSep : "").append(wKey).append('=').append(getProperty(wKey));
		}
		return wSB.toString();
	}
}
