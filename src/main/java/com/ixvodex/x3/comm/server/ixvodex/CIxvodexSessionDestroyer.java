/*
 * A thread that destroys one session through its service, then waits for the connection thread to
 * end. startDestroy starts it at one below normal priority. run records the start time, calls
 * destroySession, and polls isAlive every 2 ms, giving up with a CCommException once more than
 * 5000 ms have passed. Exceptions inside run are traced and not passed on, and the elapsed death
 * duration is traced at level 9 at the end.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.server.CService;
import com.ixvodex.x3.comm.server.CX3ConnServer;
import com.ixvodex.x3.comm.util.CCommException;

public class CIxvodexSessionDestroyer extends Thread {
	private ITracer pTracer;
	private String pSessionId;
	private CX3ConnServer pConnServerToDie;
	private CService pService;

	final static String LIB_DEATH_DURATION = "IxvodexConnServer death duration"; //$NON-NLS-1$
	final static String LIB_METHOD_STARTDESTROY = "startDestroy"; //$NON-NLS-1$
	final static String LIB_LAUNCH_SATRTED = " Thread of " + CIxvodexSessionDestroyer.class.getSimpleName() //$NON-NLS-1$
			+ " is started."; //$NON-NLS-1$
	final static String LIB_METHOD_RUN = "run"; //$NON-NLS-1$

	CIxvodexSessionDestroyer(ITracer aTracer, CX3ConnServer aConnServerToDie, CService aService, String aSessionId) {
		pTracer = aTracer;
		pConnServerToDie = aConnServerToDie;
		pService = aService;
		pSessionId = aSessionId;
	}

	/**
	 * Zero until startDeathWaiting runs; run sets it first, so both duration checks measure from
	 * the start of run.
	 */
	private long pStartDeathTime = 0;

	/**
	 * Only a wait strictly longer than 5000 ms counts as too long; exactly 5000 does not.
	 */
	private boolean isDeathTooLong() {
		final long DEATH_MAXTIME = 5000; // ms
		if (System.currentTimeMillis() - pStartDeathTime > DEATH_MAXTIME) {
			return true;
		}
		return false;
	}

	long getDeathDuration() {
		return System.currentTimeMillis() - pStartDeathTime;
	}

	void startDeathWaiting() {
		pStartDeathTime = System.currentTimeMillis();
	}

	@Override
	public void run() {
		startDeathWaiting();
		try {
			// Destroy the session in the Server of sessions.
			pService.destroySession(pSessionId);

			// Wait the end of the Thread
			while (pConnServerToDie.isAlive()) {
				// Static Thread.sleep, so it pauses this destroyer thread for 2 ms between checks.
				sleep(2);
				if (isDeathTooLong()) {
					String wMess = String.format("IxvodexConnServer death too long ( %s millisecs).", //$NON-NLS-1$
							String.valueOf(getDeathDuration()));
					throw new CCommException(1, wMess);
				}

			}
		} catch (Exception e) {
			// The timeout exception, a failed destroySession and an interrupted sleep all end up
			// traced here.
			pTracer.trace(this, LIB_METHOD_RUN, e);
		}
		// trace
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_RUN);
			wTB.appendDescr(LIB_DEATH_DURATION, getDeathDuration());
			pService.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

	}

	/**
	 * A Thread can be started only once, so a second call makes start throw; that is rethrown as
	 * CCommException 61 with the service kind's name.
	 */
	void startDestroy() throws Exception {
		try {
			setPriority(Thread.NORM_PRIORITY - 1);
			this.start();
			if (pTracer.traceLevelFilter(10)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_STARTDESTROY);
				wTB.append(LIB_LAUNCH_SATRTED);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

		} catch (Exception e) {
			pTracer.trace(this, e);
			String wMess = String.format("Unable to destroy a session in the service [%s]. ", getServiceName()); //$NON-NLS-1$
			throw new CCommException(61, e, wMess);
		}
	}

	private String getServiceName() {
		return pService.getServiceKind().name();
	}

}
