/*
 * Exposes CLocker operations under other names, each method forwarding to a single inherited call.
 * releaseRefs switches the locker's thread to NO_THREAD and clears the tracer field.
 */
package com.ixvodex.testers.util;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CLocker;

/**
 * CLocker under the names its users call: breakWaiting, startWaiting without a limit, isWaiting
 * and releaseRefs.
 */
public class CLockerBase extends CLocker {

	public CLockerBase(ITracer aTracer) {
		super(aTracer);
	}

	public void breakWaiting() {
		breakWaitingReply();
	}

	/**
	 * @return true between prepareWaiting and the break or the stop of the waiting
	 */
	public boolean isWaiting() {
		return canContinue();
	}

	/**
	 * Drops the tracer and the thread of this locker.
	 */
	public void releaseRefs() {
		switchThread(NO_THREAD);
		pTracer = null;
	}

	/**
	 * Waits without time limit when the "must wait" state is set.
	 */
	public void startWaiting() throws InterruptedException {
		// A limit of 0 is what this class passes for a wait with no time limit.
		startWaiting(0);
	}
}
