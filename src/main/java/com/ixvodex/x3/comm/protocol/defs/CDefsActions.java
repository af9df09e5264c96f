package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.protocol.defs2.CXDefsActions;

/**
 * The actions of the old tables, those of the "15006x" protocols, read from their bundle.
 */
public class CDefsActions {

	private static CXDefsActions sDefs = null;

	public static synchronized CDefAction findAction(ITracer aTracer, int aActionId) {
		if (sDefs == null)
			sDefs = (CXDefsActions) CProtocolDefs.getProtocoleDefs().getProtocolDef(CDefsUnMarshFuncs.PROTOCOL_15006X)
					.getDefsActions();
		return sDefs.findAction(aActionId);
	}

	public static int getNbDefs() {
		return (sDefs != null) ? sDefs.size() : 0;
	}
}
