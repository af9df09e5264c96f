/*
 * Blocks the caller until a pool entries group reaches one of the wanted states or becomes
 * unavailable. It checks every pSleepTime ms and fails with a localized CException once
 * pTimeWaitMax ms have passed, and it keeps the elapsed time of a successful wait for getDuration.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;

class CStateWaiter {

  /*-----------------------------------------------------------*/
  private static int[] buildStateArray(int aWantedState) {
    // Wraps a single state in a one-element array so both constructors share the same check.
    int[] wStates = new int[1];
    wStates[0] = aWantedState;
    //
    return wStates;
  }

  /*-----------------------------------------------------------*/
  private long pDuration  = -1L;
  /*-----------------------------------------------------------*/
  private final CPoolEntries pPoolEntries;
  private final ITracer pTracer;
  private final int[] pWantedStates;
  /*-----------------------------------------------------------*/
  long pSleepTime = 100L;
  /**
   * Maximum wait in ms; the timeout message also shows it in whole seconds.
   */
  long pTimeWaitMax;
  

  /*-----------------------------------------------------------*/
  CStateWaiter(CPoolEntries aPoolEntries, int aWantedState, long aTimeWaitMax) {
    this(aPoolEntries, buildStateArray(aWantedState), aTimeWaitMax);
  }

  /*-----------------------------------------------------------*/
  CStateWaiter(CPoolEntries aPoolEntries, int[] aWantedStates, long aTimeWaitMax) {
    pPoolEntries = aPoolEntries;
    pTracer = pPoolEntries.getTracer();
    pWantedStates = aWantedStates;
    pTimeWaitMax = aTimeWaitMax;
  }

  /*-----------------------------------------------------------*/
  private String buildMessStates() {
    StringBuilder wSB = new StringBuilder();
    int wMax = pWantedStates.length;            
    for (int wI = 0; wI < wMax; wI++) {
        if (wI > 0) wSB.append(',');
      wSB.append(pPoolEntries.wantedStateToActionLabel(pWantedStates[wI]));
    }
    return wSB.toString();
  }

  /*-----------------------------------------------------------*/
  private String buildMessTooLong() {
    String wAction = buildMessStates();
    String wAlias = pPoolEntries.getAliasSecure();
    // Integer division drops the remainder, e.g. 2500 ms is reported as 2 seconds.
    String wNbSecond = String.valueOf(pTimeWaitMax/1000);
    //
    return pPoolEntries.getPoolResources().getMessage("error.pool.action.too.long",wAction,wAlias,wNbSecond);
  }

  /*-----------------------------------------------------------*/
  // Attend au plus pTimeWaitMax ms que le pool atteigne un des états voulus
  // ou devienne indisponible
  void execWaiting()  throws CException  {
    // The first pass always sleeps before the first check. Once the state is reached or the group
    // is unavailable, wContinue turns false, the while condition keeps looping, and the next pass
    // records the duration and returns. Only while still waiting past pTimeWaitMax does the loop
    // exit and throw. E.g. with 100 ms pauses and a 1000 ms maximum, about ten checks happen
    // before the exception.
    long wTimeStart = System.currentTimeMillis();
    //
    boolean wContinue = true;
    // boucle do/while
    do {
      if (wContinue)
        sleep(pSleepTime);
      //
      else {
        // on a fini
        pDuration = System.currentTimeMillis()-wTimeStart;
        if (pTracer.traceLevelFilter(9)) {
          CTraceBuffer wTB = pTracer.popTraceBuffer();
          wTB.appendMethodName("execWaiting");
          wTB.appendDescr("duration", pDuration);
          wTB.appendDescr("timeWaitMax", pTimeWaitMax);
          pTracer.trace(this, 9, wTB);
          pTracer.pushTraceBuffer(wTB);
        }
        //
        return;
      }
      //
      // élément qui va servir à sortir du do/while
      wContinue = !isWantedState(pPoolEntries.getState()) && !pPoolEntries.isUnAvailable();
      //
    } while (!wContinue || System.currentTimeMillis() - wTimeStart <= pTimeWaitMax);
    //
    // délai dépassé
    throw new CException(buildMessTooLong());
  }

  /*-----------------------------------------------------------*/
  long getDuration() {
    // Stays -1 until a wait ends without a timeout; a timeout leaves it unchanged.
    return pDuration;
  }

  /*-----------------------------------------------------------*/
  private boolean isWantedState(int aCurrentState) {
    int wMax = pWantedStates.length;
    for (int wI=0; wI<wMax; wI++) if (pWantedStates[wI] == aCurrentState) return true;
    return false;
  }

  /*-----------------------------------------------------------*/
  private boolean sleep(long aSleepTime) {
    // An interruption only cuts the current pause short; execWaiting ignores the result and keeps
    // polling.
    try  {
      Thread.sleep(aSleepTime);
      return true;
    }
    catch (InterruptedException e) {
      return false;
    }
  }

}
