/*
 * Runs one request–reply exchange for a comm client. The constructor hands the action arguments to
 * the subclass. execRequest queues the action to a sender thread and blocks on a CLockerBase until
 * breakWaiting or the time limit ends the wait. The reply object is fixed at construction and
 * returned on success. A failure reported through breakWaiting(false) comes back as a
 * CCommException wrapping whatever setMemorizedException stored. Subclasses supply
 * listenSendingArgs, called once from the constructor, and listenSegment for incoming segments.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.testers.util.CLockerBase;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A request of a comm client: its action segment, written by a sender thread of CActionSenderPool,
 * the segments received in reply, and the wait for the end of the reply.
 */
public abstract class CCommRequestSeg {

	private static final String LIB_ACTION = "Action";

	protected ITracer pTracer;
	protected ICommClient pCommClient;
	protected CSegment pSegmentToSend = null;
	protected List<CSegment> pReceivedSegments = new ArrayList<CSegment>();

	private final CCommReply pReply;
	private final CLockerBase pLocker;
	private CCommException pMemorizedException = null;
	/**
	 * Volatile so the value written by breakWaiting on another thread is seen by execRequest once
	 * it wakes.
	 */
	private volatile boolean pReplyOk = false;

	/**
	 * @param aParams the arguments of the action, handed to listenSendingArgs with the order id of
	 *          aReply
	 */
	public CCommRequestSeg(ICommClient aCommClient, CCommReply aReply, ArrayList<Object> aParams) throws CCommException {
		pCommClient = aCommClient;
		pTracer = aCommClient.getTracer();
		pReply = aReply;
		pLocker = new CLockerBase(pTracer);
		// Runs last in the constructor, after the reply and the locker are set, so the subclass
		// override can already use them.
		listenSendingArgs(aReply.getOrderId(), aCommClient, aParams);
	}

	public StringBuilder addDescrMiniInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_ACTION, getActionIdInString());
		return aSB;
	}

	/**
	 * Ends the wait of execRequest: aOk is false when the request failed (its exception is then
	 * memorized).
	 */
	public void breakWaiting(boolean aOk) {
		// Stored before the wait is broken, so execRequest reads the outcome of this call when it
		// resumes.
		pReplyOk = aOk;
		pLocker.breakWaiting();
	}

	protected CCommException buildRequestException() {
		return new CCommException(11, getMemorizedException(), "Exception memorized in the request of the action ["
				+ getActionIdInString() + "].");
	}

	/**
	 * Sends aSegmentToSend through a sender thread, then waits at most aTimeOut ms for the end of
	 * the reply (breakWaiting).
	 */
	public CCommReply execRequest(CSegment aSegmentToSend, long aTimeOut) throws CCommException {
		pSegmentToSend = aSegmentToSend;
		pCommClient.setCurrentRequest(this);
		// The wait is prepared before the action is queued, so it is in place before the sender
		// thread starts the exchange.
		pLocker.prepareWaiting();
		CActionSenderPool.getSender().sendAction(new CActionToSend(pCommClient, this, aSegmentToSend));
		long wEnd = System.currentTimeMillis() + aTimeOut;
		try {
			// wLeft is recomputed from a fixed deadline after each wake-up. With aTimeOut 5000 and
			// a wake-up at 2000 ms while still waiting, the next wait is about 3000 ms. With
			// aTimeOut 0 or less the body never runs.
			for (long wLeft = aTimeOut; pLocker.isWaiting() && wLeft > 0; wLeft = wEnd - System.currentTimeMillis()) {
				pLocker.startWaiting(wLeft);
			}
		} catch (InterruptedException e) {
			throw new CCommException(3, e);
		}
		// Still waiting after the deadline gives error code 1. Otherwise a false outcome gives the
		// memorized exception wrapped with code 11.
		if (pLocker.isWaiting()) {
			throw new CCommException(1, "No reply to the action [" + getActionIdInString() + "] after [" + aTimeOut + "] ms.");
		}
		if (!pReplyOk) {
			throw buildRequestException();
		}
		return pReply;
	}

	/**
	 * @return the id of the action to send, -1 when there is none
	 */
	public int getActionId() {
		// The cast runs only after hasSegmentActionToSend confirmed an action segment. Before
		// execRequest sets a segment, or for a non-action segment, the result is -1.
		return hasSegmentActionToSend() ? ((CSegmentAction) pSegmentToSend).getId() : -1;
	}

	public String getActionIdInString() {
		return String.valueOf(getActionId());
	}

	/**
	 * @return the comm client of this request
	 */
	public Object getExtremite() {
		return pCommClient;
	}

	protected Throwable getMemorizedException() {
		return pMemorizedException;
	}

	public CCommReply getReply() {
		return pReply;
	}

	public boolean hasSegmentActionToSend() {
		return pSegmentToSend != null && pSegmentToSend.isSegmentAction();
	}

	/**
	 * Receives a segment of the reply.
	 */
	public abstract boolean listenSegment(CSegment aSegment) throws CCommException;

	public abstract void listenSendingArgs(int aRequestId, ICommClient aCommClient, ArrayList<Object> aParams)
			throws CCommException;

	public void setMemorizedException(CCommException aException) {
		pMemorizedException = aException;
	}
}
