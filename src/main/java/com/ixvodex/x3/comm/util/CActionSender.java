package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolThreadLock;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;
import com.ixvodex.x3.comm.util.pool.CPoolStack;

/**
 * Pooled thread which writes the segment of an action to its comm client.
 *
 */
@JmxGenerate
public class CActionSender extends CPoolThreadLock {

	static final String LIB_AFTER_WA = " after wake up";
	static final String LIB_BEGIN_WA = " begin wait";
	static final String LIB_CREATETIME = "CreatedTime";
	static final String LIB_DU = "Duration";
	static final String LIB_EWP = "NbEmptyWhenPop";
	static final String LIB_IDX = "Idx";
	static final String LIB_INT = "Interrupted";
	static final String LIB_METHOD_ES = "execSend";
	static final String LIB_METHOD_SA = "sendAction";
	static final String LIB_METHOD_WA = "waitNextAction";
	static final String LIB_WU = "WakeUp";

	private static final String THREAD_NAME_PREFIXE = "X3_CActionSender";

	private CActionToSend pActionToSend;
	/**
	 * Taken when the object is built. It is shown in descriptions as HH:MM:SS.mmm using ':'
	 * separators.
	 */
	private final long pCreationTime = System.currentTimeMillis();
	private int pNbAction = 0;
	private final int pNbEmptyWhenPop;

	/**
	 * Constructor
	 * 
	 * @param aFather the sender pool
	 * @param aIdx the action sender id
	 * @param aActionSenderStatck the stack
	 * @param aNbEmptyWhenPop the number of empty hen pop
	 * @throws CException
	 */
	CActionSender(CPoolObjectBase aFather, int aIdx, CPoolStack aActionSenderStatck, int aNbEmptyWhenPop) throws CException {
		super(aFather, Integer.toString(aIdx), aActionSenderStatck);
		// Assigned before the thread starts, so the running thread never sees an unset count.
		pNbEmptyWhenPop = aNbEmptyWhenPop;
		// Start thread !
		startPoolThread();
	}

	/**
	 * Add description and state in string buffer
	 * 
	 * @param aSB - string buffer
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_IDX, getId());
		CStringFacilities.addInStringDescr(aSB, LIB_CREATETIME, CStringFacilities.time2StringSepHHMMSSmmm(pCreationTime, ':'));
		CStringFacilities.addInStringDescr(aSB, LIB_EWP, pNbEmptyWhenPop);

		return aSB;
	}

	/**
	 * Build thread name
	 * 
	 * @return thread name
	 */
	@Override
	protected String buildThreadName() {
		StringBuilder wSB = new StringBuilder();
		wSB.append(THREAD_NAME_PREFIXE);
		wSB.append('_');
		wSB.append(getId());
		wSB.append('_');
		// The nanoTime suffix keeps the names distinct when a sender with the same index is
		// created again.
		wSB.append(System.nanoTime());
		return wSB.toString();
	}

	/**
	 * Dispose ressources
	 */
	@Override
	protected void dispose() {
		// Only drops the reference. Unlike razActionToSend, it does not call releaseRefs on the
		// action.
		setActionToSend(null);
	}

	/**
	 * Service to execute
	 */
	@Override
	public void doExecute() {
		execSend();
	}

	/**
	 * terminate and wait end of thread.
	 */
	void end() {
		// The continue flag is cleared before the wake-up, then join waits for the thread to end.
		setContinue(false);
		notify();
		join();
	}

	/**
	 * Writes the segment of the current action, then resets the action.
	 */
	private void execSend() {

		try {
			// Counts every attempt, including those whose write fails.
			pNbAction++;
			// Adds a 2 ms pause before every write. An interruption during it is ignored.
			sleep(2);  
			if (isTraceDebugOn()) {
				CTraceBuffer wTB = getTracer().popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_ES);
				wTB.appendDescr(LIB_IDX, getId());
				getSegmentToSend().addDescrFullInTB(wTB, getTracer().getLevel());
				getTracer().trace(this, 9, wTB);
				getTracer().pushTraceBuffer(wTB);
			}
			getCommClient().writeSegment(getSegmentToSend(), false);

		} catch (Exception e) {
			// Failures are not thrown from the thread. They are stored on the request, and its
			// waiter is released.
			memoExceptionAndBreak(e);
		}

		// Runs after both success and failure, so the sender is free for its next action. It
		// assumes an action is set.
		razActionToSend();
	}

	/**
	 * Gets the action to send
	 * 
	 * @return a CActionToSend
	 */
	CActionToSend getActionToSend() {
		return pActionToSend;
	}

	/**
	 * Gets the comm client
	 * 
	 * @return a ICommClient
	 */
	ICommClient getCommClient() {
		// These accessors return null when no action is set.
		return hasExecution() ? getActionToSend().getCommClient() : null;
	}

	/**
	 * Gets the comm request
	 * 
	 * @return a CCommRequestSeg
	 */
	CCommRequestSeg getCommRequest() {
		return hasExecution() ? getActionToSend().getCommRequest() : null;
	}

	@Override
	public int getLengthOfDescr() {
		// Initial capacity of the builder used by toStringDescr.
		return 128;
	}

	/**
	 * Gets number of action
	 * 
	 * @return number of action
	 */
	@JmxGenerate
	public int getNbAction() {
		return pNbAction;
	}

	/**
	 * Gets the segment to send
	 * 
	 * @return a CSegment
	 */
	CSegment getSegmentToSend() {
		return hasExecution() ? getActionToSend().getSegmentToSend() : null;
	}

	/**
	 * Has execution ?
	 */
	@Override
	public boolean hasExecution() {
		if (getActionToSend() != null)
			return true;
		return false;
	}

	/**
	 * Is trace debug enabled
	 * 
	 * @return boolean
	 */
	boolean isTraceDebugOn() {
		return hasExecution() ? getActionToSend().isTraceDebugOn() : false;
	}

	/**
	 * memorizes an exception
	 * 
	 * @param e exception to memorize
	 */
	private void memoExceptionAndBreak(Exception e) {
		// Other exceptions are wrapped with code 4. If storing the exception fails, for example
		// when no request is present, both exceptions are printed to standard output and nothing
		// is rethrown.
		CCommException wE = null;
		try {
			if (e instanceof CCommException)
				wE = (CCommException) e;
			else
				wE = new CCommException(4, e);
			CCommRequestSeg wCommRequestSeg = getCommRequest();
			wCommRequestSeg.setMemorizedException(wE);
			wCommRequestSeg.breakWaiting(false);
		} catch (Throwable e2) {
			if (wE != null)
				System.out.println(CException.eInString(wE));
			System.out.println(CException.eInString(e2));

		}
	}

	/**
	 * Resets action to send
	 */
	private void razActionToSend() {
		CActionToSend wCActionToSend = getActionToSend();
		// Cleared before releaseRefs, so hasExecution is already false while the action's
		// references are released.
		setActionToSend(null);
		wCActionToSend.releaseRefs();
	}

	/**
	 * Sends action.
	 * 
	 * @param aActionToSend action to send.
	 * @throws CCommException Communication management exception.
	 */
	public void sendAction(CActionToSend aActionToSend) throws CCommException {
		// The action is set before the wake-up, so the woken thread finds it.
		setActionToSend(aActionToSend);
		braekWaiting();
		if (isTraceDebugOn()) {
			CTraceBuffer wTB = getTracer().popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SA);
			wTB.append(LIB_AFTER_WA);
			getTracer().trace(this, 9, wTB);
			getTracer().pushTraceBuffer(wTB);
		}
	}

	/**
	 * Sets the action to send
	 * 
	 * @param aActionToSend a CActionToSend
	 */
	private void setActionToSend(CActionToSend aActionToSend) {
		pActionToSend = aActionToSend;
	}

	/**
	 * Sleep during "aSleepDuration" milliseconds
	 * 
	 * @param aSleepDuration - sleep duration for wainting
	 */
	private void sleep(long aSleepDuration) {
		try {

			Thread.sleep(aSleepDuration);
		} catch (Exception e) {
			// interruption is ignored
		}
	}
	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * Waits for next EXECUTION
	 */
	@Override
	protected void waitNextExecution() {
		super.waitNextExecution();
		if (isTraceDebugOn()) {
			CTraceBuffer wTB = getTracer().popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_WA);
			wTB.appendDescr(LIB_IDX, getId());
			wTB.appendDescr(LIB_WU, wWakeUped);
			wTB.appendDescr(LIB_INT, wIntrerupted);
			// Milliseconds elapsed since wStartWait.
			wTB.appendDescr(LIB_DU, System.currentTimeMillis() - wStartWait);
			getTracer().trace(this, 9, wTB);
			getTracer().pushTraceBuffer(wTB);
		}
	}
}
