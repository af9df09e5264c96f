package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.protocol.defs2.CXDefsUnMarshFuncs;

/**
 * The unmarshal functions of the old tables, those of the "15006x" protocols, read from their bundle.
 */
public class CDefsUnMarshFuncs {

	static final int PROTOCOL_15006X = 150066;

	private static CXDefsUnMarshFuncs sDefs = null;

	public static CDefUnMarshFunc findUnMarshFunc(String aId) {
		return (sDefs != null) ? sDefs.findDefUnMarshFunc(aId) : null;
	}

	public static CDefUnMarshFunc findUnMarshFunc(ITracer aTracer, String aId) {
		prepareDefs(aTracer);
		return findUnMarshFunc(aId);
	}

	public static boolean isLoaded() {
		return sDefs != null;
	}

	public static synchronized void prepareDefs(ITracer aTracer) {
		if (sDefs != null)
			return;
		sDefs = (CXDefsUnMarshFuncs) CProtocolDefs.getProtocoleDefs().getProtocolDef(PROTOCOL_15006X)
				.getDefsUnMarshFunc();
		aTracer.trace(CDefsUnMarshFuncs.class, 9, "unmarshal functions loaded: " + sDefs.size());
	}
}
