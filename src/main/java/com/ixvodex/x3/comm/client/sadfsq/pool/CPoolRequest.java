/*
 * Wraps one pool order and its CSadfsqPoolReply as a waiter. The calling thread hands it to a
 * CPoolThreadDistributor and blocks. The distributor records the chosen entry index and the number
 * of retry cycles, and an executor or the distributor wakes the caller. On waking, waitReplyFrom
 * copies those counters and the request lifetime into the reply for tracing.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CWaiter;
import com.ixvodex.x3.comm.client.sadfsq.CSadFsqFile;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqClient;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * A getSize or getStamp order of the pool on a file: handed to a distributor, executed by a free
 * entry, and waited for until its reply is there.
 */
class CPoolRequest extends CWaiter {

	private final CSadFsqFile pSadFsqFile;
	/**
	 * Started at creation, so the duration covers queueing, distribution and execution.
	 */
	private final CTraceTimer pLifeTimer = new CTraceTimer();
	/**
	 * Written by the distributor thread and read by the waiting thread only after it is woken; -1
	 * means no entry was taken.
	 */
	int pPoolEntryIdx = -1;
	int pNbDistributionCycle = 0;

	CPoolRequest(ITracer aTracer, int aOrderId, CSadFsqFile aSadFsqFile) {
		super(aTracer, NO_THREAD, new CSadfsqPoolReply(aTracer, aOrderId, CSadfsqClient.orderToString(aOrderId)));
		pSadFsqFile = aSadFsqFile;
		pLifeTimer.start();
	}

	String getOrderLib() {
		return getSadfsqPoolReply().orderToString();
	}

	CSadFsqFile getSadFsqFile() {
		return pSadFsqFile;
	}

	CSadfsqPoolReply getSadfsqPoolReply() {
		return (CSadfsqPoolReply) getReply();
	}

	boolean isOrderGetStamp() {
		return getSadfsqPoolReply().getOrderId() == CSadfsqClient.ORDER_GET_STAMP;
	}

	/**
	 * @return 1 when the server answered OK, 0 when it answered NOT OK
	 * @throws CCommException
	 *           when the reply holds the failure of the exchange itself
	 */
	int validReply() throws CCommException {
		CSadfsqPoolReply wReply = getSadfsqPoolReply();
		if (wReply.hasThrowable()) {
			// A throwable in the reply means the exchange itself failed. It is raised as
			// CCommException 18 instead of being counted as a NOT OK answer.
			throw new CCommException(18, wReply.getThrowable(), wReply.getMessage());
		}
		return wReply.isOk() ? 1 : 0;
	}

	/**
	 * Hands this request to the distributor and waits for its reply.
	 */
	CSadfsqPoolReply waitReplyFrom(CPoolThreadDistributor aDistributor) throws CCommException {
		// Prepared before the hand-over, because the distributor or executor thread may break the
		// wait as soon as the request is queued.
		prepareWaiting();
		int wRow = aDistributor.addRequest(this);
		try {
			waitReply();
		} catch (CException e) {
			throw new CCommException(10, e);
		}
		CSadfsqPoolReply wReply = getSadfsqPoolReply();
		wReply.setRowInDistribStack(wRow);
		wReply.setPoolEntryIdx(pPoolEntryIdx);
		wReply.setNbDistributionCycle(pNbDistributionCycle);
		pLifeTimer.stop();
		wReply.setPoolRequestDuration(pLifeTimer.getDuration());
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("waitReplyFrom");
			wReply.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wReply;
	}
}
