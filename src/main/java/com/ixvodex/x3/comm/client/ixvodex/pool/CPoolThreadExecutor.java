/*
 * One worker thread that runs requests on entries. execute stores an entry and a request under
 * pLock and launches an execution. doExecute then sends each call of the request in turn through
 * the entry's client and validates each reply. On any failure it marks the reply not OK, and puts
 * the entry in error if the server is no longer connected. In every case the fields are cleared,
 * the entry is freed, and the waiting caller is released with the reply.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.util.CException;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.pool.CPoolStack;

/**
 * Thread that sends the calls of a request through the client of an entry, then frees the entry
 * and hands the reply to the waiting caller.
 */
class CPoolThreadExecutor extends CPoolThreadLock {

	static final String LIB_METHOD_EXECUTE = "execute";

	private volatile boolean pEnded = false;
	private volatile CPoolEntry pEntry = null;
	private volatile CPoolRequest pRequest = null;

	CPoolThreadExecutor(CPoolObjectBase aFather, int aIdx, CPoolStack aStack) throws CException {
		super(aFather, Integer.toString(aIdx), aStack);
		startPoolThread();
	}

	@Override
	protected void doExecute() {
		// The fields are copied to locals first because they are cleared below while the values
		// are still needed.
		CPoolEntry wEntry = pEntry;
		CPoolRequest wRequest = pRequest;
		IPoolEntriesLogger wLogger = wRequest.pEntriesLogger;
		try {
			CPoolAckCalls wAckCalls = wRequest.getAckCalls();
			for (CPoolAckCall wAckCall = wAckCalls.poll(); wAckCall != null; wAckCall = wAckCalls.poll()) {
				wEntry.getPoolClient().sendActionCallRemote(wAckCall.getArgs(), wAckCall.getRequest().getPoolReply());
				wAckCall.getRequest().validReply();
			}
			if (wLogger != null && wLogger.isInfoLoggable()) {
				wLogger.logRequestInfo(this, LIB_METHOD_EXECUTE, wRequest.getLogInfos(';'));
			}
		} catch (Throwable e) {
			if (!wEntry.getPoolClient().isServerConnected()) {
				// The entry is put in error only when its client has lost the server; a failure on
				// a live connection leaves the entry usable.
				wEntry.setOnError((e instanceof CCommException) ? (CCommException) e : new CCommException(18, e));
			}
			wRequest.getPoolReply().setStatusNOTOK(e);
			if (wLogger != null && wLogger.isErrorLoggable()) {
				wLogger.logRequestError(this, LIB_METHOD_EXECUTE, wRequest.getLogInfos(';'), e);
			}
		}
		// Clearing pRequest before freeing the entry makes hasExecution false, so the thread can
		// wait for its next request.
		pEntry = null;
		pRequest = null;
		wEntry.setFree();
		wRequest.breakWaitingReply(wRequest.getPoolReply());
	}

	/**
	 * Ends the thread once its current request is done.
	 */
	void end() {
		synchronized (pLock) {
			pEnded = true;
			setStop(true);
			pLock.breakWaiting();
		}
	}

	/**
	 * Hands aRequest, to run on aEntry, to the thread.
	 */
	void execute(CPoolEntry aEntry, CPoolRequest aRequest) {
		synchronized (pLock) {
			pEntry = aEntry;
			pRequest = aRequest;
			launchExec();
		}
	}

	@Override
	protected boolean hasExecution() {
		return (pRequest != null);
	}

	/**
	 * Waits only without a request to run; the lock is held until the wait, so that a request
	 * handed meanwhile is not missed.
	 */
	@Override
	protected void waitNextExecution() {
		synchronized (pLock) {
			// pEnded skips the wait, so an ended thread goes on to stop instead of blocking.
			if (!hasExecution() && !pEnded) {
				super.waitNextExecution();
			}
		}
	}
}
