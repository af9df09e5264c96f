/*
 * Base of the server's services: subclasses give their server kind and destroy sessions by id, and
 * the kind's enum name goes into trace descriptions.
 */
package com.ixvodex.x3.comm.server;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.x3.comm.protocol.EServerKind;

/**
 * A service of the server: a kind of server and its sessions.
 */
public abstract class CService {

	private static final String LABEL_SERVICEKIND = "ServiceKind";

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		// Overriding subclasses call this first, then append their own entries after the kind.
		aTB.appendDescr(LABEL_SERVICEKIND, getServiceKind().name());
		return aTB;
	}

	/**
	 * Removes the session aId from the service and destroys it.
	 */
	public abstract void destroySession(String aId) throws Exception;

	public abstract EServerKind getServiceKind();
}
