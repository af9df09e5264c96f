/*
 * Reply of one print server call, created OK before the call and set not OK by the client on
 * failure; its order text joins the action id and name.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommReply;

/**
 * Reply of a call of the print server: the action id and name, the status, and the value that
 * the server answered (text, or the bytes of a report's result).
 */
public class CX3ImpReply extends CCommReply {

	private final String pActionName;

	public CX3ImpReply(ITracer aTracer, int aActionId, String aActionName) {
		super(aActionId, STATUS_OK);
		pActionName = aActionName;
	}

	@Override
	public String orderToString() {
		return pOrderId + " " + pActionName;
	}
}
