/*
 * Base for pool objects that own one daemon thread, created in the constructor and started later
 * by the subclass. The subclass's run calls super.run to reset its timers, loops while
 * canContinue, and sleeps with sleepTempo between checks. killPoolThread clears the flag,
 * interrupts any sleep or wait, and joins the thread for a bounded time.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

/**
 * Base of the pool objects that run in their own daemon thread (created here, started by the
 * subclass).
 */
public abstract class CPoolThread extends CPoolObjectBase implements Runnable {

	protected Thread pThread;
	protected long pSleepDuration = 200L;
	private long pLastTraceRunning = 0;
	private long pRunStartTime = 0;
	/**
	 * Volatile because setContinue and killPoolThread are called from other threads while this
	 * thread's loop reads the flag.
	 */
	private volatile boolean pContinue = true;

	protected CPoolThread(CPoolObjectBase aFather) {
		super(aFather);
		// buildThreadName runs during construction, so an override must not rely on subclass
		// fields, which are not yet set.
		initThread();
	}

	protected CPoolThread(CPoolObjectBase aFather, String aId) {
		super(aFather, aId);
		initThread();
	}

	public boolean canContinue() {
		return pContinue;
	}

	protected String buildThreadName() {
		return getClass().getSimpleName() + '_' + getId();
	}

	private void initThread() {
		pThread = new Thread(this, buildThreadName());
		pThread.setDaemon(true);
	}

	/**
	 * Start of the thread: resets the duration of the object.
	 */
	@Override
	public void run() {
		pTraceTimer.start();
		pRunStartTime = System.currentTimeMillis();
	}

	public void setContinue(boolean aContinue) {
		pContinue = aContinue;
	}

	/**
	 * @return the time since the start of the thread, as "days hh:mm:ss.mmm"
	 */
	protected String getRunningDurationJJHHMMSSmmm() {
		long wMs = System.currentTimeMillis() - pRunStartTime;
		// For example, 90,061,001 ms is shown as 01 01:01:01.001; the hours wrap at 24 because
		// full days are shown apart.
		return String.format("%02d %02d:%02d:%02d.%03d", wMs / 86400000, (wMs / 3600000) % 24, (wMs / 60000) % 60, (wMs / 1000) % 60,
				wMs % 1000);
	}

	public boolean isAlive() {
		return pThread.isAlive();
	}

	/**
	 * Ends the loop of the thread, wakes it, and waits at most aWaitMax ms for its end.
	 */
	protected void killPoolThread(long aWaitMax) {
		setContinue(false);
		pThread.interrupt();
		try {
			pThread.join(aWaitMax);
		} catch (InterruptedException e) {
			// The caller's interrupted status is restored so its own code can still see it.
			Thread.currentThread().interrupt();
		}
	}

	protected void sleepTempo() {
		sleepTempo(pSleepDuration);
	}

	/**
	 * Sleeps aDuration ms; an interruption ends the sleep.
	 */
	protected void sleepTempo(long aDuration) {
		try {
			Thread.sleep(aDuration);
		} catch (InterruptedException e) {
			// the loop of the thread checks canContinue()
		}
	}

	protected void traceEndRunning() {
		if (pTracer.traceLevelFilter(9)) {
			pTracer.trace(this, 9, "end of running after " + getRunningDurationJJHHMMSSmmm());
		}
	}

	/**
	 * Traces aDescr at level 10, at most once per aPeriod ms.
	 */
	protected void traceRunning(long aPeriod, String aDescr) {
		long wNow = System.currentTimeMillis();
		// Passing the period test alone does not move pLastTraceRunning; the time is kept only
		// when the trace is actually written.
		if (wNow - pLastTraceRunning >= aPeriod && pTracer.traceLevelFilter(10)) {
			pLastTraceRunning = wNow;
			pTracer.trace(this, 10, "running since " + getRunningDurationJJHHMMSSmmm() + ' ' + aDescr);
		}
	}
}
