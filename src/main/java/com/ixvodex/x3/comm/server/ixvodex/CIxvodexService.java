/*
 * Reports itself as the IXVODEX service kind and hands session creation, destruction and trace
 * description to one CIxvodexSessions, built with a back reference to this service.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.EServerKind;
import com.ixvodex.x3.comm.server.CService;

import java.net.Socket;

/**
 * The Ixvodex service: its sessions, each one serving a client on its own socket.
 */
public class CIxvodexService extends CService {

	private final CIxvodexSessions pSessions;

	public CIxvodexService(ITracer aTracer) {
		pSessions = new CIxvodexSessions(aTracer, this);
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		// The service kind comes first, then the sessions' own description, on the same buffer.
		super.addDescrInTB(aTB);
		return pSessions.addDescrInTB(aTB);
	}

	@Override
	public void destroySession(String aId) throws Exception {
		pSessions.destroy(aId);
	}

	@Override
	public EServerKind getServiceKind() {
		return EServerKind.IXVODEX;
	}

	/**
	 * Opens a session on aSocket, whose launch segment has been read.
	 */
	public void newSession(Socket aSocket, CConnDeamon aDeamon) throws Exception {
		pSessions.newSession(aSocket, aDeamon);
	}
}
