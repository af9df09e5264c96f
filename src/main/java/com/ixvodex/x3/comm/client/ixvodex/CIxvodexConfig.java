/*
 * Holds the settings of an Ixvodex client as named string parameters inherited from the comm
 * client configuration. getDefaultConfig fills in the time outs and the protocol number, and the
 * language and workflow flag are read and written under the two keys below.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommConfig;

/**
 * Configuration of an Ixvodex client: that of a comm client, plus the language of its messages
 * and whether its sessions are workflow sessions.
 */
public class CIxvodexConfig extends CCommConfig {

	private static final long serialVersionUID = 5319410584412305262L;

	/**
	 * Key of the message language, for example "FRA" as set by setFrenchDefaultParams.
	 */
	public static final String PARAM_LANG = "x3client.lang";
	public static final String PARAM_WORKFLOW = "x3client.session.workflow";

	/**
	 * Standard time outs and the client's protocol 150067.
	 */
	public static CIxvodexConfig getDefaultConfig(ITracer aTracer) {
		CIxvodexConfig wConfig = new CIxvodexConfig();
		wConfig.setStandardTimeOuts();
		wConfig.setConfigProtocolNum(String.valueOf(CIxvodexClient.PROTOCOL_NUM));
		return wConfig;
	}

	/**
	 * A workflow session is closed by the server without the client being told why.
	 */
	public boolean isWorkFlowSession() {
		// An absent parameter gives false, since parseBoolean treats anything but "true" (case
		// ignored) as false.
		return Boolean.parseBoolean(getParam(PARAM_WORKFLOW));
	}

	/**
	 * The messages of the client in French.
	 */
	public void setFrenchDefaultParams() {
		setParam(PARAM_LANG, "FRA");
	}
}
