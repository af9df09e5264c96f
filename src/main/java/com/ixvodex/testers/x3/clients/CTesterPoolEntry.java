/*
 * Wraps one client connection for a pool of testers. The constructor opens a dedicated trace
 * channel and connects the client with the given context and config, and dispose disconnects it
 * and releases that channel. A connection failure is only traced, so an entry can exist without a
 * live connection.
 */
package com.ixvodex.testers.x3.clients;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexClient;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexRequest;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IIxvodexRequest;

class CTesterPoolEntry {
	CIxvodexClient pIxvodexClient;
	int pIdx;
	private CTraceCliChanel pTraceChanel;
	private final CTraceCli pTraceCli;
	ITracer pTracer;
	public CTesterPoolEntry(ITracer aTracer, CTraceCli aTraceCli, int aIdx, CIxvodexContext aIxvodexContext, CIxvodexConfig aIxvodexConfig) {
		pTracer = aTracer;
		pTraceCli = aTraceCli;
		pIdx = aIdx;
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr("idx", pIdx);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CIxvodexReply wIxvodexReply = new CIxvodexReply(aTracer, 1, 1);
		// The channel name is built from the index; for example, index 3 gives CNX3.
		pTraceChanel = aTraceCli.newChanel("CNX" + pIdx, 9);
    	pIxvodexClient = new CIxvodexClient(pTraceChanel, aIxvodexConfig, IIxvodexClient.ETypeClient.KILO);
    	try {
			// Exceptions from connect are caught and traced, so the constructor does not throw
			// when the connection fails.
			wIxvodexReply = pIxvodexClient.connect(aIxvodexContext, wIxvodexReply);
		} catch (Exception e) {
			pTracer.trace(this, "<init>", e);
		}
	}
	
	public void dispose() {
    	// Deconnexion
    	try {
    		CIxvodexReply wIxvodexReply = new CIxvodexReply(pTracer, 1075, 1);
    		IIxvodexRequest wRequest = new CIxvodexRequest(pIxvodexClient, wIxvodexReply);
    		pIxvodexClient.deconnect(wRequest);
		} catch (Exception e) {
			pTracer.trace(this, "dispose", e);
		}
    	// liberation
    	pTraceCli.destroyChanel(pTraceChanel);
    	pTraceChanel = null;
    	pIxvodexClient = null;
	}

}
