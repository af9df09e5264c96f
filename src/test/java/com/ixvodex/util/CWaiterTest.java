/*
 * Checks CWaiter, which blocks the calling thread in waitReply until another thread breaks the
 * wait, the time limit passes or the thread is interrupted. newWaiter sets the limit and calls
 * prepareWaiting before any wait; later runs an action on a new thread after 100 ms, while the
 * main thread is usually already waiting. Each outcome is told apart by the why code of the thrown
 * exception.
 */
package com.ixvodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.reply.CReply;

import org.junit.Test;

public class CWaiterTest
{
  private static void later(Runnable aAction)
  {
    new Thread(() -> {
      try { Thread.sleep(100); } catch (InterruptedException e) { }
      aAction.run();
    }).start();
  }

  /**
   * Expects waitReply to throw a CFacilitiesException and returns its why code.
   */
  private static int whyOf(CWaiter aWaiter)
  {
    try {
      aWaiter.waitReply();
      fail("no exception");
    } catch (CException e) {
      assertTrue(e instanceof CFacilitiesException);
      return e.getWhy();
    }
    return 0;
  }

  private static CWaiter newWaiter(long aTimeWaitMax)
  {
    // The waiter is bound to the current thread, the one that calls waitReply and may be
    // interrupted.
    CWaiter wWaiter = new CWaiter(CTracerNull.getInstance(), Thread.currentThread(), null);
    wWaiter.setTimeWaitMax(aTimeWaitMax);
    wWaiter.prepareWaiting();
    return wWaiter;
  }

  @Test
  public void replyFromAnotherThreadEndsTheWait() throws Exception
  {
    CWaiter wWaiter = newWaiter(5000);
    later(() -> wWaiter.breakWaitingReply(true));
    long wStart = System.currentTimeMillis();
    wWaiter.waitReply();
    // Breaking with true ends the wait well before the 5000 ms limit and gives an ok reply.
    assertTrue(System.currentTimeMillis() - wStart < 4000);
    assertTrue(wWaiter.getReply().isOk());
  }

  @Test
  public void timeoutInterruptionAndMemorizedException()
  {
    // 401 after the 100 ms limit, 402 on interruption, 404 when an exception was memorized before
    // the break.
    assertEquals(401, whyOf(newWaiter(100)));

    Thread wMain = Thread.currentThread();
    CWaiter wInterrupted = newWaiter(5000);
    later(() -> wMain.interrupt());
    assertEquals(402, whyOf(wInterrupted));

    CWaiter wFailed = newWaiter(5000);
    Exception wCause = new Exception("remote failure");
    later(() -> {
      // The exception is stored before the break that ends the wait, and it comes back as the
      // cause of the thrown CException.
      wFailed.setMemorizedException(wCause);
      wFailed.breakWaitingReply(new CReply(0));
    });
    try {
      wFailed.waitReply();
      fail("no exception");
    } catch (CException e) {
      assertEquals(404, e.getWhy());
      assertSame(wCause, e.getCause());
    }
  }
}
