/*
 * Pairs the argument list of one subprogram call with the request that built it, so the sender can
 * pass the arguments and give the reply back to that request for checking. Its trace shows the
 * subprogram id and the argument count.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;

import java.util.ArrayList;

/**
 * One call of action 1077 to send through an entry: the arguments, and the request that checks
 * the reply.
 */
class CPoolAckCall implements ITraceDescriber {

	static final String LABEL_NBARGS = "nbArgs";
	static final String LABEL_SPGM = "spgmId";

	private final ArrayList<Object> pArgs;
	private final CPoolRequest pRequest;

	CPoolAckCall(CPoolObjectBase aFather, CPoolRequest aRequest, ArrayList<Object> aArgs) {
		pRequest = aRequest;
		pArgs = aArgs;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_SPGM, pRequest.getSpgmId());
		// -1 marks a call built without an argument list.
		aTB.appendDescr(LABEL_NBARGS, (pArgs != null) ? pArgs.size() : -1);
		return aTB;
	}

	ArrayList<Object> getArgs() {
		return pArgs;
	}

	CPoolRequest getRequest() {
		return pRequest;
	}
}
