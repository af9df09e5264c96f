package com.ixvodex.x3.comm.client.ixvodex.pool;

/**
 * Base of the pool objects that run in their own daemon thread (created here, started by the
 * subclass).
 */
public abstract class CPoolThread extends CPoolObjectBase implements Runnable {

	protected Thread pThread;
	private volatile boolean pContinue = true;

	protected CPoolThread(CPoolObjectBase aFather) {
		super(aFather);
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
	}

	public void setContinue(boolean aContinue) {
		pContinue = aContinue;
	}
}
