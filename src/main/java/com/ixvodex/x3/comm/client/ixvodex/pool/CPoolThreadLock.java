package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.testers.util.CLockerBase;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.pool.CPoolStack;

/**
 * <p>Titre : CPoolThreadLock</p>
 * <p>Description : Objet abstrait de gestion d'un Thread du pool.
 * A la fin de l'exécution (doExecute), le thread est replacé dans la stack
 * puis se met en sommeil jusqu'à être réveillé ou interrompu dans le cas
 * ou le pool devrait s'arrêter .</p>
 */
public abstract class CPoolThreadLock extends CPoolThread {

  /*-----------------------------------------------------------*/
  static final String LIB_METHOD_STARTEXEC = "startExecutor";
  /*-----------------------------------------------------------*/
  protected CLockerBase pLock;
  protected CPoolStack pPoolStack;
  /**
   * Starts true, so the thread counts as stopped until startPoolThread has started it.
   */
  protected boolean pStop = true;
  //
  /*-----------------------------------------------------------*/
  // créé au repos
  protected boolean wIntrerupted = false;
  protected boolean wWakeUped = false;
  //
  // après interruption ou reveil
  protected long wStartWait;

  /*-----------------------------------------------------------*/
  protected CPoolThreadLock(CPoolObjectBase aFather, ITracer aTracer, CPoolStack aStack) throws CCommException {
    super(aFather);
    pTracer = aTracer;
    // pTracer is assigned just above, so the lock is built with the tracer passed in.
    pLock = new CLockerBase(pTracer);
    pPoolStack = aStack;
  }

  /*-----------------------------------------------------------*/
  private void availablizeMe() {
    pTracer.trace("add thread in current stack");
    // The thread goes back on the stack only after doExecute has returned, so it is offered again
    // only when idle.
    pPoolStack.push(this);
  }

  /*-----------------------------------------------------------*/
  protected synchronized boolean isStop() {
    return pStop;
  }

  /*-----------------------------------------------------------*/
  public synchronized void setStop(boolean aStop) {
    pStop = aStop;
  }

  /*-----------------------------------------------------------*/
  // supérieur crée les threads
  protected CPoolThreadLock(CPoolObjectBase aFather, String aId, CPoolStack aStack) throws CCommException {
    super(aFather, aId);
    pPoolStack = aStack;
    pLock = new CLockerBase(pTracer);
  }

  /*-----------------------------------------------------------*/
  protected void startPoolThread() throws CException {
    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_STARTEXEC);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    //
    boolean wWasStop = pStop;
    try {
      // 4 is one below Thread.NORM_PRIORITY (5), so pool threads rank just under normal threads.
      pThread.setPriority(4);
      // start() throws IllegalThreadStateException if this thread was already started. That case
      // is reported as CCommException 53.
      pStop = false;
      //
      pThread.start();
    } catch (IllegalThreadStateException e1) {
      pStop = wWasStop;
      String wMessages = getPoolResources().getMessage("error.pool.sequence.cant.start", getId());
      throw new CCommException(53,wMessages);
    }
  }

  /*-----------------------------------------------------------*/
  // réveille le thread en attente
  public void launchExec() {
    pLock.breakWaiting();
  }

  /*-----------------------------------------------------------*/
  protected void dispose()  {
      super.traceStartDispose();
      //
      setStop(true);
      //
      super.endOfDispose();
  }

  /*-----------------------------------------------------------*/
  protected abstract void doExecute();
  
  /*-----------------------------------------------------------*/
  // d'autres méthodes sont appelées
  protected void doExecution() {}

  /*-----------------------------------------------------------*/
  public void run() {
    // The test comes after the body, so the body runs at least once even if pStop is still true.
    // Once isStop() holds, dispose ends the thread.
    super.run();
    //
    do {
      //
      if (hasExecution())  {
        doExecute();
        //
        availablizeMe();
      }
      else {
        // Whether the wait ends by a wake-up, an interrupt or another error, the thread just goes
        // round the loop again. isStop() alone decides whether it quits.
        waitNextExecution();
      }
    } while (!isStop());
    //
    dispose();
  }

  /*-----------------------------------------------------------*/
  // réveille le thread en attente
  public void braekWaiting() {
    // Same effect as launchExec.
    pLock.breakWaiting();
  }
  
  /*-----------------------------------------------------------*/
  protected abstract boolean hasExecution();

  /*-----------------------------------------------------------*/
  /**
   * attend la fin du thread dont l'arrêt a été demandé
   */
  protected void join() {
    try {
      // Waits at most one second. If the thread is still alive after that, this returns anyway.
      pThread.join(1000L);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /*-----------------------------------------------------------*/
  /**
   * Le thread se met en état de sommeil en attente d'une nouvelle execution
   */
  protected void waitNextExecution() {
    // Flags and start time are reset before each wait, so they describe only the latest wait.
    this.wIntrerupted = false;
    this.wWakeUped = false;
    this.wStartWait = System.currentTimeMillis();
    // on se met en sommeil, mais on continue à tourner
    //
    try {
      // le thread se met a disposition et attend un réveil
      pLock.prepareWaiting();

      // A normal return marks the wait as a wake-up. An interrupt sets wIntrerupted instead.
      pLock.startWaiting();

      // réveillé
      wWakeUped = true;
    } catch (InterruptedException e) {
      // on sort
      wIntrerupted = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
