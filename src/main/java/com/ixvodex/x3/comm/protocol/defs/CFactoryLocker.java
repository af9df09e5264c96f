/*
 * Tracks which thread holds the definitions factory lock. lock and unlock return at once whether
 * they succeeded instead of blocking, and each attempt is traced at level 9.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

/**
 * A lock held by one thread at a time, that other threads test instead of waiting on it.
 */
class CFactoryLocker {

	/**
	 * Null while free. Locking again by the owner succeeds without a count, so one unlock frees it
	 * however many times lock was called.
	 */
	private Thread pOwner = null;

	synchronized boolean isLocked() {
		return pOwner != null;
	}

	/**
	 * False when another thread holds the lock; true when aThread holds it now.
	 */
	synchronized boolean lock(ITracer aTracer, Thread aThread) {
		boolean wLocked = (pOwner == null || pOwner == aThread);
		if (wLocked)
			pOwner = aThread;
		trace(aTracer, "lock", aThread, wLocked);
		return wLocked;
	}

	/**
	 * False when aThread does not hold the lock, which then stays as it is.
	 */
	synchronized boolean unlock(ITracer aTracer, Thread aThread) {
		boolean wUnlocked = (pOwner == aThread);
		if (wUnlocked)
			pOwner = null;
		trace(aTracer, "unlock", aThread, wUnlocked);
		return wUnlocked;
	}

	private void trace(ITracer aTracer, String aMethod, Thread aThread, boolean aDone) {
		// A buffer is borrowed from the tracer and given back only when the level-9 filter passes,
		// so nothing is built otherwise.
		if (aTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName(aMethod);
			wTB.appendDescr("Thread", aThread.getName());
			wTB.appendDescr("Done", aDone);
			aTracer.trace(CFactoryLocker.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
	}
}
