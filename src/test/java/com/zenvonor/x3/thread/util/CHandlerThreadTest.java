/*
 * Sends requests one at a time to a CHandlerThread and checks the results it keeps: the sum from
 * add, the exception thrown by fail, and nothing for the unknown method "none". run waits until
 * the worker thread is WAITING, then adds the request while holding the tracker's monitor and
 * waits on it for up to 10 s. The worker is therefore expected to notify the tracker when a
 * request is done.
 */
package com.zenvonor.x3.thread.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CHandlerThreadTest {

	public static class CHandler {
		@HandlerThread(name = "add")
		public Integer add(Integer aA, Integer aB) {
			return aA + aB;
		}

		@HandlerThread(name = "fail")
		public Integer fail(Integer aA) {
			throw new IllegalStateException("bad " + aA);
		}
	}

	private static IHandlerThreadRequest request(String aMethod, Object... aParams) {
		return new IHandlerThreadRequest() {
			public Object getHandlerObject() {
				return new CHandler();
			}

			public String getMethod() {
				return aMethod;
			}

			public Object[] getParameter() {
				return aParams;
			}
		};
	}

	private static void run(CHandlerThread aThread, ITracker aTracker, IHandlerThreadRequest aRequest) throws Exception {
		// Polls so that each request is added only once the worker is idle again.
		while (aThread.pThread.getState() != Thread.State.WAITING) {
			Thread.sleep(1);
		}
		// The monitor is taken before addRequest, so a notify sent as soon as the request ends
		// cannot come before wait starts.
		synchronized (aTracker) {
			aThread.addRequest(aRequest);
			aTracker.wait(10000);
		}
	}

	@Test
	public void testQueuedRequests() throws Exception {
		CHandlerThread wThread = new CHandlerThread(true);
		ITracker wTracker = new ITracker() {
		};
		wThread.setTracker(wTracker);
		run(wThread, wTracker, request("add", 2, 3));
		run(wThread, wTracker, request("none", 1));
		run(wThread, wTracker, request("fail", 7));
		assertEquals(5, wThread.getResult().get(0));
		// The unknown method "none" adds no result, so there are only two entries.
		assertEquals(2, wThread.getResult().size());
		assertEquals("bad 7", ((Throwable) wThread.getResult().get(1)).getMessage());
		assertFalse(wThread.hasRequest());
	}
}
