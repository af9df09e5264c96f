/*
 * Runs one request on one entry on its own daemon thread, which the constructor starts. A
 * throwable is stored in the reply unless one is already there, and the entry is always freed and
 * the waiter woken afterwards.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

/**
 * Thread that executes one request on one entry, then frees the entry and wakes the request.
 */
class CPoolThreadExecutor extends Thread {

	private final CPoolEntry pEntry;
	private final CPoolRequest pRequest;

	CPoolThreadExecutor(CPoolEntry aEntry, int aNumLauching, CPoolRequest aRequest) {
		super(aEntry.getId() + "_exec_" + aNumLauching);
		pEntry = aEntry;
		pRequest = aRequest;
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		CSadfsqPoolReply wReply = pRequest.getSadfsqPoolReply();
		try {
			pEntry.askSadfsq(pRequest);
			pEntry.validReply(pRequest);
		} catch (Throwable e) {
			if (!wReply.hasThrowable()) {
				wReply.setStatusNOTOK(e);
			}
		}
		wReply.timerEndExecDuration();
		pEntry.setFree();
		pRequest.breakWaitingReply();
	}
}
