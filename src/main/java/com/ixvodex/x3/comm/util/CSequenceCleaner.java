/*
 * Keeps a registry of sequences and runs a background daemon thread that cleans up the ones that
 * have ended. CSequence objects report their lifecycle through the static hooks. Each hook
 * forwards to a single instance created when the class loads, and adds, updates or removes a
 * CSequenceDescriptor keyed by the sequence's hashCode. After each 4 second pause the thread scans
 * the descriptors. For each one still in state ENDED it finds the live thread of the same name
 * and, if that is a CSequence, calls releaseRefs on it. After end is called the hooks stop
 * changing the registry, and toXml reports its current contents.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomOutputFormat;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

public class CSequenceCleaner implements Runnable {

    /**
     * These names form the XML built by toXml: a sequencecleaner root, one sequences child
     * carrying nbcreated and size, and one sequence child per descriptor numbered by idx.
     */
    static final String ATTR_CREATED = "nbcreated";
    static final String ATTR_IDX = "idx";
    static final String ATTR_SIZE = "size";
    /**
     * Size of the array given to Thread.enumerate, so findThread never sees more than this many
     * threads.
     */
    static final int MAX_THREAD = 100;
    /**
     * Built during class initialization, and its constructor starts the scanning thread, so the
     * first use of any static member starts the cleaner.
     */
    private static CSequenceCleaner sSequenceCleaner = new CSequenceCleaner();
    static final String TAG_SCLEANER = "sequencecleaner";
    static final String TAG_SEQUENCE = "sequence";
    static final String TAG_SEQUENCES = "sequences";
    private static final String THREAD_NAME_PREFIXE = "X3";

    /**
     * Setting ENDED stamps the descriptor's end time, which makes it eligible for cleaning on the
     * next scan.
     */
    static void endSeq(CSequence aSequence) {
        sSequenceCleaner.setStateSeq(aSequence, ESeqState.ENDED);
    }

    /**
     * Removes the descriptor entirely; the FINALIZED state is only used in the trace. The same
     * object must be passed here as to instanciateSeq, because the key is its hashCode.
     */
    static void finalizeSeq(CSequence aSequence) {
        sSequenceCleaner.removeSeq(aSequence, ESeqState.FINALIZED);
    }

    public static CSequenceCleaner getSequenceCleaner() {
        return sSequenceCleaner;
    }

    /**
     * Until this is called every trace is skipped, and errors reach stderr only if setStdErrOn was
     * called.
     */
    public static void initTracer(ITracer aTracer) {
        sSequenceCleaner.doSetTracer(aTracer);
    }

    /**
     * Registers a new descriptor in INITIALIZED and counts it in the total of created sequences.
     */
    static void instanciateSeq(CSequence aSequence) {
        sSequenceCleaner.putNewSeq(aSequence, ESeqState.INITIALIZED);
    }

    public static void setStdErrOn() {
        sSequenceCleaner.doSetStdErrOn();
    }

    static void startSeq(CSequence aSequence) {
        sSequenceCleaner.setStateSeq(aSequence, ESeqState.STARTED);
    }

    /**
     * Guarded by this instance's lock and cleared only by end; nothing sets it back to true, so
     * after end the hooks only trace.
     */
    private boolean pContinue;
    /**
     * Concurrent map because putNewSeq and setStateSeq use it without the lock that the scan and
     * removeSeq hold.
     */
    ConcurrentHashMap<Integer, CSequenceDescriptor> pDescriptors;
    /**
     * Counts every registration and is never decremented on removal; it is reported as nbcreated.
     */
    private int pNbSeq;
    private boolean pStdErrOn;
    private Thread pThread;
    private ITracer pTracer;

    /**
     * The thread is started last, after the map and flag that run reads are set.
     */
    private CSequenceCleaner() {
        pTracer = null;
        pDescriptors = new ConcurrentHashMap<Integer, CSequenceDescriptor>();
        pContinue = true;
        pStdErrOn = false;
        initThread();
    }

    private synchronized void addOneSeq() {
        pNbSeq++;
    }

    /**
     * Holding the lock keeps removeSeq and the scan out while the XML is built. Indexes follow map
     * iteration order: with three descriptors, idx is 0, 1 and 2 in whatever order the map yields
     * them. An error is passed to showError and leaves the elements added so far.
     */
    private synchronized void addXmlInfos(Element aCleanerElmt) {
        try {
            Element wSeqsElmt = aCleanerElmt.getOwnerDocument().createElement(TAG_SEQUENCES);
            aCleanerElmt.appendChild(wSeqsElmt);
            wSeqsElmt.setAttribute(ATTR_CREATED, String.valueOf(getNbSeq()));
            wSeqsElmt.setAttribute(ATTR_SIZE, String.valueOf(pDescriptors.size()));
            Iterator<Map.Entry<Integer, CSequenceDescriptor>> wDescriptors = pDescriptors.entrySet().iterator();
            int wIdx = 0;
            while (wDescriptors.hasNext()) {
                CSequenceDescriptor wDescriptor = wDescriptors.next().getValue();
                Element wElmt = aCleanerElmt.getOwnerDocument().createElement(TAG_SEQUENCE);
                wSeqsElmt.appendChild(wElmt);
                wElmt.setAttribute(ATTR_IDX, String.valueOf(wIdx));
                wDescriptor.addXmlInfos(wElmt);
                wIdx++;
            }
        }
        catch (Throwable e) {
            showError(e);
        }
    }

    /**
     * Falls back to the null tracer, so the document can be built before initTracer is called.
     */
    private CLDomDocument buildDocReply() {
        ITracer wTracer = pTracer != null ? pTracer : CTracerNull.getInstance();
        CLDomDocument wReplyDocument = new CLDomDocument(wTracer);
        CLDomElement wElemnt = wReplyDocument.createElement(TAG_SCLEANER);
        wElemnt.setAttribute("stamp", CDuration.getStampInStr());
        wReplyDocument.appendChild(wElemnt);
        return wReplyDocument;
    }

    /**
     * Gives a name such as X3CSequenceCleaner_ followed by the current nanoTime value.
     */
    private String buildThreadName() {
        StringBuilder wSB = new StringBuilder();
        wSB.append(THREAD_NAME_PREFIXE);
        wSB.append(getClass().getSimpleName()).append('_').append(System.nanoTime());
        return wSB.toString();
    }

    /**
     * The state becomes CLEANING before the lookup. From then on it is no longer ENDED, so
     * mustBeCleaned is false and later scans do not retry it, whether or not a thread was found.
     * Only a matching CSequence thread gets releaseRefs and the CLEANED state.
     */
    private void clean(CSequenceDescriptor aDescriptor) {
        aDescriptor.setSeqState(ESeqState.CLEANING);
        if (isTraceCallsOn()) {
            trace("clean", aDescriptor.getName(), ESeqState.CLEANING);
        }
        Thread wThread = findThread(aDescriptor.getName());
        boolean isFound = (wThread != null);
        boolean isSequence = isFound && (wThread instanceof CSequence);
        if (isSequence) {
            // Each buffer taken with popTraceBuffer is handed back with pushTraceBuffer after
            // tracing; the other trace helpers follow the same pattern.
            if (isTraceDebugOn()) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("clean");
                wTB.appendDescr("NbSeq", getNbSeq());
                wTB.appendDescr("Name", new String[] { aDescriptor.getName() });
                wTB.appendDescr("Found", isFound);
                wTB.appendDescr("isSequence", isSequence);
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
            ((CSequence) wThread).releaseRefs();
            aDescriptor.setSeqState(ESeqState.CLEANED);
            trace("clean", aDescriptor.getName(), ESeqState.CLEANED);
        }
    }

    private synchronized void doSetStdErrOn() {
        pStdErrOn = true;
    }

    /**
     * Waits at most 5 seconds. Because the loop checks the flag only after its 4 second sleep, the
     * thread normally stops within one sleep plus one scan. A failure in join is ignored.
     */
    public void end() {
        setContinue(false);
        try {
            if (pThread.isAlive()) {
                pThread.join(5000L);
            }
        }
        catch (Exception ex) {}
        if (isTraceCallsOn()) {
            traceFormated("end", "ended isAlive=[%b]", new Object[] { pThread.isAlive() });
        }
    }

    /**
     * Lists live threads in the calling thread's group and its subgroups. When called from a scan,
     * that is the cleaner thread's group. Returns the first thread whose name matches ignoring
     * case, or null when none matches or enumeration fails.
     */
    private Thread findThread(String aName) {
        Thread wFoundThread = null;
        CTraceBuffer wTB = null;
        if (isTraceBufferOn()) {
            wTB = pTracer.popTraceBuffer();
        }
        try {
            Thread[] wThreads = new Thread[MAX_THREAD];
            int wNbThread = Thread.enumerate(wThreads);
            if (wNbThread > MAX_THREAD) {
                if (isTraceCallsOn()) {
                    traceFormated("findThread", "Too much threads: [%b]>[%d]. Limit find !", new Object[] { wNbThread, MAX_THREAD });
                }
                wNbThread = MAX_THREAD;
            }
            // The buffer is traced once with the thread count, then cleared and reused to collect
            // one entry per examined thread.
            if (wTB != null) {
                wTB.appendMethodName("findThread");
                wTB.appendDescr("NbThread", wNbThread);
                pTracer.trace(this, 9, wTB);
                wTB.delete();
                wTB.appendMethodName("findThread");
            }
            for (int wI = 0; wI < wNbThread; wI++) {
                Thread wThread = wThreads[wI];
                if (wThread != null) {
                    String wName = wThread.getName();
                    if (wTB != null) {
                        wTB.appendDescr("Thread", wI, wName);
                    }
                    if (wName.equalsIgnoreCase(aName)) {
                        wFoundThread = wThread;
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            showError(e);
        }
        if (wTB != null) {
            wTB.appendDescr("Found", wFoundThread != null);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return wFoundThread;
    }

    private synchronized boolean getContinue() {
        return pContinue;
    }

    private synchronized int getNbSeq() {
        return pNbSeq;
    }

    /**
     * Daemon, so it does not keep the JVM alive when end is never called.
     */
    private void initThread() {
        pThread = new Thread(this);
        pThread.setDaemon(true);
        pThread.setName(buildThreadName());
        pThread.start();
    }

    private synchronized boolean isStdErrOn() {
        return pStdErrOn;
    }

    /**
     * Each isTrace helper is false when no tracer is set, which lets callers use pTracer directly
     * after a true result.
     */
    private boolean isTraceDebugOn() {
        if (hasTracer() && pTracer.isTraceDebugOn()) {
            return true;
        }
        return false;
    }

    private boolean isTraceCallsOn() {
        if (hasTracer() && pTracer.isTraceCallsOn()) {
            return true;
        }
        return false;
    }

    private boolean isTraceBufferOn() {
        if (hasTracer() && pTracer.isTraceBufferOn()) {
            return true;
        }
        return false;
    }

    private boolean hasTracer() {
        if (pTracer != null) {
            return true;
        }
        return false;
    }

    /**
     * Counts every descriptor that has an end time, but cleans only those still ENDED. Suppose A
     * is ENDED and B is CLEANED: both count as died, and only A is passed to clean. Entries leave
     * the map only through finalizeSeq, so a cleaned one is counted again on each later scan.
     */
    private synchronized void lookAtSequences() {
        try {
            Iterator<Map.Entry<Integer, CSequenceDescriptor>> wDescriptors = pDescriptors.entrySet().iterator();
            StringBuilder wSB = new StringBuilder();
            int wNbDied = 0;
            while (wDescriptors.hasNext()) {
                CSequenceDescriptor wDescriptor = wDescriptors.next().getValue();
                if (wDescriptor.mustBeFinalized()) {
                    // With two died descriptors the text reads " 1" plus A's description, then "
                    // ;" and " 2" plus B's.
                    if (++wNbDied > 1) {
                        wSB.append(' ').append(';');
                    }
                    wSB.append(' ');
                    wSB.append(wNbDied);
                    wDescriptor.addDescrInSB(wSB);
                    if (wDescriptor.mustBeCleaned()) {
                        clean(wDescriptor);
                    }
                }
            }
            if (isTraceDebugOn()) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("lookAtSeq");
                wTB.appendDescr("nbSeq", getNbSeq());
                wTB.appendDescr("nbDescriptors", pDescriptors.size());
                wTB.appendDescr("nbDiedSeqs", wNbDied);
                if (wNbDied > 0) {
                    wTB.appendDescr("DiedSeqs", new String[] { wSB.toString() });
                }
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
        }
        catch (Throwable e) {
            showError(e);
        }
    }

    /**
     * A descriptor already stored under the same hashCode is replaced and reported as an error,
     * and the counter still goes up.
     */
    private void putNewSeq(CSequence aSequence, ESeqState aSeqState) {
        if (getContinue()) {
            CSequenceDescriptor wPreviousDescriptor = pDescriptors.put(aSequence.hashCode(), new CSequenceDescriptor(aSequence.getName(), aSeqState));
            addOneSeq();
            if (wPreviousDescriptor != null) {
                String wMess = String.format("Can't find the sequence [%s] to remove it.", new Object[] { aSequence.getName() });
                showError(new Exception(wMess));
            } else if (isTraceCallsOn()) {
                trace("putNewSeq", aSequence, aSeqState);
            }
        } else {
            // Like the other traces, this message appears only when debug tracing is on.
            traceFormated("putNewSeq", "DON'T STORE SEQ. getContinue=[%b] seq=[%s] state=[%s]", new Object[] { getContinue(), aSequence.getName(), aSeqState.name() });
        }
    }

    /**
     * Synchronized, so it waits for a running scan, which holds the same lock, rather than
     * removing mid-iteration.
     */
    private synchronized void removeSeq(CSequence aSequence, ESeqState aSeqState) {
        if (getContinue()) {
            CSequenceDescriptor wRemovedDescriptor = pDescriptors.remove(aSequence.hashCode());
            if (wRemovedDescriptor == null) {
                String wMess = String.format("Can't find the sequence [%s] to remove it.", new Object[] { aSequence.getName() });
                showError(new Exception(wMess));
            } else if (isTraceCallsOn()) {
                trace("removeSeq", aSequence, aSeqState);
            }
        } else {
            traceFormated("removeSeq", "DON'T REMOVE SEQ. getContinue=[%b] seq=[%s] state=[%s]", new Object[] { getContinue(), aSequence.getName(), aSeqState.name() });
        }
    }

    /**
     * The flag is tested only after each sleep, so one last scan may still run after end unless
     * the registry is empty.
     */
    @Override
    public void run() {
        if (isTraceCallsOn()) {
            traceFormated("run", "started isAlive=[%b]", new Object[] { pThread.isAlive() });
        }
        while (getContinue()) {
            sleep(4000L);
            if (pDescriptors.isEmpty()) {
                continue;
            }
            lookAtSequences();
        }
    }

    private synchronized void setContinue(boolean aContinue) {
        pContinue = aContinue;
    }

    /**
     * An unregistered sequence is reported through showError and otherwise ignored.
     */
    private void setStateSeq(CSequence aSequence, ESeqState aSeqState) {
        if (getContinue()) {
            CSequenceDescriptor wSequenceDescriptor = pDescriptors.get(aSequence.hashCode());
            if (wSequenceDescriptor != null) {
                wSequenceDescriptor.setSeqState(aSeqState);
                trace("setStateSeq", aSequence, aSeqState);
            } else {
                String wMess = String.format("Can't find the sequence [%s] to set state [%s]", new Object[] { aSequence.getName(), aSeqState.name() });
                showError(new Exception(wMess));
            }
        } else {
            traceFormated("setStateSeq", "DON'T SET STATE SEQ. getContinue=[%b] seq=[%s] state=[%s]", new Object[] { getContinue(), aSequence.getName(), aSeqState.name() });
        }
    }

    private void doSetTracer(ITracer aTracer) {
        pTracer = aTracer;
    }

    /**
     * Errors go to the tracer when call tracing is on, otherwise to stderr only if enabled, and
     * are dropped in every other case.
     */
    private void showError(Throwable e) {
        if (isTraceCallsOn()) {
            pTracer.trace(this, e);
        } else if (isStdErrOn()) {
            e.printStackTrace();
        }
    }

    /**
     * An interrupt is swallowed, so interrupting the thread does not stop the loop; only end does.
     */
    private void sleep(long aTempo) {
        try {
            Thread.sleep(aTempo);
        }
        catch (Throwable ex) {}
    }

    /**
     * Builds a fresh document on each call, so each reply is a snapshot taken under addXmlInfos's
     * lock.
     */
    private String toFormatedXml(CLDomOutputFormat aFormat) {
        CLDomDocument wReplyDocument = buildDocReply();
        addXmlInfos(wReplyDocument.getDocumentElement());
        return wReplyDocument.serialize(aFormat);
    }

    public String toMultiLineXml() {
        return toFormatedXml(new CLDomOutputFormat(true, true));
    }

    public String toXml() {
        return toFormatedXml(CLDomOutputFormat.getOutputFormatForSubTree());
    }

    private void trace(String aMethod, CSequence aSequence, ESeqState aSeqState) {
        trace(aMethod, aSequence.getName(), aSeqState);
    }

    /**
     * Every trace carries the created count and the current map size alongside the sequence and
     * state.
     */
    private void trace(String aMethod, String aSeqName, ESeqState aSeqState) {
        if (pTracer != null && pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(aMethod);
            wTB.appendDescr("nbSeq", getNbSeq());
            wTB.appendDescr("nbDescriptors", pDescriptors.size());
            wTB.appendDescr("Sequence", new String[] { aSeqName });
            wTB.appendDescr("aSeqState", new String[] { aSeqState.name() });
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    private void traceFormated(String aMethod, String aFormat, Object... aArgs) {
        if (pTracer != null && pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(aMethod);
            wTB.append(' ');
            wTB.append(String.format(aFormat, aArgs));
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }
}
