/*
 * Checks how CPoolRequestTryController decides whether to retry after each failed request. Each
 * call to fail builds a CPoolRequestTry and shows it to the controller through updateState. It
 * then appends the try to the CPoolRequestTries history the controller was built with, and finally
 * asks isRetry. Retry counts come per cause from the socket.err.retry map, bounded by
 * socket.maxretry and by setMaxPoolEntry.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.reply.CReply;
import com.ixvodex.x3.comm.util.CCommException;

import java.net.SocketException;

import org.junit.Test;

/**
 * The retries of a failed request: per cause, within socket.maxretry and the most entries.
 */
public class CPoolRequestTryControllerTest {

	private final CPoolRequestTries pTries = new CPoolRequestTries();
	private CPoolRequestTryController pController;

	/**
	 * A null cause stands for a successful reply.
	 */
	private boolean fail(Throwable aCause) {
		CPoolRequestTry wTry = new CPoolRequestTry();
		wTry.setReply(aCause != null ? new CReply(aCause) : new CReply(CReply.STATUS_OK));
		pController.updateState(wTry);
		pTries.addTry(wTry);
		return pController.isRetry();
	}

	private void newController(String aMaxRetry) {
		CConfigBase wConfig = new CConfigBase();
		wConfig.setParam("socket.maxretry", aMaxRetry);
		wConfig.setParam("socket.err.default.maxretry", 2);
		// SocketException takes the default count, 2 from socket.err.default.maxretry, and why
		// code 8 gets 1.
		wConfig.setParam("socket.err.retry", "{\"SocketException\":\"default\",\"8\":1}");
		pController = new CPoolRequestTryController(CTracerNull.getInstance(), wConfig, pTries);
	}

	@Test
	public void aCauseIsRetriedItsNumberOfTimes() {
		newController("8");
		CCommException wLost = new CCommException(4, new SocketException("reset"));
		// Counts are kept per cause across interleaved failures: the SocketException passes twice
		// and stops on its third failure, while code 8 passes once and stops on its second.
		assertTrue(fail(wLost));
		assertTrue(fail(new CCommException(8, "timeout")));
		assertFalse(fail(new CCommException(8, "timeout")));
		assertTrue(fail(wLost));
		assertFalse(fail(wLost));
		assertEquals("SocketException", pTries.getLastTry().getWhy());
		assertEquals(5, pTries.getLastTry().getNumber());
	}

	@Test
	public void otherCausesSuccessAndLimitsStopTheRetries() {
		newController("1");
		// Code 18 has no entry in the map, so it gets no retry, and a success never retries; a
		// pool limit of 0 stops even a mapped SocketException.
		assertFalse(fail(new CCommException(18, "business error")));
		assertFalse(fail(null));
		pController.setMaxPoolEntry(0);
		assertFalse(fail(new SocketException("reset")));
	}
}
