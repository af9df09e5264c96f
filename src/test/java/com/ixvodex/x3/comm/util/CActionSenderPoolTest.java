/*
 * Checks that an action request's segment is written by a pooled sender thread, and that a failed
 * write makes the next request throw. A dynamic proxy plays the ICommClient: it logs the name of
 * each writing thread, ends the pending request's wait on the first write and throws on every
 * later write. exec builds a fresh request on a new reply, sends a 150067 action with a 5000
 * timeout and expects the same reply object back.
 */
package com.ixvodex.x3.comm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentActionFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CActionSenderPoolTest {

	private final List<String> pWriters = new ArrayList<String>();
	/**
	 * Set by exec before the request runs, so the proxy breaks the wait of the current request
	 * only.
	 */
	private CCommRequestSeg pRequest;

	/** A client whose first write ends the reply, and whose next writes fail. */
	private final ICommClient pClient = (ICommClient) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { ICommClient.class }, (aProxy, aMethod, aArgs) -> {
				if (aMethod.getName().equals("getTracer"))
					return CTracerNull.getInstance();
				if (aMethod.getName().equals("writeSegment")) {
					pWriters.add(Thread.currentThread().getName());
					if (pWriters.size() > 1)
						throw new IllegalStateException("broken");
					// Releases execRequest before its timeout; the second write throws before
					// reaching here, so that run gets no break.
					pRequest.breakWaiting(true);
				}
				return null;
			});

	private CCommReply exec() throws Exception {
		CCommReply wReply = new CCommReply(1075, 1);
		pRequest = new CCommRequestSeg(pClient, wReply, null) {
			public boolean listenSegment(CSegment aSegment) {
				return false;
			}

			public void listenSendingArgs(int aRequestId, ICommClient aCommClient, ArrayList<Object> aParams) {
			}
		};
		assertSame(wReply, pRequest.execRequest(CSegmentActionFactory.buildSegmentAction(CTracerNull.getInstance(),
				true, 150067, 1075, new ArrayList<Object>()), 5000));
		return wReply;
	}

	@Test
	public void aSenderThreadWritesTheActionOrMemorizesItsFailure() throws Exception {
		exec();
		// The write ran on a sender thread, not on the test thread.
		assertTrue(pWriters.get(0).startsWith("X3_CActionSender_"));
		CCommException wE = assertThrows(CCommException.class, this::exec);
		assertEquals(11, wE.getWhy());
		assertEquals(4, ((CCommException) wE.getCause()).getWhy());
	}
}
