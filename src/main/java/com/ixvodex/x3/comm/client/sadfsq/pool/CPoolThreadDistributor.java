/*
 * Queues requests from any thread under its own lock and serves them on one daemon thread, in
 * arrival order. For each request it checks the entries every 10 ms until one is free, then hands
 * request and entry to a new executor. It never runs an order itself, so a slow order holds only
 * its entry. After dispose, each request still queued gets one try at a free entry and is refused
 * otherwise.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CTraverser;

import java.util.LinkedList;

/**
 * Thread that gives the requests of a CPoolEntries, in their order of arrival, to its free entries:
 * it waits for a free entry when none is.
 */
class CPoolThreadDistributor extends CPoolObjectBase implements Runnable {

	static final String LABEL_NBREQUESTS = "nbRequests";

	private final CPoolEntries pPoolEntries;
	private final LinkedList<CPoolRequest> pRequests = new LinkedList<>();
	private final Thread pThread;
	private volatile boolean pContinue = true;
	/**
	 * Counts launches so that each executor thread gets a distinct name.
	 */
	private int pNbLaunching = 0;

	CPoolThreadDistributor(CPoolEntries aPoolEntries, String aId) {
		super(aPoolEntries, buildObjectBaseId(aId, CPoolThreadDistributor.class));
		pPoolEntries = aPoolEntries;
		pThread = new Thread(this, getId());
		pThread.setDaemon(true);
		pThread.start();
		traceEndConstructor();
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		return CStringFacilities.addInStringDescr(aSB, LABEL_NBREQUESTS, pRequests.size());
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		return aTB.appendDescr(LABEL_NBREQUESTS, pRequests.size());
	}

	/**
	 * @return the row of the request in the waiting requests, 1 for the first
	 */
	synchronized int addRequest(CPoolRequest aRequest) {
		pRequests.addLast(aRequest);
		notifyAll();
		// The row counts the request itself, so 1 means the queue was empty.
		return pRequests.size();
	}

	@Override
	void dispose() {
		traceStartDispose();
		pContinue = false;
		synchronized (this) {
			notifyAll();
		}
		try {
			pThread.join(5000L);
		} catch (InterruptedException e) {
			// ends anyway
		}
		endOfDispose();
	}

	/**
	 * @return a free entry, set used, or null when none is free
	 */
	private CPoolEntry takeFreeEntry(final CPoolRequest aRequest) {
		// A one-element array lets the anonymous traverser hand back what it found.
		final CPoolEntry[] wFree = new CPoolEntry[1];
		pPoolEntries.getEntries().traverseChilds(new CTraverser() {
			@Override
			public boolean doWhenTraverse(Object aValue, int aIdx) {
				CPoolEntry wEntry = (CPoolEntry) aValue;
				// Entries with a negative score are passed over. The chosen entry is set used
				// here, on the distributor thread, and its index is recorded in the request.
				if (wEntry.getScore() < 0) {
					return false;
				}
				wEntry.setUsed();
				aRequest.pPoolEntryIdx = aIdx;
				wFree[0] = wEntry;
				return true;
			}
		});
		return wFree[0];
	}

	private synchronized CPoolRequest waitRequest() throws InterruptedException {
		while (pContinue && pRequests.isEmpty()) {
			wait();
		}
		// Returns null only when stopped with an empty queue, which ends run.
		return pRequests.pollFirst();
	}

	@Override
	public void run() {
		try {
			for (CPoolRequest wRequest; (wRequest = waitRequest()) != null;) {
				wRequest.getSadfsqPoolReply().timerStartDistribDuration();
				CPoolEntry wEntry;
				// pNbDistributionCycle counts the 10 ms waits; 3 means about 30 ms without a free
				// entry.
				while ((wEntry = takeFreeEntry(wRequest)) == null && pContinue) {
					wRequest.pNbDistributionCycle++;
					Thread.sleep(10L);
				}
				if (wEntry == null) {
					wRequest.getSadfsqPoolReply().setStatusNOTOK(getPoolResources().getMessage("error.pool.entries.unavailable",
							wRequest.getOrderLib(), pPoolEntries.getId(), pPoolEntries.getStateInString(), "0"));
					wRequest.breakWaitingReply();
				} else {
					wRequest.getSadfsqPoolReply().timerStartExecDuration();
					wEntry.launchRequest(++pNbLaunching, wRequest);
				}
			}
		} catch (InterruptedException e) {
			// ends
		}
	}
}
