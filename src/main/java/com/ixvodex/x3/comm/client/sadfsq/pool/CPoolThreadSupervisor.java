/*
 * Brings the entries in line with the wanted state on a daemon thread, every 100 ms, or every 2 s
 * after a failure. Each pass purges the entries on error. If started, it then opens entries up to
 * the initial number and moves STARTING to STARTED. If stopping, it disposes them all and sets
 * STOPPED. setStateStarted and setStateStopped only set the wish that the next pass reads.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

/**
 * Thread that keeps the entries of a CPoolEntries in the asked state: started, it opens the defined
 * number of entries and replaces those purged on error; stopped, it closes them.
 */
class CPoolThreadSupervisor extends CPoolObjectBase implements Runnable {

	private final CPoolEntries pPoolEntries;
	private final Thread pThread;
	private volatile boolean pContinue = true;
	private volatile boolean pWantStarted = false;
	/**
	 * Keeps growing, so a failed index is never reused: with 1 and 2 open and 3 failing, the next
	 * try opens 4.
	 */
	private int pIdxEntry = 0;

	CPoolThreadSupervisor(CPoolEntries aPoolEntries, String aId) {
		super(aPoolEntries, buildObjectBaseId(aId, CPoolThreadSupervisor.class));
		pPoolEntries = aPoolEntries;
		pThread = new Thread(this, getId());
		pThread.setDaemon(true);
		pThread.start();
		traceEndConstructor();
	}

	@Override
	void dispose() {
		traceStartDispose();
		// The thread is not interrupted; it ends at its next check of pContinue, after the current
		// sleep of at most 2 s, within the 5 s join.
		pContinue = false;
		try {
			pThread.join(5000L);
		} catch (InterruptedException e) {
			// ends anyway
		}
		endOfDispose();
	}

	/**
	 * @return false when an entry could not be opened
	 */
	private boolean openMissingEntries(CPoolEntries.CEntries aEntries) throws Exception {
		while (pWantStarted && pContinue && aEntries.size() < pPoolEntries.getInitialNbEntries()) {
			CPoolEntry wEntry = new CPoolEntry(pPoolEntries, ++pIdxEntry);
			if (!wEntry.open()) {
				wEntry.dispose();
				return false;
			}
			aEntries.add(wEntry);
		}
		return true;
	}

	@Override
	public void run() {
		while (pContinue) {
			long wSleep = 100L;
			try {
				CPoolEntries.CEntries wEntries = pPoolEntries.getEntries();
				wEntries.purgeOnErrorEntries();
				if (pWantStarted) {
					if (!openMissingEntries(wEntries)) {
						wSleep = 2000L;
					}
					// Reached even when an entry failed to open, so the state can become STARTED
					// with fewer entries than defined.
					if (pPoolEntries.isState(CPoolEntries.STATE_STARTING)) {
						pPoolEntries.setState(CPoolEntries.STATE_STARTED);
					}
				} else if (pPoolEntries.isState(CPoolEntries.STATE_STOPING)) {
					wEntries.dispose();
					pPoolEntries.setStateStopped();
				}
			} catch (Exception e) {
				pTracer.trace(this, "run", e);
				wSleep = 2000L;
			}
			try {
				Thread.sleep(wSleep);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	void setStateStarted() {
		pWantStarted = true;
	}

	void setStateStopped() {
		pWantStarted = false;
	}
}
