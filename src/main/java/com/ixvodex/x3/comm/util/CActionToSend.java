/*
 * Holds the client, request and segment of one pending send, plus whether debug tracing was on
 * when it was created; releaseRefs drops the three references.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.x3.comm.protocol.CSegment;

/**
 * A segment that a sender thread writes to its comm client for a request.
 */
public class CActionToSend {

	private ICommClient pCommClient;
	private CCommRequestSeg pCommRequest;
	private CSegment pSegmentToSend;
	private final boolean pTraceDebugOn;

	public CActionToSend(ICommClient aCommClient, CCommRequestSeg aCommRequest, CSegment aSegmentToSend) {
		pCommClient = aCommClient;
		pCommRequest = aCommRequest;
		pSegmentToSend = aSegmentToSend;
		// Read once here, so a later change of the tracer's level does not affect this send.
		pTraceDebugOn = aCommClient.getTracer().isTraceDebugOn();
	}

	ICommClient getCommClient() {
		return pCommClient;
	}

	CCommRequestSeg getCommRequest() {
		return pCommRequest;
	}

	CSegment getSegmentToSend() {
		return pSegmentToSend;
	}

	boolean isTraceDebugOn() {
		return pTraceDebugOn;
	}

	void releaseRefs() {
		// The getters return null after this; the trace flag is kept.
		pCommClient = null;
		pCommRequest = null;
		pSegmentToSend = null;
	}
}
