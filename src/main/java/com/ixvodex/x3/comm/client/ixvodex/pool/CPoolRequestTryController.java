/*
 * Tracks the tries of one request and decides whether another try is allowed. updateState must run
 * on each finished try first: it numbers the try and classifies its reply. On a failure it also
 * sets the current retry limit from the failure's why, capped by the group's entry count. isRetry
 * then counts the tries with the same why against that limit.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfigBase;

import java.util.Objects;

/**
 * Decides, after each try of a request, whether it is tried again, within the retries of its cause
 * (CPoolRequestTryConfig) and the most entries of the group.
 */
class CPoolRequestTryController {

	private final CPoolRequestTryConfig pConfig;
	private int pCurrentMaxRetry = 0;
	/**
	 * Until setMaxPoolEntry is called, only the configured limit applies.
	 */
	private int pMaxPoolEntry = Integer.MAX_VALUE;
	private final CPoolRequestTries pTries;
	private final ITracer pTracer;

	CPoolRequestTryController(ITracer aTracer, CConfigBase aConfig, CPoolRequestTries aTries) {
		pTracer = aTracer;
		pConfig = new CPoolRequestTryConfig(aConfig);
		pTries = aTries;
	}

	int getCurrentMaxRetry() {
		return pCurrentMaxRetry;
	}

	/**
	 * @return true when the last try failed and its cause still has retries
	 */
	boolean isRetry() {
		CPoolRequestTry wLast = pTries.getLastTry();
		if (wLast.getTryState() != CPoolRequestTry.ETryState.FAILRETRY) {
			return false;
		}
		int wNbFailed = 0;
		for (CPoolRequestTry wTry : pTries.getListTry()) {
			if (Objects.equals(wLast.getWhy(), wTry.getWhy())) {
				wNbFailed++;
			}
		}
		// The count includes the last try. With a limit of 2, a why that failed twice still allows
		// a retry (2 <= 2), but a third failure does not.
		boolean wRetry = wNbFailed <= pCurrentMaxRetry;
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("isRetry");
			wTB.appendDescr("why", wLast.getWhy());
			wTB.appendDescr("nbFailed", wNbFailed, pCurrentMaxRetry);
			wTB.appendDescr("retry", wRetry);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wRetry;
	}

	void setMaxPoolEntry(int aMaxPoolEntry) {
		pMaxPoolEntry = aMaxPoolEntry;
	}

	/**
	 * Numbers the try, and sets its state and cause from its reply.
	 */
	void updateState(CPoolRequestTry aTry) {
		aTry.setNumber(pTries.getCountRetry() + 1);
		if (aTry.getReply().isOk()) {
			aTry.setTryState(CPoolRequestTry.ETryState.SUCCESSRETRY);
		} else {
			aTry.setTryState(CPoolRequestTry.ETryState.FAILRETRY);
			aTry.setWhy(pConfig.findWhy(aTry.getReply().getThrowable()));
			// Each failure overwrites the limit, so it always follows the why of the latest failed
			// try.
			pCurrentMaxRetry = Math.min(pConfig.getMaxRetry(aTry.getWhy()), pMaxPoolEntry);
		}
	}
}
