package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.encoder.CCrypton;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqClient;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqReply;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.ICommClient;

/**
 * <p>One entry of a CPoolEntries, owning a CSadfsqClient connection.</p>
 **/
public class CPoolEntry extends CPoolObjectBase implements IDescriber,
    ITraceDescriber {
    static final String EVRY_LANG = "*";
    static final String EVRY_USER = "*";
    static final String LABEL_CONNECTED = "connected";
    static final String LABEL_FREE = "free";
    static final String LABEL_ONERROR = "onError";
    static final String LABEL_PID = "pid";
    static final String LIB_CONTEXT_AVAILABLE =
        "PoolEntriesContext available";
    static final String LIB_METHOD_CLOSE = "close";
    static final String LIB_METHOD_DISPOSEME = "disposeMe";
    static final String LIB_METHOD_LAUNCH = "launchRequest";
    static final String LIB_METHOD_OPEN = "open";
    static final String LIB_CONNECT_OK = " CONNECTION OK";
    static final String LIB_METHOD_SET_FREE = "setFree";
    static final String LIB_METHOD_SET_USED = "setUsed";
    static final String LIB_METHOD_SETONERROR = "setOnError";
    static final String LLABEL_AVAILABLE = "available";
    static final String TAG_POOLENTRY = "poolentry";
    static final String UNKNOWN_LANG = "?";
    static final String UNKNOWN_PASS = "?";
    static final String UNKNOWN_USER = "?";
    /**
     * An entry is reported free only while both pFree and pAvailable are true. It starts free but
     * unavailable, and stays so until open() succeeds.
     */
    private boolean pAvailable = false;
    private boolean pFree = true;
    private String pLanguage = null;
    private boolean pOnError = false;
    private String pPassword = null;
    private CPoolEntries pPoolEntries;
    private CSadfsqClient pSadfsqClient;
    private String pUserId = null;
    private String pAlias;

    /**
     * <p>CPoolEntry constructor</p>
     * <br>Allocate a new CPoolEntry. This is a particular CPoolEntries item.
     * Is allowed to serve CSadfsqClient client.
     * <br>A CPoolEntry is linked to 1 only CPoolEntries
     * @param aPoolEntries The CPoolEntries containing this CPoolEntry
     * @param aIdx CPoolEntry index in aPoolEntries
     */
    CPoolEntry(final CPoolEntries aPoolEntries, final int aIdx) {
        // Id and alias are the same string: the entries id, '_' and the index. Entries "E1" with
        // index 3 give "E1_3".
        super(aPoolEntries, //
            new StringBuilder().append(aPoolEntries.getId()).append('_')
            .append(aIdx).toString() // Id =
        );
        // This must be set before buildAlias, which reads pPoolEntries.
        pPoolEntries = aPoolEntries;

        // CPoolEntries alias
        pAlias = buildAlias(aIdx);

        pSadfsqClient = new CSadfsqClient(aPoolEntries
                .getSadfsqClientTracer(), pPoolEntries.getConfig());

        traceEndConstructor();
    }

    /**
     * Build the CPoolEntry alias id
     * @return String the CPoolEntry alias : "entriesId_idxPoolEntry"
     */
    private String buildAlias(final int aIdx) {
        return new StringBuilder().append(pPoolEntries.getId()).append('_')
               .append(aIdx).toString();
    }

    String getEntryAlias() {
        return pAlias;
    }

    /* (non-Javadoc)
     * @see com.ixvodex.util.IDescriber#addDescrInDOM(com.ixvodex.util.xml.CLDomElement)
     */
    public CLDomElement addDescrInDOM(final CLDomElement aDescrElement) {

        final CLDomElement wDescrElmt = super.addDescrInDOM(aDescrElement,
                TAG_POOLENTRY);
        wDescrElmt.setAttribute(LABEL_FREE, isFree());
        wDescrElmt.setAttribute(LLABEL_AVAILABLE, isAvailable());
        wDescrElmt.setAttribute(LABEL_CONNECTED, isConnected());
        wDescrElmt.setAttribute(LABEL_PID, getServerPid());

        return wDescrElmt;
    }

    /* (non-Javadoc)
     * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
     */
    public StringBuilder addDescrInSB(final StringBuilder aSB) {

        super.addDescrInSB(aSB);

        CStringFacilities.addInStringDescr(aSB, LABEL_FREE, isFree());
        CStringFacilities.addInStringDescr(aSB, LLABEL_AVAILABLE,
            isAvailable());
        CStringFacilities.addInStringDescr(aSB, LABEL_ONERROR, isOnError());

        return aSB;
    }

    /* (non-Javadoc)
     * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
     */
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
        super.addDescrInTB(aTB);

        aTB.appendDescr(LABEL_FREE, isFree());
        aTB.appendDescr(LLABEL_AVAILABLE, isAvailable());
        aTB.appendDescr(LABEL_CONNECTED, isConnected());
        aTB.appendDescr(LABEL_ONERROR, isOnError());

        return aTB;
    }

    /**
     * Deconnect from the CSadfsqClient server using
     * CSadfsqClient.deconnect(CSadfsqPoolReply)
     * @return True if the deconnection reply is ok
     */
    boolean close() {
        logDeconnect();
        final CSadfsqPoolReply wReply = (CSadfsqPoolReply) pSadfsqClient
            .deconnect(CSadfsqPoolReply.newDeconnectReply(pTracer));
        if (!wReply.isOk()) {
            logCantDeconnect(wReply);
            // The reply detail is traced only when trace level 9 is on. The trace buffer is
            // borrowed from the tracer and pushed back after use.
            if (pTracer.traceLevelFilter(9)) {
                final CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName(LIB_METHOD_CLOSE);
                wReply.addDescrInTB(wTB);
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
        }

        // Only the reply status is returned; the free, available and onError flags are not touched
        // here.
        return wReply.isOk();
    }

    /**
     * Execute this dispose action :
     * <li>Deconnect from the CSadfsqClient server,</li>
     * <li>Free all the references of owned objects usefull for GC.</li>
     */
    void dispose() {
        super.traceStartDispose();

        // close() must run before the client reference is dropped, because it uses pSadfsqClient.
        // After that, isConnected, getServerPid and the descriptions that call them would
        // dereference a null client, so a disposed entry must not be queried or described.
        close();

        // To ease GC.
        pSadfsqClient = null;

        super.endOfDispose();
    }

    /**
     * Dispose self and launch disposeOneEntry of owner
     * CPoolEntries entries.
     */
    public void disposeMe() {
        // not free neither available
        setUnavailable();

        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_DISPOSEME);
            this.addDescrInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        // The entry was made unavailable above, before the owner is asked to dispose it, so
        // isFree() and getScore() already report it busy to any concurrent caller.
        pPoolEntries.disposeOneEntry(this);
    }

    /**
     * @return The language used to connect to the CSadfsqClient server,
     * if the CPoolEntry.isConnected() and the
     * connection's language was formerly set in
     * CPoolEntry.setCurrentLanguage(String), other else UNKNOWN_LANG
     * ("?")
     */
    String getCurrentLanguage() {
        // Language, user and password are reported only while the client is connected. Nothing
        // here clears the stored values, so they show again once a connection exists.
        if (isConnected() && (pLanguage != null)) {
            return pLanguage;
        } else {
            return UNKNOWN_LANG;
        }
    }

    /**
     * @return The user id used to connect to the CSadfsqClient server,
     * if the CPoolEntry.isConnected() and the
     * connection's user id was formerly set in CPoolEntry.setCurrentUserAndPass(String,
     * String), other else UNKNOWN_USER ("?")
     */
    String getCurrentUserId() {
        if (isConnected() && (pUserId != null)) {
            return pUserId;
        } else {
            return UNKNOWN_USER;
        }
    }

    /**
     * @return The password used to connect to the CSadfsqClient server
     * in decrypted form, if the CPoolEntry.isConnected() and the
     * connection's password was formerly set in CPoolEntry.setCurrentUserAndPass(String,
     * String), other else UNKNOWN_PASS ("?")
     */
    String getCurrentPassword() {
        // A password with the crypted prefix is decrypted; any other value is returned as stored.
        if (isConnected() && (pPassword != null)) {
            return decryptPass(pPassword);
        } else {
            return UNKNOWN_PASS;
        }
    }

    /**
     * Unlike getCurrentPassword, this looks at pPassword whatever the connection state.
     */
    boolean isCurrentPasswordCrypted() {
        return CCrypton.isCryptedPrefixedString(pPassword);
    }

    private String decryptPass(final String aPassword) {
        try {
            if (!CCrypton.isCryptedPrefixedString(aPassword)) {
                return aPassword;
            } else {
                return CCrypton.X3DecryptPrefixedString(aPassword);
            }
        } catch (final Exception aE) {
            return aE.getMessage();
        }
    }

    /**
     * Get owner CPoolEntries.
     * @return CPoolEntries
     */
    CPoolEntries getEntries() {
        return pPoolEntries;
    }

    /**
     * Get owner entries id.
     * @return String
     */
    String getEntriesId() {
        return pPoolEntries.getId();
    }
    /**
     * @return pSadfsqClient a ICommClient
     */
    ICommClient getICommClient() {
        return pSadfsqClient;
    }

    String getLang() {
        return getCurrentLanguage();
    }

    /* (non-Javadoc)
     * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
     */
    public int getLengthOfDescr() {
        return super.getLengthOfDescr()+16;
    }

    /**
     * Unique CPoolEntrie pool score. ONLY 2 SCORES ARE DEFINED :
     * <li>1 if the CPoolEntry is free</li>
     * <li>-1 if the CPoolEntry is busy</li>
     * @return Current score value
     */
    int getScore() {
        int wScore = -1;
        if (isFree()) {
            wScore = 1;
        }

        return wScore;
    }

    int getServerPid() {
        return pSadfsqClient.getServerPID();
    }

    /**
     * This call is synchronized to enable a good synchro with free()
     * @return True if the CPoolEntry is available on the
     * CSadfsqClient server
     */
    synchronized boolean isAvailable() {
        return pAvailable;
    }

    /**
     * Not synchronized, because the answer comes from the client and not from the flags guarded by
     * this object's lock.
     */
    boolean isConnected() {
        return pSadfsqClient.isServerConnected();
    }

    /**
     * The current CPoolEntry can be selected if considered inFree and
     * Available. This call is synchronized to enable a good synchro
     * with the other isFree()
     * @return True if the CPoolEntry is free and available on the
     * CSadfsqClient server
     */
    synchronized boolean isFree() {
        // isAvailable() takes the same monitor, and Java locks are reentrant, so the nested call
        // does not block. pFree alone is not enough: an unavailable entry is never free.
        if (pFree && isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This call is synchronized to enable a good synchro with free()
     * @return True if the CPoolEntry has been declared onError
     */
    synchronized boolean isOnError() {
        return pOnError;
    }

    /**
     * Launch the stamp or getSize request using a CPoolThreadExecutor.
     * Launching a new Thread avoid to block called as backEnd
     */
    void launchRequest(final int aNumLauching, final CPoolRequest aPoolRequest) {
        if (pTracer.traceLevelFilter(1)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_LAUNCH);
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // The executor is not kept, because constructing it is what launches the request. Any
        // Throwable while doing so, Errors included, marks the request's reply NOT OK and calls
        // breakWaitingReply, so the failure reaches whoever waits on that reply.
        try {
            new CPoolThreadExecutor(this, aNumLauching, aPoolRequest);
        } catch (final Throwable aE) {
            aPoolRequest.getSadfsqPoolReply().setStatusNOTOK(aE);
            aPoolRequest.breakWaitingReply();
        }
    }

    private void logCantConnect(final CSadfsqPoolReply aReply) {
        logEntryAction(getPoolResources().getLabel(
                "log.entry.cant.connect"), aReply
        );
    }

    private void logCantDeconnect(final CSadfsqPoolReply aReply) {
        logEntryAction(getPoolResources().getLabel(
                "log.entry.cant.deconnect"), aReply
        );
    }

    private void logCloseByServer(final CSadfsqPoolReply aReply,
                                  final String wMess) {
        logEntryAction(
            getPoolResources().getLabel(
                "log.entry.closed.by.server"), wMess, aReply);
    }

    private void logConnect() {
        logEntryAction(getPoolResources().getLabel(
                "log.entry.connect"), null
        );
    }

    private void logDeconnect() {
        logEntryAction(getPoolResources().getLabel(
                "log.entry.deconnect"), null
        );
    }

    private void logEntryAction(final String aKeyLog,
                                final CSadfsqPoolReply aReply) {
        logEntryAction(aKeyLog, null, aReply);
    }

    private void logEntryAction(final String aKeyLog, final String aText,
                                final CSadfsqPoolReply aReply) {
        final StringBuilder wLine = new StringBuilder();
        wLine.append(aKeyLog).append(' ');
        wLine.append('\"').append(getEntryAlias()).append('\"');
        wLine.append('\u00a7');
        if (aText != null && aText.length() > 0) {
            wLine.append(aText).append('\n');
        }
        // Only a reply that is present and not OK turns the line into an error entry, with its
        // cleaned messages joined by newlines. A null or OK reply gives a plain line.
        if ((aReply != null) && !aReply.isOk()) {
            final StringBuilder wErr = new StringBuilder();
            final int wMax = aReply.getNbMessages();
            for (int wI = 0; wI < wMax; wI++) {
                if (wI > 0) {
                    wErr.append('\n');
                }
                wErr.append(aReply.getCleanMess(wI));
            }
            pLogger.logErr(this, wLine.toString(), wErr.toString());
        } else {
            pLogger.logLine(this, wLine.toString());
        }
    }

    private String pMemoReplyMessages = null;
    static final String LIB_METHOD_SETCURRENTUSER
        = "setCurrentUserAndPass";

    private void memoReplyMessages(final CSadfsqPoolReply aReply) {
        // Only open() records messages, on its exception path. Nothing in this class clears them,
        // so they outlive later successful connections.
        pMemoReplyMessages = aReply.getMessages().getAllMess();
    }

    boolean hasMemoReplyMessages() {
        if (pMemoReplyMessages != null) {
            return true;
        } else {
            return false;
        }
    }
    String getMemoReplyMessages() {
        return pMemoReplyMessages;
    }

    int getNbMemoReplyMessages() {
        int wStartIdx = 0;
        int wNb = 0;
        if (hasMemoReplyMessages()) {
            int wIdx;
            // This counts newline characters, not lines: "a\nb\n" gives 2, "a\nb" gives 1, and no
            // memo gives 0.
            while ((wIdx = pMemoReplyMessages.indexOf('\n', wStartIdx)) > -1) {
                wNb++;
                wStartIdx = wIdx + 1;
            }
            return wNb;
        } else {
            return wNb;
        }
    }

    /**
     * Execute this open action :
     * <li>Connect to the CSadfsqClient server using the CSadfsqClient</li>
     * @return True if the connect action is a success. False else
     */
    boolean open() {
        if (pTracer.traceLevelFilter(1)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_OPEN);
            addDescrInTB(wTB);
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        CSadfsqPoolReply wReply;
        logConnect();

        // The reply is created before the try so that the catch can still trace and log it. If
        // connect() threw, this is the initial reply and not a server answer.
        wReply = CSadfsqPoolReply.newConnectReply(pTracer);
        try { /* INFO Open PoolEntry */
            wReply = (CSadfsqPoolReply) pSadfsqClient.connect(wReply);
            if (wReply.isOk()) {
                // Only a successful connect makes the entry available; a reply that is not OK
                // clears availability explicitly.
                setAvailable();
                if (pTracer.traceLevelFilter(1)) {
                    final CTraceBuffer wTB = pTracer.popTraceBuffer();
                    wTB.appendMethodName(LIB_METHOD_OPEN);
                    wTB.append(LIB_CONNECT_OK);
                    pTracer.trace(this, 1, wTB);
                    pTracer.pushTraceBuffer(wTB);
                }
            } else {
                traceConnectReply(wReply);
                logCantConnect(wReply);
                // not available
                setUnavailable();
            }
        } catch (final Exception aE) {
            // On an exception the messages are memorised and the client is deconnected, but the
            // available flag is left as it was.
            traceConnectReply(wReply);
            logCantConnect(wReply);
            memoReplyMessages(wReply);
            pSadfsqClient.deconnect();
            return false;
        }
        // The reply returned by connect() replaces the one passed in, so its status is what
        // counts.
        return wReply.isOk();
    }

    /**
     * Ask a stamp or getSize request to the ICommClient using the
     * correct format
     * @param aPoolRequest
     */
    CSadfsqReply askSadfsq(final CPoolRequest aPoolRequest) {
        // Every order that is not getStamp is sent as a getSize request.
        if (aPoolRequest.isOrderGetStamp()) {
            return (CSadfsqReply) pSadfsqClient.askGetStamp(aPoolRequest.getSadFsqFile(),
                aPoolRequest.getSadfsqPoolReply()
            );
        } else {
            return (CSadfsqReply) pSadfsqClient.askGetSize(aPoolRequest.getSadFsqFile(),
                aPoolRequest.getSadfsqPoolReply()
            );
        }
    }

    /**
     * Set the available state to TRUE
     */
    void setAvailable() {
        setAvailable(true);
    }

    /**
     * Set the available state to the boolean value TRUE if aAvailable is true,
     * else FALSE
     * This call is synchronized to enable a good synchro with the other
     * isAvailable()
     * @param aAvailable
     */
    synchronized void setAvailable(final boolean aAvailable) {
        pAvailable = aAvailable;
    }

    /**
     * Set the current language for this entrie
     * @param aLanguage String
     */
    void setCurrentLanguage(final String aLanguage) {
        pLanguage = aLanguage;
    }

    /**
     * Set the current userId and password for this entrie
     * @param aUserId
     * @param aPassword
     */
    void setCurrentUserAndPass(final String aUserId, final String aPassword) {
        // The password is stored as given, possibly in crypted-prefixed form. Only the user id is
        // written to the trace.
        pUserId = aUserId;
        pPassword = aPassword;

        if (pTracer.traceLevelFilter(1)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_SETCURRENTUSER);
            wTB.appendDescr("UserId", pUserId);
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Set the free state to TRUE
     */
    void setFree() {
        // The flag is changed before tracing, so the trace shows the new state; setUsed works the
        // same way.
        setFree(true);
        traceFree(LIB_METHOD_SET_FREE);
    }

    /**
     * Set the free state to the boolean value TRUE if aFree is true,
     * else FALSE
     * This call is synchronized to enable a good synchro with the other
     * isFree()
     * @param aFree
     */
    synchronized void setFree(final boolean aFree) {
        pFree = aFree;
    }

    /**
     * Set the onError state to TRUE and the available state to FALSE
     * This call is synchronized to enable a good synchro with the other
     * isOnError()
     */
    synchronized void setOnError() {
        if (pTracer.traceLevelFilter(1)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_SETONERROR);
            this.addDescrInTB(wTB);
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // No method of this class clears pOnError once it is set. setUnavailable takes the same
        // monitor again, which is allowed because the lock is reentrant.
        pOnError = true;
        setUnavailable();
    }

    /**
     * Set the available state to FALSE
     */
    void setUnavailable() {
        setAvailable(false);
    }

    /**
     * Set the free state to FALSE
     */
    void setUsed() {
        setFree(false);
        traceFree(LIB_METHOD_SET_USED);
    }

    private void traceConnectReply(final CSadfsqPoolReply aReply) {
        if (pTracer.traceLevelFilter(1)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_OPEN);
            aReply.addDescrInTB(wTB);
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    private void traceFree(final String aMethodeName) {
        if (pTracer.traceLevelFilter(1)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(aMethodeName);
            addDescrInTB(wTB);
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Check the validity of current sent request correctly executed and
     * get a valid reply from the connected server (after a
     * synchronized lock by the calling thread and the notify after a
     * ready Reply
     * @return the result of aPoolRequest.validReply()
     */
    int validReply(final CPoolRequest aPoolRequest) throws CCommException {
        // Both the exception thrown for a closed connection and any CCommException from
        // aPoolRequest.validReply() pass through the catch below. It may mark the entry on error
        // and always rethrows.
        try {
            // The connection check comes first. A request answered after the server closed the
            // connection is rejected with the server's message, or with a resource text when the
            // server sent none.
            if (!pSadfsqClient.isServerConnected()) {
                // Server Connection closed
                String wAdxMess = aPoolRequest.getSadfsqPoolReply().getMessage();
                if ((wAdxMess == null) || (wAdxMess.length() == 0)) {
                    wAdxMess = getPoolResources().getMessage("no.server.message");
                }
                final String wMess = getPoolResources().getMessage("error.entry.server.close.connection",
                		getId(), wAdxMess);
                logCloseByServer(aPoolRequest.getSadfsqPoolReply(), wMess);
                throw new CCommException(18, wMess);
            } else {
                return aPoolRequest.validReply();
            }
        } catch (final CCommException aE) {
            // Do not declare the entry on error if the cause is a timeout
            if (aE.getWhy() != 9) {
                setOnError();
            }
            throw aE;
        }
    }

}
