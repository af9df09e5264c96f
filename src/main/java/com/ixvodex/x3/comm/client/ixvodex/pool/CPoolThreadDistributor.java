/*
 * Runs one thread per group that takes waiting requests in arrival order and binds each to an
 * entry. addRequest queues a request and wakes the thread; run polls the queue and calls
 * distribute. distribute tries a free entry already in the request's context, then any free entry,
 * then a new entry within the group's maximum. If none is found it sleeps briefly and tries again,
 * until the thread is stopped. The chosen entry receives the request together with its index in
 * the entry list.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CTraverser;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

import java.util.LinkedList;

/**
 * Thread that hands the requests of a group, in their order, to a free entry (one in the context of
 * the request first), or to a new entry while the group may have more; else it waits.
 */
public class CPoolThreadDistributor extends CPoolThread {

	/**
	 * Takes the first free entry, in the context of the request when aSameContext.
	 */
	private class CFreeEntryFinder extends CTraverser {
		private CPoolEntry pFound = null;
		private final CPoolRequest pRequest;
		private final boolean pSameContext;

		CFreeEntryFinder(CPoolRequest aRequest, boolean aSameContext) {
			pRequest = aRequest;
			pSameContext = aSameContext;
		}

		public boolean doWhenTraverse(Object aValue, int aIdx) {
			CPoolEntry wEntry = (CPoolEntry) aValue;
			if (!wEntry.isFree()) {
				return false;
			}
			if (pSameContext) {
				// The request is set on the entry only to test its context; distribute sets the
				// chosen entry again after the search.
				pRequest.setEntry(wEntry);
				if (pRequest.mustChangeContextOfEntry()) {
					return false;
				}
			}
			// When setUsedIfFree does not claim the entry, pFound stays null and returning false
			// lets the traversal move on to the next entry.
			if (wEntry.setUsedIfFree()) {
				pFound = wEntry;
			}
			return (pFound != null);
		}
	}

	static final String LIB_METHOD_DISTRIBUTE = "distribute";
	static final String LIB_NBWAITING = "nbWaiting";
	static final long SLEEP_NO_ENTRY = 20L;

	private final CPoolEntries pPoolEntries;
	private final LinkedList<CPoolRequest> pRequests = new LinkedList<CPoolRequest>();

	CPoolThreadDistributor(CPoolEntries aPoolEntries, String aId) {
		super(aPoolEntries, aId);
		pPoolEntries = aPoolEntries;
		pThread.start();
		traceEndConstructor();
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		synchronized (pRequests) {
			aTB.appendDescr(LIB_NBWAITING, pRequests.size());
		}
		return aTB;
	}

	/**
	 * @return the row of aRequest in the waiting requests, from 1
	 */
	int addRequest(CPoolRequest aRequest) {
		synchronized (pRequests) {
			pRequests.addLast(aRequest);
			pRequests.notify();
			return pRequests.size();
		}
	}

	private void distribute(CPoolRequest aRequest) {
		CPoolEntry wEntry = null;
		// A request is only left without an entry when canContinue turns false; otherwise the loop
		// keeps trying.
		while (wEntry == null && canContinue()) {
			aRequest.addOneDistributionCycle();
			wEntry = findFreeEntry(aRequest, true);
			if (wEntry == null) {
				wEntry = findFreeEntry(aRequest, false);
			}
			if (wEntry == null) {
				wEntry = openNewEntry();
			}
			if (wEntry == null) {
				sleepTempo(SLEEP_NO_ENTRY);
			}
		}
		if (wEntry != null) {
			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_DISTRIBUTE);
				aRequest.addDescrInTB(wTB);
				wEntry.addDescrInTB(wTB);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			int wIdx = pPoolEntries.getEntries().getPoolEntryList().indexOf(wEntry);
			aRequest.setEntry(wEntry);
			aRequest.setPoolEntryIdx(wIdx);
			wEntry.launchRequest(wIdx, aRequest);
		}
	}

	@Override
	protected void dispose() {
		super.traceStartDispose();
		killPoolThread(5000L);
		super.endOfDispose();
	}

	private CPoolEntry findFreeEntry(CPoolRequest aRequest, boolean aSameContext) {
		CFreeEntryFinder wFinder = new CFreeEntryFinder(aRequest, aSameContext);
		// The finder stops the traversal by returning true once it holds an entry; the traversal's
		// start position is chosen at random.
		pPoolEntries.getEntries().traverseValuesStartRandom(wFinder);
		return wFinder.pFound;
	}

	/**
	 * @return a new entry, open and used, or null when the group is not started, has its most
	 *         entries, or the entry can't be opened
	 */
	private CPoolEntry openNewEntry() {
		CPoolEntries.CEntries wEntries = pPoolEntries.getEntries();
		if (!pPoolEntries.isAvailable() || wEntries.size() >= pPoolEntries.getEntriesDef().getMaxNbEntries()) {
			return null;
		}
		IIxvodexClient.ETypeClient wTypeClient = "kilo".equalsIgnoreCase(pPoolEntries.getEntriesDef().getImpCli())
				? IIxvodexClient.ETypeClient.KILO : IIxvodexClient.ETypeClient.JULIET;
		// The new entry is claimed with setUsedIfFree before it is added to the entries, so a
		// finder never sees it as free.
		CPoolEntry wEntry = new CPoolEntry(pPoolEntries, wEntries.getNbTotalEntries() + 1, pPoolEntries.getPoolExecutor(), wTypeClient);
		if (!wEntry.open()) {
			wEntry.dispose();
			return null;
		}
		wEntry.setUsedIfFree();
		wEntries.add(wEntry);
		return wEntry;
	}

	@Override
	public void run() {
		super.run();
		while (canContinue()) {
			CPoolRequest wRequest;
			synchronized (pRequests) {
				if (pRequests.isEmpty()) {
					try {
						// The wait is bounded by pSleepDuration, so the loop rechecks canContinue
						// even without a notify; an interrupt ends the loop.
						pRequests.wait(pSleepDuration);
					} catch (InterruptedException e) {
						break;
					}
				}
				wRequest = pRequests.pollFirst();
			}
			if (wRequest != null) {
				distribute(wRequest);
			}
		}
		traceEndRunning();
	}
}
