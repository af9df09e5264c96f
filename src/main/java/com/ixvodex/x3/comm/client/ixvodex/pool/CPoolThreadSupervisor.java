/*
 * Runs a background thread that keeps a group of pool entries in line with the state asked of it.
 * Other threads only record a wanted state through the setState methods. Each pass of run compares
 * that state with the last known one, empties the group on a stop, refills it up to its initial
 * count on a start, and then publishes the state to the owning CPoolEntries. Between passes it
 * drops entries left unused too long and entries in error, and adds one missing entry at a time.
 * When auto-start is on, it asks for a restart once the retry delay after too many failed opens
 * has run out.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import java.util.ArrayList;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

/**
 * <p>Titre : CPoolThreadSupervisor<p/>
 * <p>Description : Supervise les entrées d'un CPoolEntries.</p>
 * Il est à l'écoute des changements d'état demandés.
 * Si l'état change alors il effectue les actions nécessaires à
 * partir de la définition du pool contenue dans CPoolEntriesDef.
 */
public class CPoolThreadSupervisor extends CPoolThread implements IDescriber, ITraceDescriber {

  /*------------------------------------------------------------*/
  private class CMemoReplyMessages {

    /**
     * Messages are kept in arrival order; ten is only the starting capacity and the list grows as
     * needed.
     */
    private ArrayList<String> pMessages = new ArrayList<String>(10);

    /*------------------------------------------------------------*/
    public void add(String aMessage) {
      pMessages.add(aMessage);
    }

    /*------------------------------------------------------------*/
    public String getMessages() {
      // Joins the messages with a newline between them and none at the end, e.g. "a" and "b" give
      // "a\nb"; an empty list gives an empty string.
      StringBuilder wSB = new StringBuilder();
      int wMax = pMessages.size();
      for (int wI = 0; wI < wMax; wI++) {
        if (wI > 0) wSB.append('\n');
        wSB.append(pMessages.get(wI));
      }
      return wSB.toString();
    }
  }
  /*---------------------------------------------------------*/
  static final String LIB_CANT_ADD_NEWENTRY = " CANT ADD NEWENTRY";
  static final String LIB_INE = "initialNbEntries";
  static final String LABEL_STATE = "state";
  static final String LABEL_HAS_ENOUGH_ENTRIES = "hasEnoughtEntries";
  static final String LABEL_HAS_STATE_MODIFIED = "hasStateModified";
  static final String LIB_METHOD_ADDNEW = "addNewEntry";
  static final String LIB_METHOD_IAE = "initAllEntries";
  static final String LIB_METHOD_IOE = "initOneEntry";
  static final String LIB_METHOD_STARTSUPERV = "startSupervisor";
  static final String LIB_METHOD_SSTMTO = "setStateStoppedTooManyTryToOpen";
  static final String LIB_NEW_ENTRY = "newEntry";
  static final String LIB_NBENTRIES = "NbEntries";
  static final String LIB_NEWENTRY_ADDED = " NEW ENTRY ADDED";
  static final String LIB_NMTTO = "nbMaxTryToOpen";
  static final String LIB_NTTO = "nbTryToOpen";
  /*---------------------------------------------------------*/
  static long NODELAY = -1;
  /*-----------------------------------------------------------*/
  // entrées supervisées
  private CPoolEntries.CEntries pEntries;
  private CPoolEntriesDef pEntriesDef;
  //
  // demande d'état (4 : arrêté)
  private int pFutureState = CPoolEntries.STATE_STOPPED;
  /**
   * Last index handed out by getNewEntryIdx; 0 means none has been given yet.
   */
  private int pIdxEntry = 0;
  //
  private int pKnownState = 0;
  //
  private final long pMaxDelayBeforeRetryOpen;
  /**
   * Number of failed opens after which the supervisor stops trying and asks for the stopped state;
   * it is compared with pNbTryToOpen.
   */
  private final int pMaxTryToOpen;
  /**
   * Idle time passed to doSuicideUnUseEntry; the exact value -1 turns that cleanup off.
   */
  private long pMaxUnuseTime = -1;
  //
  private CMemoReplyMessages pMemoReplyMessages = null;
  //
  private int pNbTryToOpen = 0;
  private final CPoolEntries pPoolEntries;
  //
  private long pStartDelayBeforeRetryOpen = NODELAY;
  /**
   * Count of consecutive passes that purged at least one entry in error; a pass with no purge
   * brings it back to 0.
   */
  private int pStateFailed = 0;
  private final IIxvodexClient.ETypeClient typeClient;

  /*-----------------------------------------------------------*/
  CPoolThreadSupervisor(CPoolEntries aPoolEntries, String aId) throws CCommException {
    // Everything run reads is set before startPoolThread at the end of this constructor, and
    // Thread.start makes those writes visible to the new thread, so the thread must keep being
    // started last.
    super(aPoolEntries, aId);
    pPoolEntries = aPoolEntries;
    //
    pEntriesDef = aPoolEntries.getEntriesDef();
    
    String wImpCli = pEntriesDef.getImpCli();
    // Any value other than kilo, in any letter case and including null, selects JULIET.
    if ("kilo".equalsIgnoreCase(wImpCli)) {
      this.typeClient = IIxvodexClient.ETypeClient.KILO;
    } else {
      this.typeClient = IIxvodexClient.ETypeClient.JULIET;
    }
    //
    pEntries = aPoolEntries.getEntries();
    //
    pMaxTryToOpen = pPoolEntries.getConfig().getNbTryOpen();
    //
    pMaxDelayBeforeRetryOpen = pPoolEntries.getConfig().getRetryDelayOpen();
    //
    pMaxUnuseTime = pEntriesDef.getMaxUnuseTime();
    // Zero or a negative value in the definition falls back to the configuration, so the
    // definition wins only with a positive time; if the configuration gives -1, doSuicideEntries
    // skips the cleanup.
    if (pMaxUnuseTime <= 0) {
      // on prend la valeur de la configuration
      pMaxUnuseTime = pPoolEntries.getConfig().getMaxUnuseTime();
    }
    logMaxUnuseTime();
    //
    // on démarre le thread superviseur
    startPoolThread();
    //
    traceEndConstructor();
  }

  /*-----------------------------------------------------------*/
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    super.addDescrInSB(aSB);
    //
    CStringFacilities.addInStringDescr(aSB, LABEL_STATE, getStateInString());
    //
    CStringFacilities.addInStringDescr(aSB, LABEL_HAS_ENOUGH_ENTRIES, String.valueOf(hasEnoughtEntries()), getNbEntries());
    //
    CStringFacilities.addInStringDescr(aSB, LABEL_HAS_STATE_MODIFIED, hasStateModified());
    //
    return aSB;
  }

  /*-----------------------------------------------------------*/
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    // The trace description adds canContinue and isAlive to the state, while addDescrInSB shows
    // entry sufficiency and whether a state change is pending.
    super.addDescrInTB(aTB);
    //
    aTB.appendDescr(LABEL_STATE, new String[] { getStateInString() });
    //
    aTB.appendDescr("continue", canContinue());
    //
    aTB.appendDescr("isAlive", isAlive());
    //
    return aTB;
  }

  /*-----------------------------------------------------------*/
  private StringBuilder addLogLinInSB(StringBuilder aLine, String aLogLabel) {
    // Builds the log header as the label, a space, the alias in double quotes, a § separator, then
    // the context description.
    aLine.append(aLogLabel);
    aLine.append(' ');
    aLine.append('"');
    aLine.append(pPoolEntries.getAlias());
    aLine.append('"');
    aLine.append('§');
    //
    aLine.append(pPoolEntries.getContext().toStringDescr());
    //
    return aLine;
  }

  /*-----------------------------------------------------------*/
  /**
   * ajoute une nouvelle entrée au pool des entrées 
   * @return true si l'entrée a pu être ouverte et ajoutée
   */
  private boolean addNewEntry() {
    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_ADDNEW);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    //
    CPoolEntry wPoolEntry = new CPoolEntry(pPoolEntries, getNewEntryIdx(), pPoolEntries.getPoolExecutor(), typeClient);
    //
    if (wPoolEntry.open()) {
      // Only an entry whose open succeeded joins the group; a success does not reset pNbTryToOpen,
      // which only raz clears.
      pEntries.add(wPoolEntry);

      if (pTracer.traceLevelFilter(9)) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_ADDNEW);
        wTB.append(LIB_NEWENTRY_ADDED);
        wTB.appendDescr(LIB_NBENTRIES, getNbEntries());
        wTB.appendDescr(wPoolEntry);
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
      }
      return true;
    } else {
      if (pTracer.traceLevelFilter(9)) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_ADDNEW);
        wTB.append(LIB_CANT_ADD_NEWENTRY);
        wTB.appendDescr(wPoolEntry);
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
      }
      // The failed entry's reply messages are kept so logStopTryToOpen can show them if the tries
      // run out; the entry is then disposed and the failure counted.
      if (wPoolEntry.hasMemoReplyMessages()) appendMemoReplyMessages(wPoolEntry.getMemoReplyMessages());
      wPoolEntry.dispose();
      wPoolEntry = null;
      //
      addOneTryToOpen();
      return false;
    }
  }

  /*-----------------------------------------------------------*/
  private void addOneTryToOpen() {
    pNbTryToOpen++;
  }

  /*-----------------------------------------------------------*/
  private void appendMemoReplyMessages(String aReplyMessages) {
    // The holder is created on the first message and dropped by raz, so null means no message has
    // been collected.
    if (!hasMemoReplyMessages()) pMemoReplyMessages = new CMemoReplyMessages();
    //
    pMemoReplyMessages.add(aReplyMessages);
  }

  /*-----------------------------------------------------------*/
  protected void dispose() {
    super.traceStartDispose();
    //
    killPoolThread(5000L);
    //
    pEntriesDef = null;
    pEntries = null;
    //
    super.endOfDispose();
  }

  /*-----------------------------------------------------------*/
  private void doSuicideEntries() {
    // Only the exact value -1 disables the cleanup of idle entries; any other value, even
    // negative, is passed on.
    if (pMaxUnuseTime != -1) pEntries.doSuicideUnUseEntry(pMaxUnuseTime);
  }

  /*-----------------------------------------------------------*/
  private int getCurrentTryToOpen() {
    return pNbTryToOpen;
  }

  /*-----------------------------------------------------------*/
  private String getCurrentTryToOpenInStr() {
    return String.valueOf(getCurrentTryToOpen());
  }

  /*-----------------------------------------------------------*/
  private int getInitialNbEntries() {
    return pEntriesDef.getInitialNbEntries();
  }

  /*-----------------------------------------------------------*/
  private String getMemoReplyMessages() {
    return hasMemoReplyMessages() ? pMemoReplyMessages.getMessages() : "";
  }

  /*-----------------------------------------------------------*/
  private int getNbEntries() {
    return pEntries.size();
  }

  /*-----------------------------------------------------------*/
  private int getNbMaxTryToOpen() {
    return pMaxTryToOpen;
  }

  /*-----------------------------------------------------------*/
  private String getNbMaxTryToOpenInStr() {
    return String.valueOf(getNbMaxTryToOpen());
  }

  /*-----------------------------------------------------------*/
  private int getNewEntryIdx() {
    // Pre-increment, so the first entry gets 1; an index used by a failed open is not reused, e.g.
    // if entry 2 fails to open the next entry gets 3.
    pIdxEntry++;
    return pIdxEntry;
  }

  /*-----------------------------------------------------------*/
  synchronized long getStartPendingDelay() {
    // Returns the milliseconds left before a restart may be tried, or NODELAY when no delay runs;
    // e.g. with a 30000 ms delay started 12000 ms ago it returns 18000, and once expired the value
    // turns negative.
    return hasStartDelayBeforeRetryOpen() ? pMaxDelayBeforeRetryOpen - (System.currentTimeMillis() - pStartDelayBeforeRetryOpen) : NODELAY;
  }

  /*-----------------------------------------------------------*/
  String getStateInString() {
    // Translates the known state, not the wanted one, so descriptions show what the last pass
    // applied.
    return pPoolEntries.stateToString(pKnownState);
  }

  /*-----------------------------------------------------------*/
  private boolean hasEnoughtEntries() {
    // Compares with the initial count only; more entries than that still count as enough, and an
    // initial count of 0 is always enough.
    if (getNbEntries() >= pEntriesDef.getInitialNbEntries()) return true;
    return false;
  }

  /*-----------------------------------------------------------*/
  private boolean hasMemoReplyMessages() {
    if (pMemoReplyMessages != null) return true;
    return false;
  }

  /*-----------------------------------------------------------*/
  // un délai avant nouvelle tentative d'ouverture est en cours
  synchronized boolean hasStartDelayBeforeRetryOpen() {
    // NODELAY (-1) marks that no retry delay is running.
    if (pStartDelayBeforeRetryOpen != NODELAY) return true;
    return false;
  }

  /*-----------------------------------------------------------*/
  private synchronized boolean hasStateModified() {
    // Read under the object lock, because other threads change pFutureState through the setState
    // methods. A state asked and asked back within one pass leaves pFutureState as it was, but the
    // transitional state of the group differs from the known one and is applied again.
    if (pKnownState != pFutureState || pPoolEntries.getState() != pKnownState) return true;
    return false;
  }

  /*-----------------------------------------------------------*/
  private boolean hasTooManyTryToOpen() {
    // With a maximum of 0 or less this is true right after a reset, so no entry is ever opened.
    if (pNbTryToOpen >= pMaxTryToOpen) return true;
    return false;
  }

  /*-----------------------------------------------------------*/
  private void initAllEntries() {
    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_IAE);
      wTB.appendDescr(LIB_INE, getInitialNbEntries());
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    //
    raz();
    //
    while (!hasEnoughtEntries() && !hasTooManyTryToOpen()) {
      // Loops until the group reaches its initial count or the failed opens reach the maximum; the
      // raz call just before gives each full initialisation a zero try count, no old messages and
      // no retry delay. E.g. with 3 wanted entries and a maximum of 5 tries, five failed opens end
      // the loop even with no entry open.
      initOneEntry();
    }
  }

  /*-----------------------------------------------------------*/
  private void initOneEntry() {
    // il n'y a pas assez d'entrées
    boolean wNewEntry = addNewEntry();
    //
    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_IOE);
      wTB.appendDescr(LIB_NEW_ENTRY, wNewEntry);
      wTB.appendDescr(LIB_NBENTRIES, getNbEntries());
      wTB.appendDescr(LIB_NTTO, getCurrentTryToOpen());
      wTB.appendDescr(LIB_NMTTO, getNbMaxTryToOpen());
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    //
    if (hasTooManyTryToOpen()) {
      // Reaching the limit logs the failure, asks for the stopped state (starting the retry delay
      // when auto-start is on) and marks the group unavailable; otherwise a failed open waits 2000
      // ms before the next try, while a success goes on at once.
      logStopTryToOpen();
      //
      setStateStoppedTooManyTryToOpen();
      //
      pPoolEntries.setStateUnavailable();
    } else if (!wNewEntry) sleepTempo(2000L);
  }

  /*-----------------------------------------------------------*/
  // le délai avant nouvelle tentative d'ouverture est écoulé
  private synchronized boolean isDelayBeforeRetryOpenExpired() {
    // Expired only when a delay runs and strictly more than pMaxDelayBeforeRetryOpen ms have
    // passed since it started.
    if (hasStartDelayBeforeRetryOpen() && (System.currentTimeMillis() - pStartDelayBeforeRetryOpen > pMaxDelayBeforeRetryOpen)) return true;
    return false;
  }

  /*-----------------------------------------------------------*/
  private boolean isStarted() {
    if (pKnownState == CPoolEntries.STATE_STARTED) return true;
    return false;
  }

  /*-----------------------------------------------------------*/
  private boolean isStopped() {
    if (pKnownState == CPoolEntries.STATE_STOPPED) return true;
    return false;
  }

  /*-----------------------------------------------------------*/
  private void logMaxUnuseTime() {
    IFormatedLog wLogger = pEntries.getLogger();
    //
    wLogger.logLine(this, new StringBuilder("ThreadSupervisor. Max unuse time : ").append(pMaxUnuseTime).toString());
  }

  /*-----------------------------------------------------------*/
  private void logPurgeOnErrorEntries(int aNbEntriesPurged) {
    // Nothing is logged on a pass that purged no entry.
    if (aNbEntriesPurged > 0) {
      StringBuilder wLine = new StringBuilder();
      addLogLinInSB(wLine, getPoolResources().getLabel("log.purge.entries.on.error"));

      StringBuilder wText = new StringBuilder();
      CStringFacilities.addInStringDescr(wText, "NbEntriesDestroyed", aNbEntriesPurged);

      pLogger.logLine(this, wLine.toString(), wText.toString());
    }
  }

  /*-----------------------------------------------------------*/
  private void logStopTryToOpen() {
    StringBuilder wLine = new StringBuilder();
    addLogLinInSB(wLine, getPoolResources().getLabel("log.superv.stop.try.open"));
    //
    StringBuilder wErr = new StringBuilder();
    // The error text gives the tries done and the maximum, then a second fixed line, then, when
    // failed opens left reply messages, a third line followed by those messages.
    wErr.append(getPoolResources().getMessage("pool.superv.stop.try.open", getCurrentTryToOpenInStr(), getNbMaxTryToOpenInStr()));
    wErr.append('\n');
    wErr.append(getPoolResources().getMessage("pool.superv.stop.try.open.2"));
    if (hasMemoReplyMessages()) {
      wErr.append('\n');
      wErr.append(getPoolResources().getMessage("pool.superv.stop.try.open.3"));
      wErr.append('\n').append(getMemoReplyMessages());
    }
    //
    pLogger.logErr(this, wLine.toString(), wErr.toString());
  }

  /*-----------------------------------------------------------*/
  private int purgeOnErrorEntries() {
    // Besides returning the purged count, this keeps pStateFailed as a run of purging passes, e.g.
    // three passes with purges give 3 and one clean pass resets it to 0.
    int nb = pEntries.purgeOnErrorEntries();
    if (nb > 0) pStateFailed++;
    else pStateFailed = 0;
    return nb;
  }

  /*-----------------------------------------------------------*/
  private void raz() {
    razNbTryToOpen();
    razMemoReplyMessages();
    razStartDelayBeforeRetryOpen();
  }

  /*-----------------------------------------------------------*/
  private void razMemoReplyMessages() {
    pMemoReplyMessages = null;
  }

  /*-----------------------------------------------------------*/
  private void razNbTryToOpen() {
    pNbTryToOpen = 0;
  }

  /*-----------------------------------------------------------*/
  // annule le délai avant nouvelle tentative d'ouverture
  void razStartDelayBeforeRetryOpen() {
    pStartDelayBeforeRetryOpen = NODELAY;
  }

  /*-----------------------------------------------------------*/
  private void removeAllEntries() {
    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("removeAllEntries");
      wTB.appendDescr("nbEntries", getNbEntries());
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    //
    pEntries.dispose();
  }

  /*-----------------------------------------------------------*/
  /**
   * Voici l'algorithme de supervision du pool
   * de manière à se conformer à l'état attendu spécifié dans pFutureState
   * 
   * On boucle tant qu'il ne s'agit pas de s'arrêter
   * <br/>
   * On élimine les entrées qui ne sont pas utilisées depuis 
   * pMaxUnuseTime ms, puis les entrées en erreur
   *  <br/>
   * Si l'état demandé change, on l'enregistre dans pKnownState
   * état dans pKnownState = 2 (démarré) ou 4 (arrêté) ==> démarrage arrêt
   * <br/>
   * Si l'état est démarré et que le nombre d'entrées
   * est inférieur au nombre prévu alors on en rajoute une
   * <br/>
   * Si l'état est arrêté, que le démarrage automatique est activé
   * et que le délai est écoulé (pStartDelayBeforeRetryOpen)
   * alors on repasse l'état du pool à démarré.
   */
  public void run() {
    // Each pass keeps this order: cleanup of idle entries, then of failing ones, then the state
    // change, then a top-up or retry, then a pause, so entries are counted after the purges. Any
    // Throwable ends supervision; it is traced, printed and logged, and the loop does not resume.
    super.run();
    //
    String wMess = getPoolResources().getLabel("log.supervisor.start", pPoolEntries.getAlias());
    pPoolEntries.getFatherPool().logPoolAction(wMess);
    //
    try {
      while (canContinue()) {
        // At trace level 10, traceRunning is given 20000 ms along with the current description.
        if (pTracer.traceLevelFilter(10)) traceRunning(20000L, toStringDescr());
        //
        doSuicideEntries();
        //
        logPurgeOnErrorEntries(purgeOnErrorEntries());
        // faut-il  set des modifs
        if (hasStateModified()) {
          // The known state takes the wanted one before it is acted on; a stop disposes all
          // entries, a start rebuilds them through initAllEntries, and any other state such as
          // locked only changes the known state; in each case the group's state is then set to it.
          setKnownState(pFutureState);
          //
          if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("run");
            wTB.appendDescr(LABEL_STATE, new String[] { getStateInString() });
            wTB.appendDescr("runnigDuration", new String[] { getRunningDurationJJHHMMSSmmm() });
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
          }
          //
          if (pKnownState == CPoolEntries.STATE_STOPPED) removeAllEntries();
          else if (pKnownState == CPoolEntries.STATE_STARTED) initAllEntries();
          //
          pPoolEntries.setState(pKnownState);
        }
        // A l'état supervisé STARTED
        if (isStarted() && !hasEnoughtEntries() && !hasTooManyTryToOpen()) {
          // il manque des entrées, on en ajoute une
          initOneEntry();
        }
        // A l'état supervisé STOPPED
        else if (isStopped() && pPoolEntries.isAutoStart() && isDelayBeforeRetryOpenExpired()) {
          // délai écoulé : nouvelle tentative de démarrage
          setStateStarted();
        }
        // attend un peu
        sleepTempo();
        //
      }
    } catch (Throwable e) {
      pTracer.trace(this, "run", e);
      e.printStackTrace();
      String wTitle = getPoolResources().getLabel("log.pool.cant.supervis");
      pLogger.logLine(this, wTitle, e);
    }
    //
    traceEndRunning();
  }

  /*-----------------------------------------------------------*/
  private synchronized void setFutureState(int aState) {
    // Synchronized so that writes from other threads and the read in hasStateModified use the same
    // lock.
    pFutureState = aState;
  }

  /*-----------------------------------------------------------*/
  private synchronized void setKnownState(int aState) {
    pKnownState = aState;
  }

  /*-----------------------------------------------------------*/
  /**
   * Démarre maintenant le délai avant nouvelle tentative d'ouverture
   */
  synchronized void setStartDelayBeforeRetryOpen() {
    setStartDelayBeforeRetryOpen(System.currentTimeMillis());
  }

  /*-----------------------------------------------------------*/
  /**
   * Mémorise le début du délai avant nouvelle tentative d'ouverture
   */
  synchronized void setStartDelayBeforeRetryOpen(long aStartTime) {
    // Passing NODELAY here would read as no delay running.
    pStartDelayBeforeRetryOpen = aStartTime;
  }

  /*-----------------------------------------------------------*/
  void setStateLocked() {
    // Run records the locked state without opening or removing entries, and while locked it
    // neither tops up nor retries a start.
    setFutureState(CPoolEntries.STATE_LOCKED);
  }

  /*-----------------------------------------------------------*/
  void setStateStart(boolean aStartState) {
    setFutureState(aStartState ? CPoolEntries.STATE_STARTED : CPoolEntries.STATE_STOPPED);
  }
  
  /*-----------------------------------------------------------*/
  void setStateStarted() {
    setStateStart(true);
  }
  
  /*-----------------------------------------------------------*/
  void setStateStopped() {
    setStateStart(false);
  }
  
  /*-----------------------------------------------------------*/
  void setStateStoppedTooManyTryToOpen() {
    // Asks for a stop and, only when auto-start is on, starts the retry delay after which run asks
    // for a start again.
    setStateStopped();
    //
    if (pPoolEntries.isAutoStart()) {
      setStartDelayBeforeRetryOpen();
      //
      if (pTracer.traceLevelFilter(9)) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_SSTMTO);
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
      }
    }
  }

  /*-----------------------------------------------------------*/
  void setStateUnlocked() {
    // Unlocking asks for the started state, so the next pass sees a change from locked and
    // rebuilds the entries up to their initial count.
    setFutureState(CPoolEntries.STATE_STARTED);
  }

  /*-----------------------------------------------------------*/
  void sleepTempoIntelligent() {
    // The multiplier is pStateFailed/10 in integer division, so 1 to 9 purging passes give a 0 ms
    // pause and 25 give twice pSleepDuration; with no purge the normal duration is used.
    if (pStateFailed > 0) {
        int multiplicator = pStateFailed /10;
        long sleepDuration = multiplicator * pSleepDuration;
        sleepTempo(sleepDuration);
    } else sleepTempo(pSleepDuration);
  }
  
  /*-----------------------------------------------------------*/
  void startPoolThread() throws CCommException {
    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_STARTSUPERV);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    //
    try {
      // Priority 4 is one below the normal thread priority; a thread already started makes start
      // throw IllegalThreadStateException, which is turned into CCommException code 53 with a
      // localized message.
      pThread.setPriority(4);
      pThread.start();
      //
    } catch (IllegalThreadStateException e1) {
      String wMessages = getPoolResources().getMessage("error.pool.distrib.cant.start", getId());
      throw new CCommException(53,wMessages);
    }
  }

}
