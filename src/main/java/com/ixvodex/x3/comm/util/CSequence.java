package com.ixvodex.x3.comm.util;

import com.ixvodex.testers.util.CLockerBase;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

/**
 * The Class CSequence.
 *
 */
public class CSequence extends Thread {

    /**
     * 120000 ms, which is 2 minutes. The constructor overwrites both timeout fields, so this only
     * shows before it runs.
     */
    public static final long TIME_MAX = 120000L;

    /**
     * A marker, never stored as the current order: setOrderToSend keeps the previous order and
     * flags it as new, so that order runs again.
     */
    public static final int ORDER_SAME_ORDER = 8;
    public static final int ORDER_END = 9;

    public static final String LIB_ORDER_END = "END";

    public static final String LIB_ORDER_SAME_ORDER = "ORDER_SAME_ORDER";
    protected static final String LIB_ORDER_UNKNOWN = "UNKNOWN";
    /**
     * The initial value of both the current and the next order. If it is still current when the
     * loop runs, the base doCurrentOrder ends the sequence with code 21.
     */
    protected static final int ORDER_UNKNOWN = 0;

    private static final String THREAD_NAME_PREFIXE = "X3_";

    /**
     * Gives names such as "X3_MySeq_<nanoTime>", so sequences of the same class can be told apart
     * in traces.
     */
    private static String buildSequenceName(Class<?> aClass) {
        StringBuilder wSB = new StringBuilder();
        wSB.append(THREAD_NAME_PREFIXE);
        wSB.append(aClass.getSimpleName());
        wSB.append('_');
        wSB.append(System.nanoTime());

        return wSB.toString();
    }

    /** The comm client */
    protected ICommClient pCommClient;
    /** The sequence launcher */
    protected ISequenceLauncher pLauncher = null;
    /** local object contains information about the result of sequence */
    protected CCommReply pCommReply = null;
    /** time out of reply. */
    protected long pTimeOutReply = TIME_MAX;
    /** time out of the global sequence. */
    protected long pTimeoutSequence = TIME_MAX;
    /** The tracer. */
    protected ITracer pTracer;

    /**
     * Instanciates a new comm sequence.
     */
    public CSequence(ITracer aTracer, ICommClient aCommClient, ISequenceLauncher aLauncher, long aTimeoutSequence, long aTimeout) {
        // Daemon, so a sequence thread still waiting does not keep the JVM alive.
        super.setDaemon(true);
        super.setName(buildSequenceName(getClass()));

        // CSequenceCleaner will do the finalization
        CSequenceCleaner.instanciateSeq(this);

        pTracer = aTracer;
        pCommClient = aCommClient;
        pLauncher = aLauncher;
        // Both lockers are created before the thread can start, because runSequence calls
        // prepareWaitSequence before start().
        pReplyLocker = new CLockerBase(pTracer);
        pSequenceLocker = new CLockerBase(pTracer);
        pTimeoutSequence = aTimeoutSequence;
        pTimeOutReply = aTimeout;
    }

    public CSequence(ITracer aTracer, ICommClient aCommClient, long aTimeoutSequence, long aTimeout) {
        this(aTracer, aCommClient, null, aTimeoutSequence, aTimeout);
    }

    /**
     * Break a waited of reply of transaction.
     */
    protected void breakWaitingReply() {
        // Called from another thread once the reply has been handled; it releases waitReply in the
        // sequence thread.
        if (pTracer.isTraceCallsOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("breakWaitingReply");
            wTB.append(" Notify the Sequence Thread.");
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        pReplyLocker.breakWaiting();
    }

    /**
     * Break the current waited sequence. Called by a other thread when the global
     * thread is waited.
     */
    void breakWaitingSequence() {
        if (pTracer.isTraceCallsOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("breakWaitingSequence");
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        // Null check because releaseRefs clears the locker, and this runs again at the end of run.
        if (pSequenceLocker != null) {
            pSequenceLocker.breakWaiting();
        }
    }

    /**
     * Gererate the request from order to send for according the the current order
     * to send. This method is called in the sequence thread. If order is unknown,
     * ends the sequence
     *
     * @throws CCommException
     *             the comm exception
     */
    protected void doCurrentOrder() throws CCommException {
        // The base class only knows ORDER_END; subclasses add their own orders. An unknown order
        // records code 21 without throwing, and the loop stops because continue is set to false.
        switch (getOrderToSend()) {
            case ORDER_END:
                setContinue(false);
                break;
            default:
                setRunningException(new CCommException(21,
                                "Unknown order=[" + getOrderToSend() + "]"));
                setContinue(false);
        }
    }

    /**
     * The base class always throws code 21. Subclasses that process replies override this.
     */
    protected int doCurrentReply() throws CCommException {
        throw new CCommException(21, "Unknown order=[" + getOrderToSend() + "]");
    }

    /**
     * Ends the thread.
     *
     * @throws CCommException
     *             the comm exception
     */
    protected void end() throws CCommException {
        if (pTracer.traceLevelFilter(1)) {
            pTracer.trace(this, 1, ".end");
        }

        // Stops the loop, then waits at most 5000 ms for the thread to die. If it is still alive
        // after that, the method returns anyway.
        setContinue(false);

        if (isSequenceThreadAlive()) {
            joinSequenceThread(5000L);
        }

        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("end");
            wTB.append(" after kill sequence thread");
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

    }

    /**
     * Manage the grabage collector of virtual machine. in a trace enable
     * environment , place a trace on the call
     *
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {

        // Finalization is passed to CSequenceCleaner, which also gets startSeq and endSeq from
        // run.
        CSequenceCleaner.finalizeSeq(this);

        super.finalize();
    }

    public ICommClient getCommClient() {
        return pCommClient;
    }

    /**
     * Gets the request.
     *
     * @return the request
     */
    public CCommReply getCommReply() {
        return pCommReply;
    }

    /**
     * Gets the continue flag.
     *
     * @return the continue flag
     */
    private boolean getContinue() {
        return pContinue;
    }

    /**
     * Gets the launcher.
     *
     * @return the launcher
     */
    protected ISequenceLauncher getLauncher() {
        return pLauncher;
    }

    /**
     * Gets the order to send.
     *
     * @return the order to send
     */
    protected int getOrderToSend() {
        return pOrderToSend;
    }

    /**
     * Gets the running exception.
     *
     * @return the running exception
     */
    protected CCommException getRunningException() {
        return pRunningException;
    }

    /**
     * Checks for running exception.
     *
     * @return true, if successful
     */
    protected boolean hasRunningException() {
        if (pRunningException != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if is current order.
     *
     * @param aOrder
     *            the order
     * @return true, if is current order
     */
    protected boolean isCurrentOrder(int aOrder) {
        if (pOrderToSend == aOrder) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if a new order to send.
     *
     * @return true, a new one
     */
    protected boolean isNewOrderToSend() {
        return pIsNewOrderToSend;
    }

    /**
     * Checks if is the sequence thread alive.
     *
     * @return true, if is the sequence thread alive.
     */
    public boolean isSequenceThreadAlive() {
        // False both before start() and after run has returned.
        boolean wIsAlive = super.isAlive();

        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("isSequenceThreadAlive");
            wTB.append(" test the live of the thread");
            wTB.appendDescr("isAlive", wIsAlive);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        return wIsAlive;
    }

    /**
     * Checks if is waiting reply.
     *
     * @return true, if is waiting reply.
     */
    protected boolean isWaitingReply() {
        return pReplyLocker.isWaiting();
    }

    public void joinSequenceThread(long aTimeOut) {
        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("joinSequenceThread");
            wTB.append(" wait the death of the tread");
            wTB.appendDescr("TimeOut", aTimeOut);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        // An InterruptedException only ends the join early and shows up in the trace; the method
        // returns normally either way.
        long wStartTime = System.currentTimeMillis();
        Exception wInterruptedException = null;
        try {
            super.join(aTimeOut);
        } catch (InterruptedException e) {
            wInterruptedException = e;
        }
        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("joinSequenceThread");
            wTB.appendDescr("duration", System.currentTimeMillis() - wStartTime);
            wTB.appendDescr("interupted", wInterruptedException != null);
            if (wInterruptedException != null) {
                wTB.appendDescr("interuption", new String[] { wInterruptedException.getMessage() });
            }
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Test if if the reply must be waited for the request to send.
     *
     * @return true if the reply must be waited false otherwise
     */
    protected boolean mustWaitreply() {
        // Every order except ORDER_END waits for a reply.
        return !isCurrentOrder(ORDER_END);
    }

    /**
     * Order to a string.
     *
     * @param aOrder
     *            the order
     * @return the string
     */
    protected String order2String(int aOrder) {
        if (aOrder == ORDER_END) {
            return LIB_ORDER_END;
        } else if (aOrder == ORDER_SAME_ORDER) {
            return LIB_ORDER_SAME_ORDER;
        } else {
            return LIB_ORDER_UNKNOWN + "(" + aOrder + ')';
        }
    }

    /**
     * Prepare wait reply, must be called before the process of sending.
     */
    protected void prepareWaitReply() {

        if (pTracer.traceLevelFilter(1)) {
            pTracer.trace(this, 1, ".prepareWaitReply");
        }

        // Must come before doCurrentOrder, so a reply that is handled while the request is still
        // being sent still releases waitReply.
        pReplyLocker.prepareWaiting();
    }

    /**
     * Prepare to waiting one potential next sequence.
     */
    protected void prepareWaitSequence() {

        if (pTracer.traceLevelFilter(1)) {
            pTracer.trace(this, 1, ".prepareWaitSequence");
        }

        pSequenceLocker.prepareWaiting();
    }

    /**
     * Raz running exception.
     */
    protected void razRunningException() {
        pRunningException = null;
    }

    /**
     * Release the references.
     */
    protected void releaseRefs() {
        if (pTracer.isTraceCallsOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("releaseRefs");
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        // From here on getCommClient returns null. The null tracer lets the trace calls still made
        // by this thread keep working.
        pLauncher = null;
        pCommClient = null;

        if (pReplyLocker != null) {
            pReplyLocker.releaseRefs();
            pReplyLocker = null;
        }
        if (pSequenceLocker != null) {
            pSequenceLocker.releaseRefs();
            pSequenceLocker = null;
        }

        pSequenceLocker = null;
        pTracer = CTracerNull.getInstance();
    }

    /**
     * Run the sequence.
     */
    @Override
    public void run() {
        // Each pass checks the recorded exception, prepares the reply wait, sends the current
        // order, waits for the reply, then promotes the next order. Any throwable stops the loop
        // and is kept for runSequence.
        CSequenceCleaner.startSeq(this);

        setContinue(true);

        while (getContinue()) {
            try {
                if (pTracer.isTraceCallsOn()) {
                    CTraceBuffer wTB = pTracer.popTraceBuffer();
                    wTB.appendMethodName("run");
                    wTB.appendDescr("Order", new String[] { order2String(getOrderToSend()), String.valueOf(getOrderToSend()) });
                    wTB.appendDescr("NewOrder", pIsNewOrderToSend);
                    wTB.appendDescr("hasRunningException", hasRunningException());
                    pTracer.trace(this, 1, wTB);
                    pTracer.pushTraceBuffer(wTB);
                }

                // Catches an exception recorded without throwing, as the base doCurrentOrder does
                // for unknown orders.
                if (hasRunningException()) {
                    setContinue(false);
                    continue;
                }
                boolean wMustWaitreply = mustWaitreply();
                if (wMustWaitreply) {
                    prepareWaitReply();
                }
                doCurrentOrder();
                if (wMustWaitreply) {
                    waitReply();
                }
                // The next order only takes effect after the reply has been handled. Subclasses
                // choose it with setNextOrderToSend while sending or reading the reply.
                validNextOrderToSend();
            } catch (CCommException e) {
                setRunningException(e);
                setContinue(false);
            } catch (Throwable e) {
                // Any other throwable, runtime errors included, is wrapped as code 21, so the
                // caller always gets a CCommException.
                setRunningException(new CCommException(21, e, e.getClass()
                                .getSimpleName() + " thrown during the sequence."));

                setContinue(false);
            }
        } // fin while

        // Wakes waitSequence in the caller as soon as the loop ends, before the references are
        // released.
        breakWaitingSequence();

        releaseRefs();

        CSequenceCleaner.endSeq(this);

        // Short pause before the end of the thread
        tempo(50);
    }

    /**
     * Run the sequence, first order is aOrder.
     *
     * @param aOrder
     *            the fisrt order
     * @param aCommReply
     *            the comm reply request
     * @return the comm reply
     * @throws CCommException
     *             the comm exception
     */
    protected CCommReply runSequence(int aOrder, CCommReply aCommReply) throws CCommException {

        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("runSequence");
            wTB.appendDescr("FisrtOrder", new String[] { order2String(aOrder) });
            wTB.appendDescr("hasCommReply", aCommReply != null);
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        // Checked before any thread starts, so a missing reply fails without side effects.
        if (aCommReply == null) {
            throw new CCommException(21, "No reply when start.");
        }

        setOrderToSend(aOrder);

        // Prepare the waiting before the start of the thread
        prepareWaitSequence();
        startSequence(aCommReply);

        try {
            // waitSequence always calls end(), so this also stops the thread and waits up to 5 s
            // for it to die.
            waitSequence();
        } catch (CCommException e2) {
            // The wait failure is attached to the exception the thread recorded, so the caller
            // sees the thread's cause first.
            CCommException wException = pRunningException;
            if (wException != null) {
                wException.addComplement(e2);
            } else {
                wException = e2;
            }
            pTracer.trace(this, ".runSequence", wException);
            throw wException;
        }

        if (pRunningException != null) {
            pTracer.trace(this, ".runSequence:", pRunningException);
            throw pRunningException;
        }

        if (pCommReply == null) {
            pCommReply = new CCommReply(99, 0);
            pCommReply.getMessages().addMessageError("end of sequence. no reply !");
        }

        return pCommReply;
    }

    /**
     * Start the sequence, first order is aOrder, after that start other action with
     * the launcher.
     *
     * @param aLauncher
     *            the launcher
     * @param aOrder
     *            the order
     * @param aAdxdReply
     *            the comm reply request
     * @throws CCommException
     *             the comm exception
     */
    protected void runSequenceAsync(ISequenceLauncher aLauncher, int aOrder, CCommReply aAdxdReply) throws CCommException {

        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("runSequenceAsync");
            wTB.appendDescr("FisrtOrder", new String[] { order2String(aOrder) });

            wTB.append(aAdxdReply.toStringDescr());
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        // Replace the launcher with the given one
        pLauncher = aLauncher;

        // Unlike runSequence, nothing waits for the sequence to finish: this returns right after
        // the thread starts.
        setOrderToSend(aOrder);

        startSequence(aAdxdReply);
    }

    /**
     * Sets the continue flag.
     *
     * @param aOk
     *            the new continue
     */
    synchronized void setContinue(boolean aOk) {
        pContinue = aOk;
    }

    /**
     * Sets the next order to send.
     *
     * @param aOrder
     *            the new next order to send
     */
    protected void setNextOrderToSend(int aOrder) {
        pNexOrderToSend = aOrder;
    }

    /**
     * Sets the order to send. Attempt the cas of ORDER_SAME_ORDER
     *
     * @param aOrder
     *            the new order to send
     */
    private void setOrderToSend(int aOrder) {
        // Example: current 3, new 3 gives not new, current stays 3. New 8 gives new, current stays
        // 3. New 9 gives new, current becomes 9.
        pIsNewOrderToSend = (pOrderToSend != aOrder) || aOrder == ORDER_SAME_ORDER;

        if (aOrder != ORDER_SAME_ORDER) {
            pOrderToSend = aOrder;
        }
    }

    /**
     * Sets the running exception.
     *
     * @param aException
     *            the new running exception
     */
    protected void setRunningException(CCommException aException) {
        pRunningException = aException;
    }

    /**
     * Start a sequence.
     *
     * @param aCommReply
     *            the comm reply request to execute.
     * @throws CCommException
     *             the comm exception
     */
    private void startSequence(CCommReply aCommReply) throws CCommException {
        pCommReply = aCommReply;
        razRunningException();
        try {
            // Runs one step below normal priority. A Thread can start only once, so a second run
            // on the same instance fails here with code 21.
            setPriority(Thread.NORM_PRIORITY - 1);
            start();
        } catch (IllegalThreadStateException e) {
            throw new CCommException(21, "Can't start thread [" + e.toString() + "]");
        }
    }

    /**
     * Tempo.
     *
     * @param aTempo
     *            the tempo
     */
    private void tempo(long aTempo) {
        try {
            sleep(aTempo);

        } catch (Exception e) {
        }
    }

    /**
     * Valid the new current order from next order.
     */
    private void validNextOrderToSend() {
        setOrderToSend(pNexOrderToSend);
    }

    /**
     * Waits the Reply of command.
     *
     * @throws CCommException
     *             when interrupted or on time out
     */
    protected void waitReply() throws CCommException {
        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("waitReply");
            wTB.append(" Begin waiting.");
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        long wTimeStart = System.currentTimeMillis();
        // /////////////////////////
        // Locker
        // /////////////////////////
        try {
            // Any exception from the wait becomes code 3. The timeout check in finally still runs
            // afterwards: if the duration reached pTimeOutReply, code 1 is thrown instead,
            // replacing code 3. Example: timeout 120000, wait returns after 120004 ms, so code 1
            // is thrown even though the wait returned normally.
            pReplyLocker.startWaiting(pTimeOutReply);
        } catch (Exception e) {
            throw new CCommException(3, e.getMessage());
        } finally {
            long wDuration = System.currentTimeMillis() - wTimeStart;
            boolean wTimeOut = (wDuration >= pTimeOutReply);

            if (pTracer.isTraceDebugOn()) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("waitReply");
                wTB.append(" End waiting.");
                wTB.appendDescr("Duration", wDuration);
                wTB.appendDescr("MaxWaiting", pTimeOutReply);
                wTB.appendDescr("TimeOut", wTimeOut);
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }

            if (wTimeOut) {
                throw new CCommException(1,
                                CStringFacilities.sprintf("The duration [%s] of the request [%s] is equal or longer than the timeout value [%s].", String
                                                .valueOf(wDuration), order2String(getOrderToSend()), String.valueOf(pTimeOutReply)));
            }
        }
    }

    /**
     * Wait the waited time of the global sequence.
     */
    protected void waitSequence() throws CCommException {
        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("waitSequence");
            wTB.append(" Begin waiting.");
            wTB.appendDescr("TimeoutSequence", pTimeoutSequence);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        long wTimeStart = System.currentTimeMillis();
        try {
            // Only an interruption turns into the code 1 timeout message. The finally block runs
            // end() on every path, stopping and joining the thread.
            CLockerBase wSequenceLocker = pSequenceLocker;
            if (wSequenceLocker != null) {
                wSequenceLocker.startWaiting(pTimeoutSequence);
            }
        } catch (InterruptedException e) {
            long wDuration = System.currentTimeMillis() - wTimeStart;
            throw new CCommException(1,
                            CStringFacilities.sprintf("The duration [%s] of the sequence [%s] is equal or longer than the timeout value [%s].", String
                                            .valueOf(wDuration), CStringFacilities.getClasseName(getClass()), String.valueOf(pTimeoutSequence)));
        } finally {
            end();
        }

        long wDuration = System.currentTimeMillis() - wTimeStart;
        // Here the timeout is only traced, never thrown; success is judged by the order check
        // below.
        boolean wTimeOut = (wDuration >= pTimeoutSequence);

        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("waitSequence");
            wTB.append(" End waiting.");
            wTB.appendDescr("Duration", wDuration);
            wTB.appendDescr("MaxWaiting", pTimeoutSequence);
            wTB.appendDescr("TimeOut", wTimeOut);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        // pCommReply was set by startSequence and is not cleared by releaseRefs.
        pCommReply.setDuration(wDuration);

        // A wait that returns before the sequence reached ORDER_END, for example on timeout or
        // after an error, fails with code 99. runSequence then attaches this to any exception the
        // thread recorded.
        if (pOrderToSend != ORDER_END) {
            throw new CCommException(99, "Sequence not ended. CurrentOrder=["
                            + order2String(pOrderToSend) + "]  Duration=[" + wDuration + "]");
        }

    }

    /** The flag of continuation of the sequence */
    private volatile boolean pContinue = true;
    /**
     * Volatile because the sequence thread writes it and the caller's thread reads it in
     * waitSequence.
     */
    private volatile int pOrderToSend = ORDER_UNKNOWN;
    private volatile int pNexOrderToSend = ORDER_UNKNOWN;
    private volatile boolean pIsNewOrderToSend;
    /** The running exception */
    private CCommException pRunningException = null;
    /** The common reply locker */
    private CLockerBase pReplyLocker;
    /** The locker for synchroniaztion of the global sequence. */
    private CLockerBase pSequenceLocker;
}
