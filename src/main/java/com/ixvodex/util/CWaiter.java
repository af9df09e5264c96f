package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.reply.CReply;

/**
 * Asynchronous Waiter that wait a given time for a reply. A reply can be to communicate: a success, a success and associated result or a failure.
 * <p>
 * Produce an Tracer track.
 * <p>
 */
public class CWaiter extends CLocker {

  // ============================ Attributs de la Class ============================

  // ============================ Attributs d'instance =============================

  /** Exception memorized. */
  private Throwable pMemorizedException = null;

  /** come back answer. */
  private CReply  pReply = null;

  /** Maximum Wait time (in ms). */
  private long    pTimeWaitMax = TIME_MAX;

  // ============================== Class Methods ==================================

  /**
   * Create an Instance.
   *
   * @param  aTracer         Tracer Utility.
   */
  public CWaiter (ITracer aTracer) {
    this(aTracer, NO_THREAD);
  }

  /**
   * Create an Instance, and associate an insteresting Thread.
   * 
   * @param aTracer Tracer Utility.
   * @param aThreadInterested Thread step added.
   */
  public CWaiter (ITracer aTracer, Thread aThreadInterested) {
    // Both shorter constructors install CReply(0), so hasReply() is true from the start unless
    // setReply(null) is called. A timeout then ends waitReply normally instead of failing.
    this(aTracer, aThreadInterested, new CReply(CReply.STATUS_NOTOK));
  }

  /**
   * Create an Instance, and associate an insteresting Thread and an Reply answering.
   *
   * @param aTracer Tracer Utility.
   * @param aThreadInterested Thread to interest.
   * @param aReply Reply
   */
  public CWaiter (ITracer aTracer, Thread aThreadInterested, CReply aReply) {
    super(aTracer, aThreadInterested);
    pReply = aReply;
  }

  // ----------------------------- Envois de traces -------------------------------

  /**
   * Add own description.
   *
   * @param  aSB         StringBuilder.
   *
   * @return     StringBuilder passed.
   */
  @Override
  public StringBuilder addDescrInSB (StringBuilder aSB) {
    super.addDescrInSB(aSB);
    CStringFacilities.addInStringDescr(aSB, LABEL_HASREPLY, hasReply());
    return aSB;
  }

  /**
   * Add own description to a TraceBuffer.
   *
   * @param  aTB         CTraceBuffer.
   *
   * @return     CTraceBuffer passed.
   */
  @Override
  public CTraceBuffer addDescrInTB (CTraceBuffer aTB) {
    super.addDescrInTB(aTB);
    aTB.appendDescr(LABEL_HASREPLY, hasReply());
    return aTB;
  }

  // ----------------------- Avortage de l'attente -------------------------------

  /**
   * Force un arret de l'attente de la condition.
   *
   * @param aStatus Status to break the Waiting.
   */
  protected void breakWaitingReply (boolean aStatus) {
    // true maps to CReply(1) and false to CReply(0).
    breakWaitingReply(new CReply(aStatus ? CReply.STATUS_OK : CReply.STATUS_NOTOK));
  }

  /**
   * Force un arret de l'attente de la condition.
   *
   * @param  aReply         Reply to breakWaiting.
   */
  protected synchronized void breakWaitingReply (CReply aReply) {

    // The reply is stored before the trace and the superclass call, so both already see it. The
    // whole method holds this object's lock, as execWaiting does.
    setReply(aReply);

    if (pTracer.isTraceParametersOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_BREAKWAITING);
      addDescrInTB(wTB);
      pTracer.trace(this, 5, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    super.breakWaitingReply();
  }

  /**
   * Construit une Exception recontrée par le thread d'appel lors de cette demande.
   *
   * @return An Exception made with memorized exception.
   */
  protected CFacilitiesException buildRequestException () {
    // The kept exception, or null, is handed to the code 404 exception built here.
    return new CFacilitiesException(404, CWaiter.LIB_METHOD_WAITREPLY, getMemorizedException());
  }

  /**
   * Effectue l'attente du réveil par la méthode breakWaiting.
   *
   * <pre>
   * Attention: cette méthode doit être synchronized pour appeler wait().
   * </pre>
   *
   * @exception CException Interrupted,  Failure by Interrupted or TimeOut (with no reply).
   */
  private synchronized void execWaiting ()
    throws CException {

    boolean wInterrupted = false;
    boolean wTimeOut = false;

    // This is wall-clock time, so a change of the system clock during the wait skews the duration
    // and the timeout decision.
    long wStartTime = System.currentTimeMillis();
    long wDuration = 0;
    long wPercent = 0;

    // -----------------------------------------------------------------------------
    // Attente...

    try {
      wait(pTimeWaitMax);
    }
    catch (InterruptedException e) {
      // Catching InterruptedException clears the thread's interrupt status, so the interrupt
      // survives only as code 402.
      wInterrupted = true;
    }

    // -----------------------------------------------------------------------------
    // Calcul le temps du travail

    wDuration = System.currentTimeMillis() - wStartTime;

    // -----------------------------------------------------------------------------
    // Détermine s'il y a eu Time Out (moins de 3% du temps maximum restant)

    if (!wInterrupted) {

      // wait() gives no sign of why it returned, so a timeout is inferred from the time left. With
      // the default 180000 ms, a return after 175000 ms leaves 5000 ms, 500000 / 180000 = 2
      // percent, which counts as a timeout; after 170000 ms, 10000 ms left gives 5 percent, which
      // does not.
      long wDelta = pTimeWaitMax - wDuration;

      if (wDelta < 1) {
        wTimeOut = true;
      }
      else {

        // Integer division truncates, so anything under 3 full percent of the limit left is a
        // timeout, even when the return came from a wake-up. This branch is reached only with at
        // least 1 ms left, which needs a positive limit, so the divisor is never zero.
        wPercent = (wDelta * 100) / pTimeWaitMax;
        wTimeOut = (wPercent < 3);
      }
    }

    // -----------------------------------------------------------------------------
    // Log...

    if (pTracer.isTraceParametersOn()) {

      CTraceBuffer wTB = pTracer.popTraceBuffer();

      wTB.appendMethodName(LIB_METHOD_EXEC_WAIT);
      wTB.append(LIB_AFTER);
      wTB.appendDescr(LIB_DURATION, wDuration, pTimeWaitMax);
      wTB.appendDescr(LIB_TIMEOUT, wTimeOut, wPercent);
      wTB.appendDescr(LIB_INTERRUPTED, wInterrupted);
      wTB.appendDescr(LABEL_HASREPLY, hasReply());
      wTB.appendDescr(LIB_HAS_MEMORISED_EXCEPION, hasMemorizedException());

      pTracer.trace(this, 5, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    // Code 401 is raised for a timeout and 402 for an interrupt. Both flags are never true
    // together, because the timeout test is skipped after an interrupt.
    if (wTimeOut) {
      StringBuilder wSBt = new StringBuilder(32);
      CStringFacilities.addInStringDescr(wSBt, LIB_DURATION, wDuration, pTimeWaitMax);
      CStringFacilities.addInStringDescr(wSBt, LIB_TIMEOUT, wTimeOut);
      throw new CFacilitiesException(401, wSBt.toString());
    }
    else if (wInterrupted) {
      StringBuilder wSBi = new StringBuilder(32);
      CStringFacilities.addInStringDescr(wSBi, LIB_DURATION, wDuration);
      throw new CFacilitiesException(402, wSBi.toString());
    }
  }

  /**
   * Return current memorized Exception.
   *
   * <b>Note</b> : attention, la pReponse peut être arrivée quand même ne pas utiliser cette méthode pour savoir sur le résultat est arrivé.
   *
   * @return    return the Exception kept, or null.
   */
  synchronized protected Throwable getMemorizedException () {
    return pMemorizedException;
  }

  /**
   * returns the maximum wait time in millisecond.
   *
   * @return the maximum wait time in millisecond.
   */
  public long getTimeWaitMax () {
    return pTimeWaitMax;
  }

  /**
   * Get current keeped Reply.
   *
   * @return    return current reply.
   */
  public CReply getReply () {
    return pReply;
  }

  /**
   * returns if an exception has been memorized.
   *
   * @return  true if an exception has been memorized.
   */
  synchronized protected boolean hasMemorizedException () {
    return (pMemorizedException != null);
  }

  /**
   * Existe t'il un contenu pour la reponse ?
   *
   * @return  true si une reponse existe.
   */
  protected boolean hasReply () {
    return (pReply != null);
  }

  /**
   * is there a good reply ?
   * 
   * @return  true s'il existe une reponse valide.
   */
  protected boolean hasReplyOK () {
    return (hasReply() && pReply.isOk());
  }

  // --------------------------------------------------------------------------------

  /**
   * Ne fait rien.
   */
  @Override
  public void killThreadAfterWait () {
  }

  /**
   * Set current reply (<b>do not break the waiting</b>).
   *
   * @param aReply Reply to memorize.
   */
  public void setReply (CReply aReply) {
    pReply = aReply;
  }

  /**
   * Memorize an exception met while producing the reply (<b>do not break the waiting</b>).
   *
   * @param aException Exception to memorize.
   */
  synchronized protected void setMemorizedException (Throwable aException) {
    pMemorizedException = aException;
  }

  /**
   * Set a new Maximum Wait time.
   *
   * @param aTimeWaitMax new max time waiting for Reply.
   */
  protected void setTimeWaitMax (long aTimeWaitMax) {
    // The value goes straight to wait(). A negative value makes wait() throw
    // IllegalArgumentException. Zero waits with no limit, and any return then counts as a timeout
    // because the time left is below 1.
    pTimeWaitMax = aTimeWaitMax;
  }

  /**
   * Attend réellement une reponse de breakWaiting. Le seul chemin de sortie est: delivrée une reponse, ou une Exception.
   *
   * 
   * @throws CException   Exception of the interrutpion. Reply is memorised if received.
   */
  public void waitReply ()
    throws CException {

    // -----------------------------------------------------------------------------
    // Evalue l'état courant

    boolean wMustWait = canContinue();
    if (pTracer.isTraceDebugOn()) {

      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_WAITREPLY);
      wTB.append(LIB_BEFORE);
      wTB.appendDescr(LABEL_BEGIN_WAITING, wMustWait);

      if (!hasReply()) {
        wTB.append(LABEL_REPLY_AVAILABLE);
      }

      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    // ----------------------------------------------------------------------------
    // Attend la reponse
    // si time out => examen la réponse même si arrivé après ce dernier
    // si Interrupted => c'est que ca a été explicité

    while (wMustWait) {

      // The loop body runs at most once, because every path either clears wMustWait or throws.
      try {

        execWaiting();

        // -----------------------------------------------------------------------------
        // On a une reponse ou une exception

        if (hasMemorizedException()) {
          // A memorized exception takes precedence over any reply and is rethrown as code 404.
          throw buildRequestException();
        }
        else if (!canContinue() && !hasReply()) {
          // Code 403 means the waiter may no longer go on and no reply was set.
          throw new CFacilitiesException(403, LIB_NO_REPLY);
        }
        else {
          wMustWait = false;
        }
      }

      // ----------------------------------------------------------------------------
      // Une exception est levé par le Wait

      catch (CException e) {

        // Code 401 is the timeout from execWaiting. It is accepted when a reply is present, which
        // covers a reply that arrived just after the limit. Interrupts (402) and every other code
        // go back to the caller.
        if (e.getWhy() == 401) {

          if (hasReply()) {
            wMustWait = false; // TRANSITION TIME OUT + REPLY
          }
          else {
            throw e;
          }
        }
        else {
          throw e;
        }
      }
    }

    // ----------------------------------------------------------------------------
    // Prévient du Wait Normal !

    if (pTracer.isTraceDebugOn()) {

      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_WAITREPLY);
      wTB.append(LIB_AFTER);
      wTB.append(LIB_AFTER_NORMAL);
      wTB.appendDescr(LABEL_HASREPLY, hasReply());
      wTB.appendDescr("OK", hasReplyOK());

      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }

  // =============================== Variables Privées =============================

  /** Label for Duration. */
  static final String     LIB_DURATION                   = "Duration";

  /** Label for Time Out. */
  static final String     LIB_TIMEOUT                    = "TimeOut";

  /** Label for Interrupted. */
  static final String     LIB_INTERRUPTED                = "Interrupted";

  /** Label for breakWaiting Method. */
  static final String     LIB_METHOD_BREAKWAITING        = "breakWaiting";

  /** Label for execWaiting Method. */
  static final String     LIB_METHOD_EXEC_WAIT           = "execWaiting";

  /** Label for waitReply Method. */
  static final String     LIB_METHOD_WAITREPLY           = "waitReply";

  /** Label before. */
  static final String     LIB_BEFORE                     = " BEFORE";

  /** Label after. */
  static final String     LIB_AFTER                      = " AFTER";

  /** Label after normal wait. */
  static final String     LIB_AFTER_NORMAL               = " Normal End Waiting";

  /** Label begin waiting. */
  static final String     LABEL_BEGIN_WAITING            = "Begin Waiting";

  /** Label for an Reply available. */
  static final String     LABEL_REPLY_AVAILABLE          = "reply already available !";

  /** Label exception memorized. */
  static final String     LIB_HAS_MEMORISED_EXCEPION     = "has memorized exception";

  /** Message Error: no segment received. */
  static final String     LIB_NO_REPLY                   = "no segment received from server.";

  /** Label the Reply. */
  static final String     LABEL_HASREPLY                 = "hasReply";

  /** Maximun Time Waiting. */
  private static final int TIME_MAX                      = 180000;

}
