/*
 * Manages one named group of pool entries inside a parent CIxvodexPool. It owns the live
 * CPoolEntry list, a supervisor, a distributor, an executor pool, a logger and optional trace
 * channels, and keeps an integer state for start, stop, lock and unlock. Construction builds these
 * collaborators in a fixed order and starts at once when the definition is autoStart. Each
 * administrative action sets a transitional state and notifies the supervisor; the synchronous
 * variants then hand a target state and a timeout to a CStateWaiter. Requests enter through
 * sendActionCallRemote, which checks state and definition before passing them to the distributor,
 * while the inner CEntries walks its Vector through ITraverser objects whose true return ends the
 * walk.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliFactory;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CException;
import com.ixvodex.util.CObjectBase;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.util.logging.IActivityConfig;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;

import java.util.Vector;

@JmxGenerate
public class CPoolEntries extends CPoolObjectBase implements IDescriber, ITraceDescriber {
    /**
     * Wrapper around the Vector of CPoolEntry; adds, removes and traversals lock the Vector
     * itself, so a traverser that calls back into remove (as CEntriesPurger does) reenters the
     * same monitor on the same thread instead of blocking.
     */
    public class CEntries extends CPoolObjectBase implements ITraversable {
        /**
         * Writes each entry's description under the given element; returns false so every entry is
         * visited.
         */
        class CEntriesDescriberInDOM implements ITraverser {
            CLDomElement pDescrElement = null;

            CEntriesDescriberInDOM(CLDomElement aDescrElement) {
                pDescrElement = aDescrElement;
            }

            public boolean doWhenTraverse(Object aValue, int aIdx) {
                ((CPoolEntry) aValue).addDescrInDOM(pDescrElement);
                return false;
            }

            /**
             * In this and every other traverser here the When overload ignores its argument and
             * behaves like the two-argument form.
             */
            public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
                return doWhenTraverse(aValue, aIdx);
            }
        }

        /**
         * Disposes every entry without taking it out of the list; CEntries.dispose empties the
         * Vector afterwards.
         */
        class CEntriesDestroyer implements ITraverser {
            public boolean doWhenTraverse(Object aValue, int aIdx) {
                ((CPoolEntry) aValue).dispose();
                return false;
            }

            public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
                return doWhenTraverse(aValue, aIdx);
            }
        }

        /**
         * Marks every entry with the same exception; never returns true, so no entry is skipped.
         */
        class CEntriesOnErrorSetter implements ITraverser {
            private final CCommException pException;

            CEntriesOnErrorSetter(CCommException e) {
                pException = e;
            }

            public boolean doWhenTraverse(Object aValue, int aIdx) {
                ((CPoolEntry) aValue).setOnError(pException);
                return false;
            }

            public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
                return doWhenTraverse(aValue, aIdx);
            }
        }

        class CEntriesProtocolNumGetter implements ITraverser {
            /**
             * Starts at -1, so an empty list or a list where no entry knows its protocol yields
             * -1.
             */
            int pRemoteProtocolNum = -1;

            public boolean doWhenTraverse(Object aValue, int aIdx) {
                pRemoteProtocolNum = ((CPoolEntry) aValue).getRemoteProtocolNum();
                // Returning true once an entry reports something other than -1 ends the walk, so
                // the first known number met wins.
                return (pRemoteProtocolNum != -1);
            }

            public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
                return doWhenTraverse(aValue, aIdx);
            }

            int getRemoteProtocolNum() {
                return pRemoteProtocolNum;
            }
        }

        /**
         * Disposes, removes and counts each entry that reports isOnError; it is used with the
         * reverse walk, so removing index i leaves indexes 0 to i-1, still to be visited, where
         * they were.
         */
        class CEntriesPurger implements ITraverser {
            CEntries pEntries;
            int pNbPurgedEntries = 0;

            CEntriesPurger(CEntries aEntries) {
                pEntries = aEntries;
            }

            public boolean doWhenTraverse(Object aValue, int aIdx) {
                CPoolEntry wPoolEntry = (CPoolEntry) aValue;
                if (wPoolEntry.isOnError()) {
                    wPoolEntry.dispose();
                    // Removing during the walk works only because the walk goes from the end
                    // toward 0; in a forward walk the element after the removed one would shift
                    // into the visited index and be skipped.
                    pEntries.remove(wPoolEntry);
                    pNbPurgedEntries++;
                }
                return false;
            }

            public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
                return doWhenTraverse(aValue, aIdx);
            }

            int getNbPurgedEntries() {
                return pNbPurgedEntries;
            }
        }

        public static final String LABEL_LIST   = "list";
        public static final String LABEL_SIZE   = "size";
        /**
         * Current entries; pNbTotalEntries counts every add since creation and is not decremented
         * by remove or dispose, so three adds and one remove give size 2 and total 3.
         */
        private final Vector<CPoolEntry> pEntries = new Vector<CPoolEntry>();
        private int pNbTotalEntries = 0;

        CEntries(CPoolEntries aFather, String aId) {
            super(aFather, CObjectBase.buildObjectBaseId(aId, CEntries.class));
        }

        /**
         * Returns the size right after this add, e.g. 3 when two entries were already present; the
         * count, the append and the size read share the Vector lock so the returned size belongs
         * to this add.
         */
        synchronized int add(CPoolEntry aPoolEntry) {
            int wSize = -1;
            synchronized (pEntries) {
                pNbTotalEntries++;
                pEntries.addElement(aPoolEntry);
                wSize = pEntries.size();
            }//synchronized
            return wSize;
        }

        /**
         * Adds a listentries child carrying a size attribute, then one child per entry in index
         * order.
         */
        public CLDomElement addDescrInDOM(CLDomElement aDescrElement) {
            final CLDomElement wDescrElmt = super.addDescrInDOM(aDescrElement, CPoolEntries.TAG_LISTENTRIES);

            wDescrElmt.setAttribute(LABEL_SIZE, size());
            traverseChilds(new CEntriesDescriberInDOM(wDescrElmt));

            return wDescrElmt;
        }

        /**
         * The string form carries only the size; per-entry details appear only in the DOM form.
         */
        @Override
        public StringBuilder addDescrInSB(StringBuilder aSB) {
            CStringFacilities.addInStringDescr(aSB, LABEL_SIZE, size());
            return aSB;
        }

        @Override
        public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
            aTB.appendDescr(LABEL_SIZE, size());
            return aTB;
        }

        /**
         * Entries are disposed while still in the Vector so the traversal can reach them, and only
         * then is the Vector emptied.
         */
        @Override
        protected void dispose() {
            super.traceStartDispose();
            traverseChilds(new CEntriesDestroyer());
            pEntries.removeAllElements();
            super.endOfDispose();
        }

        /**
         * Disposes the entry before taking it out of the list; reached through
         * CPoolEntries.disposeOneEntry.
         */
        void disposeOneEntry(CPoolEntry aEntry) {
            aEntry.dispose();
            pEntries.removeElement(aEntry);
        }

        /**
         * Asks each current entry, by index, to check itself against aMaxUnUse; the bound size()
         * is reread on every pass.
         */
        void doSuicideUnUseEntry(long aMaxUnUse) {
            for (int i = 0; i < pEntries.size(); i++) {
                final CPoolEntry wItem = pEntries.get(i);
                wItem.doSuicideifUnuse(aMaxUnUse);
            }
        }

        /**
         * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
         * size()-1.
         */
        CPoolEntry get(int aIndex) {
            return pEntries.elementAt(aIndex);       
        }

        public int getNbTotalEntries() {
            return pNbTotalEntries;
        }

        /**
         * Returns the live Vector, not a copy, so code holding it sees later adds and removes.
         */
        public Vector<CPoolEntry> getPoolEntryList() {
            return pEntries;
        }

        /**
         * Walks from the last entry backward and returns the first protocol number other than -1,
         * or -1 when none is known or the list is empty.
         */
        int getRemoteProtocolNum() {
            final CEntriesProtocolNumGetter wTraverser = new CEntriesProtocolNumGetter();
            traverseValuesReverse(wTraverser); //On n'utilise pas traverseValuesStartRandom
            return wTraverser.getRemoteProtocolNum();
        }

        //CALCULE LE PROCHAIN ENTRY STARTING RANDOM
        private int getRotateIdx(int aStartIdx, int wMax, int aIdx) {
            // Wraps the offset past the end: start 3, max 5, idx 4 gives 7, then 7 - 5 = 2; since
            // start and idx are both below max, one subtraction is always enough.
            int wIdx = aIdx + aStartIdx;
            if (wIdx >= wMax) wIdx = wIdx - wMax;
            if (pTracer.isTraceBufferOn()) traceGetRotateIdx(aStartIdx, wMax, aIdx, wIdx);
            return wIdx;
        }

        //RANDOM START [0-n] Entrie
        private int getStartIdx(int wMax) {
            // Math.random() lies in [0,1), so the result is 0 to wMax-1; with wMax 0 it is 0 and
            // the caller's loop never runs.
            return (int) (Math.random() * wMax);
        }

        /**
         * Returns how many on-error entries were disposed and removed, e.g. 2 when two of five
         * entries were on error, leaving size 3.
         */
        int purgeOnErrorEntries() {
            final CEntriesPurger wEntriesPurger = new CEntriesPurger(this);
            traverseValuesReverse(wEntriesPurger); //On n'utilise pas traverseValuesStartRandom
            return wEntriesPurger.getNbPurgedEntries();
        }

        /**
         * Returns the size after removal; removing an entry that is not in the list leaves the
         * size unchanged.
         */
        int remove(CPoolEntry aPoolEntry) {
            int wSize = -1;
            synchronized (pEntries) {
                pEntries.removeElement(aPoolEntry);
                wSize = pEntries.size();
            }//synchronized
            return wSize;
        }

        /**
         * Reaches every entry, because the setter never returns true.
         */
        public void setOnError(CCommException e) {
            final CEntriesOnErrorSetter wOnErrorSetter = new CEntriesOnErrorSetter(e);
            traverseValuesReverse(wOnErrorSetter); // On n'utilise pas traverseValuesStartRandom
        }

        int size() {
            return pEntries.size();
        }

        /**
         * Called only when the trace buffer is on; it pops a buffer, writes the four indexes,
         * traces at level 9 and pushes the buffer back for reuse, the same pop, trace and push
         * pattern used by every level-9 trace in this file.
         */
        private void traceGetRotateIdx(int aStartIdx, int wMax, int aIdx, int aRotateIdx) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("getRotateIdx");
            wTB.appendText(" Start=[%s],Max=[%s],Idx=[%s],RotateIdx=[%s]", String.valueOf(aStartIdx), String.valueOf(wMax), String.valueOf(aIdx), String.valueOf(aRotateIdx));
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        /**
         * Dans l'ordre indiqué [0-n]
         */
        public boolean traverseChilds(ITraverser aTraverser) {
            // Returns true only when the traverser ended the walk early; an empty list returns
            // false. The size is read once under the lock, so only the traverser itself can change
            // the list during the walk.
            boolean wTraversingState = false;
            synchronized (pEntries) {
                final int wMax = pEntries.size();
                for (int wI = 0;wI < wMax;wI++) {
                    final Object wObject = pEntries.elementAt(wI);
                    wTraversingState = aTraverser.doWhenTraverse(wObject, wI);
                    if (wTraversingState) break; //on sort de la boucle
                }
                return wTraversingState;
            }//synchronized
        }

        /**
         * Dans l'ordre inverse [n-0]
         */
        public boolean traverseValuesReverse(ITraverser aTraverser) {
            // Starting from the last index lets a traverser remove the element it is visiting
            // without moving the ones still to be visited.
            boolean wTraversingState = false;
            synchronized (pEntries) {
                for (int wI = pEntries.size() - 1;wI > -1;wI--) {
                    final Object wObject = pEntries.elementAt(wI);
                    wTraversingState = aTraverser.doWhenTraverse(wObject, wI);
                    if (wTraversingState) break; //on sort de la boucle
                }
                return wTraversingState;
            }//synchronized
        }

        /**
         * Start d'un indice arbitraire [0-n]
         * puis parcours [n-o], et rebouclage
         */
        public boolean traverseValuesStartRandom(ITraverser aTraverser) {
            // Visits every entry once, starting at a random index and wrapping: with 4 entries and
            // start 2 the order is 2, 3, 0, 1, so the entry tried first changes from call to call.
            boolean wTraversingState = false;
            synchronized (pEntries) {
                final int wMax = pEntries.size();
                final int wStartIdx = getStartIdx(wMax); //RANDOM ENTRIE et non pas PREMIERE ENTRIE
                for (int wI = 0;wI < wMax;wI++) {
                    final int wRotateIdx = getRotateIdx(wStartIdx, wMax, wI);
                    final Object wObject = pEntries.get(wRotateIdx);
                    wTraversingState = aTraverser.doWhenTraverse(wObject, wRotateIdx);
                    if (wTraversingState) break; //on sort de la boucle
                }
                return wTraversingState;
            }//synchronized
        }
    }

    /**
    *ConstanteS: balise DOM id & alias, attribut, valeur, erreur, filtre.
    */
    static final String ID_ALL_POOLENTRIES = String.valueOf(CPoolEntries.CHAR_ALL_POOLENTRIES);
    static final String TAG_POOLENTRIES    = "poolentries";
    static final String TAG_LISTENTRIES    = "listentries";
    static final String LABEL_HASTRACECLI  = "hasTraceCli";
    private static final String ISAUTOSTART     = "isAutoStart";

    /**
     * Name of the trace channel looked up by getIxvodexClientTracer.
     */
    static final String CHANEL_CNX = "POOLCN";
    /**
     * A compile-time constant, so ID_ALL_POOLENTRIES declared above already reads "*" even though
     * it comes first; isAllPoolEntriesId tests ids against this character.
     */
    static final char CHAR_ALL_POOLENTRIES = '*';
    /**
     * Counts constructions across all instances; the value current when initTraceCli runs goes
     * into the trace definition, so a later updateDef may pass a larger number than the
     * constructor did.
     */
    private static int sEntriesCounter = 0;

    /**
     * Codes are grouped by tens: run states 0 to 7, definition states 11 to 13, lock states 21 to
     * 24, and 31 for unavailable; pState starts at STATE_CREATED.
     */
    static final int STATE_INITED       = 0;
    static final int STATE_STARTING     = 1;
    static final int STATE_STARTED      = 2;
    static final int STATE_STOPING      = 3;
    static final int STATE_STOPPED      = 4;
    static final int STATE_PAUSING      = 5;
    static final int STATE_PAUSED       = 6;
    static final int STATE_CONTINUING   = 7;
    static final int STATE_CREATED      = 11;
    static final int STATE_UPDATED      = 12;
    static final int STATE_DELETED      = 13;
    static final int STATE_LOCKING      = 21;
    static final int STATE_LOCKED       = 22;
    static final int STATE_UNLOCKING    = 23;
    static final int STATE_UNLOCKED     = 24;
    static final int STATE_UNAVAILABLE  = 31;

    /**
     * The two states startSynchrone hands to its waiter, so a start that ends in STOPPED counts as
     * an outcome as well as one that reaches STARTED.
     */
    static final int[] WANTED_STATES_START  = { STATE_STARTED, STATE_STOPPED };
    /**
     * Timeout in milliseconds, 60 000, for the lock, unlock and stop waits; startSynchrone
     * computes its own.
     */
    static final long TIMEOUT_ADM_ACTIONS   = 60 * 1000; //1 MINUTE

    /**
     * True only when the id is non-null, non-empty and begins with '*': "*" and "*x" match, while
     * "" and null do not.
     */
    static boolean isAllPoolEntriesId(String aPoolEntriesId) {
        if (aPoolEntriesId != null && aPoolEntriesId.length() > 0 && aPoolEntriesId.charAt(0) == CHAR_ALL_POOLENTRIES) return true;
            return false;
    }

    /**
     * Set by setUnPublished and never cleared in this class; once true, stateToString reports
     * unpublished and startSynchrone refuses to start.
     */
    private boolean pIsUnpublished = false;

    /**
     * Incremented by every call to start(), including the automatic one made during construction.
     */
    @JmxGenerate
    private int pNbStart = 0;

    /**
     * Incremented only when stop goes ahead, not when a forced stop finds the state already
     * STOPPED.
     */
    @JmxGenerate
    private int pNbStop = 0;

    /**
     * Collaborators created in initPoolEntries; dispose disposes them and then sets them to null.
     */
    private CPoolThreadDistributor pDistributor;
    private CEntries pEntries;
    private CPoolEntriesConfig pEntriesConfig;
    private CPoolEntriesContext pEntriesContext;
    private CPoolEntriesDef pEntriesDef;

    //ROLLING LOG ACTION
    protected IPoolEntriesLogger pEntriesLogger;

    //EXECUTOR POOL
    CPoolThreadExecutorPool pPoolExecutor = null;

    //ETAT
    private int pState = STATE_CREATED;

    //SUPERVISOR ANALYSEUR D'ENTRIE
    CPoolThreadSupervisor pSupervisor;

    private CTraceCli pTraceCli = null;

    /**
     * The shared counter is incremented before initPoolEntries so this instance's trace definition
     * receives the new count; the executor pool is built before initTraceCli can replace the
     * tracer.
     */
    public CPoolEntries(CIxvodexPool aPool, CPoolEntriesDef aEntriesDef, IActivityConfig actCfg) throws CException {
        super(aPool, aEntriesDef.getId());
        pEntriesDef = aEntriesDef;
        sEntriesCounter++;
        pPoolExecutor = new CPoolThreadExecutorPool(this,pTracer);
        initPoolEntries(actCfg);
        traceEndConstructor();
    }

    /**
     * DOM form: alias, numeric and labelled state, the start-pending flag with its delay only when
     * pending, then the listentries child built by CEntries.
     */
    public CLDomElement addDescrInDOM(CLDomElement aDescrElement) {
        final CLDomElement wDescrElmt = super.addDescrInDOM(aDescrElement, TAG_POOLENTRIES);
        wDescrElmt.setAttribute("alias", getAlias());
        wDescrElmt.setAttribute("state", getState());
        wDescrElmt.setAttribute("statelib", getStateInString());

        final boolean wHasStartPending = hasStartPending();
        wDescrElmt.setAttribute("startpending", wHasStartPending);
        if (wHasStartPending) wDescrElmt.setAttribute("startpendingdelay", getStartPendingDelay());

        pEntries.addDescrInDOM(wDescrElmt);

        return wDescrElmt;
    }

    /**
     * Adds the trace, autostart and start-pending flags to the base description, then only the
     * entry count.
     */
    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        super.addDescrInSB(aSB);
        CStringFacilities.addInStringDescr(aSB, LABEL_HASTRACECLI, hasTraceCli());
        CStringFacilities.addInStringDescr(aSB, ISAUTOSTART, isAutoStart());
        final boolean wHasStartPending = hasStartPending();
        CStringFacilities.addInStringDescr(aSB, "startpending", wHasStartPending);
        if (wHasStartPending) CStringFacilities.addInStringDescr(aSB, "startpendingdelay", getStartPendingDelay());
        pEntries.addDescrInSB(aSB);

        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        super.addDescrInTB(aTB);
        aTB.appendDescr(LABEL_HASTRACECLI, hasTraceCli());
        aTB.appendDescr("statelib", getStateInString());

        final boolean wHasStartPending = hasStartPending();
        aTB.appendDescr("startpending", wHasStartPending);
        if (wHasStartPending) aTB.appendDescr("startpendingdelay", getStartPendingDelay());

        pEntries.addDescrInTB(aTB);

        return aTB;
    }

    /**
     * Any failure while building is rethrown wrapped in CException, so the constructor and
     * updateDef deal with a single checked type.
     */
    private CTraceCli buildTraceCli(CPoolEntriesDef aEntriesDef, int aEntriesCounter) throws CException {
        try {
           return CTraceCliFactory.buildTraceCli(aEntriesDef.getSerializedTraceDef(aEntriesCounter));
        } catch (Exception e) {
            throw new CException(e);
        }
    }

    /**
     * Stops first, forced and synchronous, before anything is disposed; then disposes distributor,
     * executor, supervisor and entries, disposes the logger only when it is a CPoolEntriesLogger,
     * marks DELETED, drops the trace channels, and last clears the references.
     */
    protected void dispose() {
        super.traceStartDispose();

        stopBeforeDispose();
        pDistributor.dispose();
        pPoolExecutor.dispose();
        pSupervisor.dispose();
        pEntries.dispose();
        // Only the concrete CPoolEntriesLogger is disposed; another IPoolEntriesLogger supplied by
        // an override of initPoolEntriesLogger is not disposed here.
        if (pEntriesLogger instanceof CPoolEntriesLogger) ((CPoolEntriesLogger) pEntriesLogger).dispose();
        setStateDeleted();
        disposeTraceCli();

        //ABANDON ROLE PROPRIETE
        pSupervisor = null;
        pDistributor = null;
        pEntries = null;
        pEntriesContext = null;
        pEntriesConfig = null;
        // From here on hasEntriesDef is false, so getAliasSecure falls back to the id.
        pEntriesDef = null; //Garbage colector, destruction effective du pool di besoin (plus de référence possible)
        super.endOfDispose();
    }

    void disposeOneEntry(CPoolEntry aEntry) {
        pEntries.disposeOneEntry(aEntry);
    }

    /**
     * Destroys all channels and goes back to the father pool's tracer, undoing what initTraceCli
     * may have set; does nothing when no trace cli was built.
     */
    private void disposeTraceCli() {
        if (hasTraceCli()) {
            pTraceCli.destroyAllChanels();
            pTraceCli = null;
            setTracer(getFatherPool().getTracer());
        }
    }

    /**
     * Never returns null: without a trace cli or a POOLCN channel the caller gets the shared null
     * tracer.
     */
    ITracer getIxvodexClientTracer() {
        if (hasTraceCli() && pTraceCli.hasChanel(CHANEL_CNX)) return pTraceCli.getChanel(CHANEL_CNX);
            return CTracerNull.getInstance();
    }

    public String getAlias() {
        return getEntriesDef().getAlias();
    }

    /**
     * Unlike getAlias, still works once the definition is gone, returning the id instead; used in
     * the administrative error messages.
     */
    String getAliasSecure() {
        return (hasEntriesDef())? getEntriesDef().getAlias() : getId();
    }

    CPoolEntriesConfig getConfig() {
        return pEntriesConfig;
    }

    CPoolEntriesContext getContext() {
        return pEntriesContext;
    }

    public CEntries getEntries() {
        return pEntries;
    }

    public CPoolEntriesDef getEntriesDef() {
        return pEntriesDef;
    }

    IPoolEntriesLogger getEntriesLogger() {
        return pEntriesLogger;
    }

    protected CIxvodexPool getFatherPool() {
        return (CIxvodexPool) getFatherBase();
    }

    @Override
    public int getLengthOfDescr() {
        // Allows 32 more characters than the base estimate.
        return super.getLengthOfDescr() + 32;
    }

    @JmxGenerate
    public int getNbCurrentEntries() {
        return pEntries.size();
    }

    @JmxGenerate
    public int getNbStart() {
        return pNbStart;
    }

    @JmxGenerate
    public int getNbStop() {
        return pNbStop;
    }

    @JmxGenerate
    public int getNbTotalEntries() {
        return pEntries.getNbTotalEntries();
    }

    CPoolEntriesContext getOneCopyOfContext() {
        // Returns a copy made by the current context; updateDef replaces that context with a new
        // one.
        return getContext().getOneCopy();
    }

    public CPoolThreadExecutorPool getPoolExecutor() {
        return pPoolExecutor;
    }

    protected int getRemoteProtocolNum() {
        return getEntries().getRemoteProtocolNum();
    }

    String getSerializedDef() {
        return pEntriesDef.serialize();
    }

    /**
     * Intervale séparant 2 essaies de connexion pour ENTRIE DE POOL
     *
     * @return CPoolThreadSupervisor.NODELAY si pas de superviseur
     */
    public long getStartPendingDelay() {
        // The null check lets descriptions be built when no supervisor exists.
        return (pSupervisor != null)? pSupervisor.getStartPendingDelay() : CPoolThreadSupervisor.NODELAY;
    }

    /**
     * Shares this object's lock with setState, so a state written from another thread is seen
     * here.
     */
    @JmxGenerate
    public synchronized int getState() {
        return pState;
    }

    String getStateInString() {
        return stateToString(pState);
    }

    @JmxGenerate
    public int getTotalCurrentNbRequest() {
        // Sums getTotalNbRequest over the entries currently in the list, reading the inner Vector
        // directly; entries with 3, 0 and 5 requests give 8.
        int wResult = 0;
        for (CPoolEntry item : pEntries.pEntries) {
            wResult += item.getTotalNbRequest();
        }//for
        return wResult;
    }

    boolean hasEntriesDef() {
        if (getEntriesDef() != null) return true;
            return false;
    }

    boolean hasFatherPool() {
        return hasFather();
    }

    boolean hasStartDelayBeforeRetryOpen() {
        // False whenever no supervisor exists.
        if (pSupervisor != null && pSupervisor.hasStartDelayBeforeRetryOpen()) return true;
            return false;
    }

    /**
     * Indicateur d'une dotation de l'entrié d'un AHutoStart, ET D'un délais de redémarrage particulier
     *
     * @return true s'il y a un isAutoStart + hasStartDelayBeforeRetryOpen
     */
    public boolean hasStartPending() {
        // Both must hold: an autostart definition and a supervisor reporting a retry delay; the
        // description methods add startpendingdelay only in that case.
        if (isAutoStart() && hasStartDelayBeforeRetryOpen()) return true;
            return false;
    }

    /**
     * Activation de la fonction de traçage selon définition traceCli
     *
     * @return true si un traceCli est défini
     */
    boolean hasTraceCli() {
        if (pTraceCli != null) return true;
            return false;
    }

    /**
     * The order matters: the trace cli comes first since it may replace pTracer used afterwards,
     * the config precedes the context built from it, entries precede supervisor and distributor,
     * and start comes last, once everything exists.
     */
    private void initPoolEntries(IActivityConfig actCfg) throws CException {
        initTraceCli();
        pEntriesConfig = newPoolEntriesConfig(this, getId(), getFatherPool().getPoolConfig());
        initPoolEntriesContext();
        initPoolEntriesLogger(actCfg); 
        pEntries = new CEntries(this, getId());
        pSupervisor = new CPoolThreadSupervisor(this, getId());
        pDistributor = new CPoolThreadDistributor(this, getId());
        logPoolEntriesNew();
        // The automatic start only requests the start, leaving the state STARTING, and does not
        // wait.
        if (isAutoStart())start();
    }

    private void initPoolEntriesContext() throws CException {
        // Built from the definition as serialized at this moment, which is why updateDef rebuilds
        // it after changing the definition.
        pEntriesContext = new CPoolEntriesContext(this, getId(), getSerializedDef(), pEntriesConfig);
    }

    /**
     * Protected so a subclass can supply another IPoolEntriesLogger.
     */
    protected void initPoolEntriesLogger(IActivityConfig actCfg) throws CException {
        pEntriesLogger = new CPoolEntriesLogger(this,actCfg);
    }

    //Détermine si l'initialisation des sub-traços va être activée.
    private void initTraceCli() throws CException {
        // When a default channel exists it becomes this object's tracer; otherwise the current
        // tracer stays.
        pTraceCli = buildTraceCli(pEntriesDef, sEntriesCounter);
        if (hasTraceCli() && pTraceCli.hasDefaultChanel()) setTracer(pTraceCli.getDefaultChanel());
    }

    boolean isAutoStart() {
        return pEntriesDef.isAutoStart();
    }

    /**
     * Le pool entries est démarré
     *
     * @return true si le pool entries est démarré
     */
    boolean isAvailable() {
        return isState(STATE_STARTED);
    }

    boolean isGoingToStart() {
        // True for STARTED or STARTING.
        if (isStarted() || isState(STATE_STARTING)) return true;
            return false;
    }

    boolean isLocked() {
        return isState(STATE_LOCKED);
    }

    boolean isStarted() {
        return isState(STATE_STARTED);
    }

    boolean isState(int aState) {
        if (getState() == aState) return true;
            return false;
    }

    boolean isStopped() {
        return isState(STATE_STOPPED);
    }

    boolean isUnAvailable() {
        return isState(STATE_UNAVAILABLE);
    }

    public boolean isUnPublished() {
        return pIsUnpublished;
    }

    public void killStartPending() {
        // Has no effect when no supervisor exists.
        if (pSupervisor != null) pSupervisor.razStartDelayBeforeRetryOpen();
    }

    boolean lock() throws CException {
        // Only a STARTED group may be locked, otherwise CCommException 54; this method sets just
        // LOCKING, and lockSynchrone then waits for LOCKED.
        if (!isState(STATE_STARTED)) {
            final String wMess = getPoolResources().getMessage("error.adm.cant.lock", getAliasSecure());
            throw new CCommException(54, wMess);
        }
        setStateLocking();
        pSupervisor.setStateLocked(); //Idem start (veille débridage)
        return true;
    }

    /*Attend le verrouillage*/
    boolean lockSynchrone() throws CException {
        // Waits up to one minute for LOCKED; lock's exception for a group that is not started
        // propagates before any wait.
        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("lockSynchrone");
            wTB.appendDescr("state", getStateInString());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        lock();
        final CStateWaiter wStateWaiter = new CStateWaiter(this, STATE_LOCKED, TIMEOUT_ADM_ACTIONS);
        wStateWaiter.execWaiting();

        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("lockSynchrone");
            wTB.appendDescr("duration", wStateWaiter.getDuration());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        return true;
    }

    private void logPoolEntriesNew(){
        final String wMess = getPoolResources().getLabel("log.pool.entries.new",getAlias());
        getFatherPool().logPoolAction(wMess);
    }

    /**
     * Builds the config from this object, its id and the father pool's config; protected so a
     * subclass can return its own config.
     */
    protected CPoolEntriesConfig newPoolEntriesConfig(CPoolEntries aPoolEntries, String aId, CConfigBase aPoolConfig) {
        //INSTANCIE UN OBJET DE GESTION DE PARAMETRE D'ENTRIÉ(S) PROPRES A UN POOL NOUVELLEMENT CREEE
        return new CPoolEntriesConfig(this, getId(), getFatherPool().getPoolConfig());
    }

    CIxvodexPoolReply sendActionCallRemote(CPoolRequest aRequest) throws CCommException {
        // Three checks, each failing with CCommException 13: the state must be STARTED; an empty
        // group is refused only when its definition also allows 0 entries, so size 0 with a
        // maximum of 5 passes; an anonymous request is refused on a reserved definition. Then the
        // request gets this group's logger and waits on the distributor for its reply.
        if (!isAvailable()) {
            final String wMess = getPoolResources().getMessage("error.pool.entries.unavailable", aRequest.getSpgmId(), getAlias(), getStateInString(), String.valueOf(getEntries().size()));
            throw new CCommException(13, wMess);
        }
        if (getEntries().size() == 0 && getEntriesDef().getMaxNbEntries() == 0) {
            final String wMess = getPoolResources().getMessage("error.pool.entries.noentries", aRequest.getSpgmId(), getAlias(), getStateInString(), String.valueOf(getEntriesDef().getMaxNbEntries()));
            throw new CCommException(13, wMess);
        }
        if (aRequest.isAnonymousResquest() && getEntriesDef().isReserved()) {
            String wMess = getPoolResources().getMessage("error.pool.no.anonymous.request", getAlias());
            throw new CCommException(13, wMess);
        }
        aRequest.setLogger(getEntriesLogger());
        return aRequest.waitReplyFrom(pDistributor);
    }

    void setOnError(CCommException e) {
        // The trace records only how many entries will receive the exception.
        if (pTracer.isTraceDebugOn()) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("setOnError");
            wTB.appendDescr("nbEntries", getEntries().size());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        getEntries().setOnError(e);
    }

    synchronized void setState(int aState) {
        // No transition check is made: any code is stored, and reads through getState share this
        // lock.
        pState = aState;
    }

    void setStateDeleted() {
        setState(STATE_DELETED);
    }

    void setStateLocked() {
        setState(STATE_LOCKED);
    }

    void setStateLocking() {
        setState(STATE_LOCKING);
    }

    void setStateStarting() {
        setState(STATE_STARTING);
    }

    void setStateStoping() {
        setState(STATE_STOPING);
    }

    void setStateStopped() {
        setState(STATE_STOPPED);
    }

    void setStateUnavailable() {
        setState(STATE_UNAVAILABLE);
    }

    void setStateUnlocked() {
        setState(STATE_UNLOCKED);
    }

    void setStateUnlocking() {
        setState(STATE_UNLOCKING);
    }

    public void setUnPublished() {
        pIsUnpublished = true; //L'ENTREE DISPARAIT DU POOL ENTRIES
    }

    boolean start() {
        // No state check here: startSynchrone checks first, while construction calls this
        // directly. Sets STARTING, notifies the supervisor, counts the start and returns true in
        // every case.
        setStateStarting();
        pSupervisor.setStateStarted();
        pNbStart++;
        return true;
    }

    boolean startSynchrone() throws CException {
        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("startSynchrone");
            wTB.appendDescr("state", getStateInString());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // Only STOPPED or LOCKED can be started, otherwise error 54; an unpublished group is
        // refused even then.
        if (!isState(STATE_STOPPED) && !isState(STATE_LOCKED)) {
            final String wMess = getPoolResources().getMessage("error.adm.cant.start", getAliasSecure());
            throw new CCommException(54, wMess);
        }
        if (isUnPublished()) {
           final String wMess = getPoolResources().getMessage("error.adm.not.unpublished", (hasEntriesDef())? getEntriesDef().getAdxFolderFullId() : "Unknown");
           throw new CCommException(54, wMess);
        }
        start();
        final long wSequenceTimeOut = getConfig().getPoolSequenceTimeOut();
        final int wInitialNbEntries = getEntriesDef().getInitialNbEntries();
        // Scales with the initial entry count: 4 entries and a 30 000 ms sequence timeout give 120
        // 000 ms.
        final long wTimeOut = wInitialNbEntries * wSequenceTimeOut;
        final CStateWaiter wStateWaiter = new CStateWaiter(this, WANTED_STATES_START, wTimeOut);
        wStateWaiter.execWaiting();

        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("startSynchrone");
            wTB.appendDescr("duration", wStateWaiter.getDuration());
            wTB.appendDescr("timeOut", wTimeOut);
            wTB.appendDescr("initialNbEntries", wInitialNbEntries);
            wTB.appendDescr("SequenceTimeOut", wSequenceTimeOut);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        return true;
    }

    String stateToString(int aState) {
        // An unpublished group reports unpublished whatever its code; codes with no case, such as
        // 5 to 7, come out as for instance "6_???".
        if (isUnPublished()) return getPoolResources().getLabel("state.unpublished");
            switch (aState) {
            case STATE_INITED:
                return getPoolResources().getLabel("state.inited");
            case STATE_STARTING:
                return getPoolResources().getLabel("state.starting");
            case STATE_STARTED:
                return getPoolResources().getLabel("state.started");
            case STATE_STOPING:
                return getPoolResources().getLabel("state.stoping");
            case STATE_STOPPED:
                return getPoolResources().getLabel("state.stopped");
            case STATE_CREATED:
                return getPoolResources().getLabel("state.created");
            case STATE_UPDATED:
                return getPoolResources().getLabel("state.updated");
            case STATE_DELETED:
                return getPoolResources().getLabel("state.deleted");
            case STATE_LOCKING:
                return getPoolResources().getLabel("state.locking");
            case STATE_LOCKED:
                return getPoolResources().getLabel("state.locked");
            case STATE_UNLOCKING:
                return getPoolResources().getLabel("state.unlocking");
            case STATE_UNLOCKED:
                return getPoolResources().getLabel("state.unlocked");
            case STATE_UNAVAILABLE:
                return getPoolResources().getLabel("state.unavailable");
            default:
                return aState + "_???";
            }//switch
    }

    public boolean stop(boolean aForce) throws CException {
        // Without force only STARTED or LOCKED may be stopped, else error 54; with force any state
        // is stopped except STOPPED, which returns false so stopSynchrone skips its wait.
        if (!aForce && !isState(STATE_STARTED) && !isState(STATE_LOCKED)) {
           final String wMess= getPoolResources().getMessage("error.adm.cant.stop", getAliasSecure());
           throw new CCommException(54, wMess);
        }
        if (aForce && isState(STATE_STOPPED)){
            return false;
        }
        pNbStop++;
        return stopAlways();
    }

    boolean stopAlways() {
       // No state check; sets STOPING, notifies the supervisor and returns true in every case.
       setStateStoping();
       pSupervisor.setStateStopped(); //info de controle d'entrie (veille détruisant)
       return true;
    }

    /*Stoppe le démarreur de chaque entrie pour qu'ils s'autodétruisent*/
    private void stopBeforeDispose() {
        try {
            // Exceptions are printed and swallowed so dispose goes on to release the rest.
            stopSynchrone(true); //Termine avec force tous les threads d'entries
        } catch (Exception e) { //Vraisemblablement pas de pb: fin d'object
            System.out.print(CException.eInString(e));
        }
    }

    public boolean stopSynchrone(boolean aForce) throws CException {
        // Returns true even when a forced stop found the group already stopped; the wait for
        // STOPPED runs only when stop went ahead.
        if (pTracer.isTraceDebugOn()) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("stopSynchrone");
            wTB.appendDescr("state", getStateInString());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        final boolean wStopping = stop(aForce);
        if (wStopping) {
            final CStateWaiter wStateWaiter = new CStateWaiter(this, STATE_STOPPED, TIMEOUT_ADM_ACTIONS);
            wStateWaiter.execWaiting();
            if (pTracer.isTraceDebugOn()) {
                final CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("stopSynchrone");
                wTB.appendDescr("duration", wStateWaiter.getDuration());
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
        }
        return true;
    }

    boolean unlock() throws CException {
        // Requires LOCKED, otherwise error 54, then sets UNLOCKING and notifies the supervisor.
        if (!isState(STATE_LOCKED)) {
            final String wMess = getPoolResources().getMessage("error.adm.cant.unlock", getAliasSecure());
            throw new CCommException(54, wMess);
        }
        setStateUnlocking();
        pSupervisor.setStateUnlocked(); //Idem start (veille débridage)
        return true;
    }

    /*Attend le déverrouillage*/
    boolean unlockSynchrone() throws CException {
        // The wait target is STARTED rather than UNLOCKED, with the one-minute limit.
        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("unlockSynchrone");
            wTB.appendDescr("state", getStateInString());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        unlock();
        final CStateWaiter wStateWaiter = new CStateWaiter(this, STATE_STARTED, TIMEOUT_ADM_ACTIONS);
        wStateWaiter.execWaiting();

        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("unlockSynchrone");
            wTB.appendDescr("duration", wStateWaiter.getDuration());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        return true;
    }

    public void updateDef(CLDomElement aElementDef) throws CException {
        // Read before the stop below, which would make isStarted false; it decides whether to
        // restart at the end.
        boolean wIsStarted = isStarted();
        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("updateDef");
            wTB.appendDescr("isStopped", isStopped());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
       // pool entries arrete AVANT modification de la description de l'entrée
        if (!isStopped() && !isState(STATE_CREATED)) {
            // A non-forced stop: from a state such as STARTING it throws error 54 and the
            // definition is left unchanged, while a group still in CREATED is not stopped at all.
            stopSynchrone(false);
        }
        final String wOldAlias = getAlias();
        //DETERMINE SI CHANGEMENT DE ALIAS
        final boolean wNewAlias = !wOldAlias.equals(CPoolEntriesDef.readAlias(aElementDef));
        disposeTraceCli(); //AVANT CHGT ENTRIESDEF ET APRES STOP

        pEntriesDef.update(aElementDef); //maj POOLDEF
        if (wNewAlias){
            // The father receives the old alias while this object already carries the new one.
            getFatherPool().updateOnePoolEntriesAlias(this, wOldAlias);
        }
        initTraceCli(); //APRES CHGT ENTRIESDEF

        // The context is rebuilt from the new serialized definition; pEntriesConfig is kept as it
        // was.
        initPoolEntriesContext();
        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("updateDef");
            wTB.appendDescr("NewAlias", wNewAlias);
            wTB.appendDescr("isStarted", wIsStarted);
            wTB.appendDescr("isAutoStart()", isAutoStart());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // Restarts only if the group was running before and the new definition is still autostart;
        // otherwise it stays stopped.
        if (wIsStarted && isAutoStart()) startSynchrone();
    }

    /**
     * Maps STARTED to the stop label, STOPPED to start, LOCKED to lock and UNLOCKED to unlock; any
     * other code gives "".
     */
    String wantedStateToActionLabel(int aState) {
      switch (aState) {
         case STATE_STARTED:
            return getPoolResources().getLabel("adm.stop");
         case STATE_STOPPED:
            return getPoolResources().getLabel("adm.start");
         case STATE_LOCKED:
            return getPoolResources().getLabel("adm.lock");
         case STATE_UNLOCKED:
            return getPoolResources().getLabel("adm.unlock");
         default:
            return "";
      }//switch
    }

}// class CPoolEntries
