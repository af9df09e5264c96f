/*
 * Runs a CSequence subclass to check both ways a sequence stops. For order ASK the subclass sets
 * ORDER_END as the next order and breaks the reply wait from a new thread, so runSequence returns
 * the reply it was given. Order 2 does nothing, so the run ends with a CCommException of reason 1.
 */
package com.ixvodex.x3.comm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.ixvodex.tracecli.CTracerNull;

import org.junit.Test;

public class CSequenceTest {

	private static final int ORDER_ASK = 1;

	/** Order ASK gets its reply from another thread, then the sequence ends; other orders get none. */
	private static class CAskSequence extends CSequence {

		CAskSequence() {
			super(CTracerNull.getInstance(), null, 2000, 300);
		}

		@Override
		protected void doCurrentOrder() throws CCommException {
			if (isCurrentOrder(ORDER_ASK)) {
				setNextOrderToSend(ORDER_END);
				new Thread(this::breakWaitingReply).start();
			} else if (!isCurrentOrder(2)) {
				// Orders other than ASK and 2 keep the base behaviour.
				super.doCurrentOrder();
			}
		}
	}

	@Test
	public void sequenceRunsToItsEndOrToItsTimeout() throws Exception {
		CCommReply wReply = new CCommReply(1, 1);
		assertSame(wReply, new CAskSequence().runSequence(ORDER_ASK, wReply));
		assertEquals(1, assertThrows(CCommException.class, () -> new CAskSequence().runSequence(2, wReply)).getWhy());
	}
}
