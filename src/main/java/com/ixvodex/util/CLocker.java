package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;

/**
 * <code>CLocker</code> is a simple locker for threads
 */
public class CLocker implements IDescriber, ITraceDescriber {

	private static final String LABEL_MUSTWAIT = "MustWait";
	private static final String LABEL_NO_THREAD = "NO_THREAD";

	private static final String LABEL_THREADWAITING = "ThreadWaiting";
	private static final String LABEL_NOTHREAD = "noThread";
	private static final String LABEL_THREAD = "Thread";

	private static final String LIB_METHOD_BREAKWAITING = "breakWaitingReply";

	private static final String LIB_METHOD_KILLAFTERWAIT = "killThreadAfterWait";
	private static final String LIB_METHOD_PREPAREWAITING = "prepareWaiting";
	private static final String LIB_METHOD_STARTWAITING = "startWaiting";
	private static final String LIB_METHOD_STOPWAITING = "stopWaiting";

	private static final String LIB_THREADKILLED = "Thread killed ! InterruptedException";
	private static final String LIB_WAITING_STARTED = "Waiting started";

	/**
	 * must be the value when this locker is not used.
	 */
	public static final Thread NO_THREAD = null;

	/**
	 * Set by prepareWaiting and cleared by breakWaitingReply or stopWaiting. True means a waiter
	 * should keep waiting.
	 */
	private volatile boolean pMustWait;
	private Thread pThread;
	/**
	 * Tracer to display trace, null by default;
	 */
	protected ITracer pTracer;

	/**
	 * @param aTracer
	 *          to display trace, null by default;
	 * @param aThread
	 *          tight to this locker
	 */
	public CLocker(ITracer aTracer, Thread aThread) {
		pThread = aThread;
		pTracer = aTracer;
	}

	/**
	 * Constructor with NO_THREAD.
	 * @param aTracer
	 */
	public CLocker(ITracer aTracer) {
		this(aTracer, NO_THREAD);
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_THREAD, getKindOfThread());
		CStringFacilities.addInStringDescr(aSB, LABEL_MUSTWAIT, pMustWait);
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_THREAD, new String[] {getKindOfThread()});
		aTB.appendDescr(LABEL_MUSTWAIT, pMustWait);
		return aTB;
	}

	/**
	 * Ends the waiting and wakes up the waiting thread.
	 */
	public synchronized void breakWaitingReply() {
		// Computed before the state change, so the trace shows the state as it was.
		boolean wThreadWaiting = isThreadWaiting();
		if (pTracer != null && pTracer.isTraceDebugOn()) {
			// Each popped trace buffer is pushed back after use; keep them paired.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_BREAKWAITING);
			wTB.appendDescr(LIB_WAITING_STARTED, pMustWait);
			wTB.appendDescr(LABEL_THREADWAITING, wThreadWaiting, getThreadState());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Cleared before notify so a woken waiter sees false through canContinue. notify wakes
		// only one thread waiting on this locker.
		pMustWait = false;
		notify();
	}

	String getKindOfThread() {
		return hasThread() ? CStringFacilities.getClasseName(pThread.getClass()) : LABEL_NOTHREAD;
	}

	/*
	 * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
	 */
	public int getLengthOfDescr() {
		return 64;
	}

	protected boolean hasThread() {
		if (pThread != null) {
			return true;
		}
		return false;
	}

	/**
	 * To "Stop definitively" the Thread, i.e. for system purpose, to kill thread after/during wait-action.
	 */
	public void killThreadAfterWait() {
		if (pTracer != null && pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_KILLAFTERWAIT);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		try {
			// breakWaitingReply clears pMustWait and wakes a waiter. join then blocks
			// with no timeout until that thread ends.
			if (hasThread() && pThread.isAlive()) {
				breakWaitingReply();
				pThread.join();
			}
		} catch (InterruptedException e) {
			// An interrupt of the caller ends the join early and is only traced here.
			if (pTracer != null && pTracer.isTraceCallsOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_KILLAFTERWAIT);
				wTB.appendDescr(LIB_THREADKILLED, new String[] {e.getMessage()});
				pTracer.trace(this, 1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
	}

	/**
	 * @return the current "must wait" state
	 */
	public synchronized boolean canContinue() {
		// Returns true while waiting is still required, and false once it was broken or stopped.
		return pMustWait;
	}

	/**
	 * Sets the "must wait" state before waiting.
	 */
	public synchronized void prepareWaiting() {
		if (pTracer != null && pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_PREPAREWAITING);
			wTB.appendDescr(LABEL_MUSTWAIT, true);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		pMustWait = true;
	}

	/**
	 * Waits at most aTimeOutReply milliseconds when the "must wait" state is set.
	 */
	public synchronized void startWaiting(long aTimeOutReply) throws InterruptedException {
		if (pTracer != null && pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_STARTWAITING);
			wTB.appendDescr(LABEL_MUSTWAIT, pMustWait);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// wait returns on notify, on timeout or spuriously, without re-checking, so callers check
		// canContinue(). A timeout of 0 waits until notified; a negative one throws
		// IllegalArgumentException.
		if (pMustWait) {
			this.wait(aTimeOutReply);
		}
	}

	private boolean isThreadWaiting() {
		// Any WAITING or TIMED_WAITING state counts, including join, sleep or another monitor, not
		// only a wait on this locker.
		if (hasThread() && (pThread.getState() == Thread.State.TIMED_WAITING || pThread.getState() == Thread.State.WAITING)) {
			return true;
		}
		return false;
	}

	private String getThreadState() {
		return hasThread() ? pThread.getState().name() : LABEL_NO_THREAD;
	}

	/**
	 * Stop Waiting: the "normal way" to exit waiting state defined by the "startWaiting" method.
	 */
	public synchronized void stopWaiting() {
		boolean wThreadWaiting = isThreadWaiting();
		if (pTracer != null && pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_STOPWAITING);
			wTB.appendDescr(LABEL_MUSTWAIT, pMustWait);
			wTB.appendDescr(LABEL_THREADWAITING, wThreadWaiting, getThreadState());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Without a tied thread this always clears. It never notifies, so a thread already in
		// startWaiting stays there until timeout or breakWaitingReply.
		if (!wThreadWaiting) {
			pMustWait = false;
		}
	}

	/**
	 * After this programing command, the Locker will use this extra thread.
	 * @param aThread
	 *          This thread is supposed to do his job while the creator thread wait them for it.
	 */
	public void switchThread(Thread aThread) {
		// Later state checks and killThreadAfterWait use the new thread. Null makes the locker
		// thread-less.
		pThread = aThread;
	}

	/*
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
