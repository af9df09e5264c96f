/*
 * Builds the single call that flushes an entry's session; it carries no parameters of its own,
 * only the common arguments and whatever extensions apply.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import java.util.ArrayList;

/**
 * Flush of the session of an entry (AFLUSHADX:FLUSHADX), a subprogram without parameters.
 */
class CPoolRequestFlushAdx extends CPoolRequestServer {

	CPoolRequestFlushAdx(CPoolObjectBase aFather, String aId) {
		super(aFather, aId, SPGMID_FLUSHADX, null);
	}

	@Override
	CPoolAckCall buildAckCall() {
		initDefAction();
		razServerStatus();
		ArrayList<Object> wArgs = initArgs();
		// Empty definition and value lists are passed because the subprogram takes no parameters,
		// so only what initExtends returns is appended.
		wArgs.addAll(initExtends(new ArrayList<Short>(), new ArrayList<Object>()));
		CPoolAckCall wPoolAckCall = new CPoolAckCall(getFather(), this, wArgs);
		if (pTracer.traceLevelFilter(9)) {
			traceBuildAckCall(wPoolAckCall);
		}
		return wPoolAckCall;
	}
}
