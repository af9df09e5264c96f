/*
 * Configuration map for a print server client; getDefaultConfig fills it with the language FRA and
 * a reply time out of 30000 ms.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfigBase;

import java.util.TreeMap;

/**
 * Settings of a print server client: the session language and the reply time out (ms).
 */
public class CX3ImpConfig extends CConfigBase {

	private static final long serialVersionUID = 3147250938764015331L;

	static final String SESSION_LANGUAGE = "session.language";
	static final String TIMEOUT_REPLY = "x3imp.timeout.reply";

	public static CX3ImpConfig getDefaultConfig(ITracer aTracer) {
		CX3ImpConfig wConfig = new CX3ImpConfig();
		wConfig.setParam(SESSION_LANGUAGE, "FRA");
		wConfig.setParam(TIMEOUT_REPLY, 30000);
		if (aTracer.traceLevelFilter(5)) {
			aTracer.trace(wConfig, 5, wConfig.toStringDescr());
		}
		return wConfig;
	}

	public String toStringDescr() {
		// A TreeMap copy sorts the settings by key, so the text has the same order on every call.
		return new TreeMap<Object, Object>(this).toString();
	}
}
