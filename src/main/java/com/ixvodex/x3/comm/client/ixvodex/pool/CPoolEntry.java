/*
 * Represents one pooled connection to the application server and the state around it. open
 * connects the client with a private copy of the group context and records that context as the
 * current one. A request then claims the entry through setUsedIfFree and runs on an executor
 * thread through launchRequest; the entry is then released by setFree, which also stamps the last
 * use time. The free, error and context fields are read and changed under the entry's lock, so a
 * request and an unused-time disposal cannot both take the same free entry.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.encoder.CCrypton;
import com.ixvodex.util.reply.CReply;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexClient;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexRequest;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

/**
 * One connection of a group: a client of the application server, the context (user, password,
 * language, email) its session is in, and whether it is free for a request.
 */
public class CPoolEntry extends CPoolObjectBase implements IDescriber, ITraceDescriber {

	static final int ACTION_CONNECT = 1;
	static final int ACTION_QUIT = 1075;
	static final String FOLDER_SUPERV = "SUPERV";
	static final String LABEL_CONNECTED = "connected";
	static final String LABEL_FREE = "free";
	static final String LABEL_LANG = "lang";
	static final String LABEL_NBREQUEST = "nbRequest";
	static final String LABEL_ONERROR = "onError";
	static final String LABEL_USER = "user";
	static final String TAG_POOLENTRY = "poolentry";
	static final String UNKNOWN = "?";

	/**
	 * Unknown until open or a context change sets them.
	 */
	private String pCurrentLanguage = UNKNOWN;
	private String pCurrentPassword = UNKNOWN;
	private String pCurrentUserId = UNKNOWN;
	private String pEmail = CPoolRequest.EMPTY;
	private final CPoolThreadExecutorPool pExecutorPool;
	private boolean pFree = true;
	private final CIxvodexClient pIxvodexClient;
	/**
	 * Starts at creation, so an entry that is never used ages from the time it was built; setFree
	 * refreshes it.
	 */
	private long pLastUseTime = System.currentTimeMillis();
	/**
	 * Description of the last failed connection, null until open fails.
	 */
	private String pMemoReplyMessages = null;
	/**
	 * Once set, nothing in this class clears it, so the entry is never free again.
	 */
	private boolean pOnError = false;
	private final CPoolEntries pPoolEntries;
	private int pTotalNbRequest = 0;

	CPoolEntry(CPoolEntries aPoolEntries, int aIdx, CPoolThreadExecutorPool aExecutorPool, IIxvodexClient.ETypeClient aTypeClient) {
		// Entry ids are the group id, then _ and the index, as G_3 for index 3 of group G.
		super(aPoolEntries, aPoolEntries.getId() + '_' + aIdx);
		pPoolEntries = aPoolEntries;
		pExecutorPool = aExecutorPool;
		// Each entry owns its client, built with the configuration and client tracer of its group.
		pIxvodexClient = new CIxvodexClient(aPoolEntries.getIxvodexClientTracer(), aPoolEntries.getConfig(), aTypeClient);
		traceEndConstructor();
	}

	public CLDomElement addDescrInDOM(CLDomElement aDescrElement) {
		CLDomElement wDescrElmt = super.addDescrInDOM(aDescrElement, TAG_POOLENTRY);
		wDescrElmt.setAttribute(LABEL_FREE, isFree());
		wDescrElmt.setAttribute(LABEL_ONERROR, isOnError());
		// connected is asked of the client each time the description is built; it is not cached.
		wDescrElmt.setAttribute(LABEL_CONNECTED, pIxvodexClient.isServerConnected());
		wDescrElmt.setAttribute(LABEL_USER, pCurrentUserId);
		wDescrElmt.setAttribute(LABEL_LANG, pCurrentLanguage);
		wDescrElmt.setAttribute(LABEL_NBREQUEST, pTotalNbRequest);
		return wDescrElmt;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_FREE, isFree());
		CStringFacilities.addInStringDescr(aSB, LABEL_ONERROR, isOnError());
		CStringFacilities.addInStringDescr(aSB, LABEL_CONNECTED, pIxvodexClient.isServerConnected());
		CStringFacilities.addInStringDescr(aSB, LABEL_USER, pCurrentUserId);
		CStringFacilities.addInStringDescr(aSB, LABEL_LANG, pCurrentLanguage);
		CStringFacilities.addInStringDescr(aSB, LABEL_NBREQUEST, pTotalNbRequest);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_FREE, isFree());
		aTB.appendDescr(LABEL_ONERROR, isOnError());
		aTB.appendDescr(LABEL_CONNECTED, pIxvodexClient.isServerConnected());
		aTB.appendDescr(LABEL_USER, pCurrentUserId);
		return aTB;
	}

	/**
	 * Quits the session of the client.
	 */
	@Override
	protected void dispose() {
		super.traceStartDispose();
		// Only a connected client is sent the quit action; if that request fails in any way, the
		// client is disconnected without it.
		if (pIxvodexClient.isServerConnected()) {
			logEntryAction("log.entry.deconnect", null);
			try {
				pIxvodexClient.deconnect(new CIxvodexRequest(pIxvodexClient, new CIxvodexReply(pTracer, ACTION_QUIT, CReply.STATUS_OK)));
			} catch (Exception e) {
				pIxvodexClient.deconnect();
			}
		}
		super.endOfDispose();
	}

	/**
	 * Disposes the entry when it is free and has not run a request for more than aMaxUnuse ms.
	 */
	void doSuicideifUnuse(long aMaxUnuse) {
		// Claiming through setUsedIfFree before disposing stops a request from taking the entry
		// while it is removed, and leaves busy or faulty entries alone. Example: last use at 1000,
		// now 7000 and aMaxUnuse 5000 give 6000 > 5000, so a free entry is disposed.
		if (System.currentTimeMillis() - pLastUseTime > aMaxUnuse && setUsedIfFree()) {
			logEntryAction("log.entry.unused", null);
			pPoolEntries.disposeOneEntry(this);
		}
	}

	String getCurrentEmail() {
		return pEmail;
	}

	String getCurrentLanguage() {
		return pCurrentLanguage;
	}

	/**
	 * @return the password of the session, decrypted
	 */
	String getCurrentPassword() {
		try {
			// A password stored with the crypt prefix is decrypted on every call; a plain one is
			// returned as stored.
			return CCrypton.isCryptedPrefixedString(pCurrentPassword) ? CCrypton.X3DecryptPrefixedString(pCurrentPassword)
					: pCurrentPassword;
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	String getCurrentUserId() {
		return pCurrentUserId;
	}

	String getEmail() {
		return pEmail;
	}

	CPoolEntries getEntries() {
		return pPoolEntries;
	}

	@Override
	public int getLengthOfDescr() {
		return super.getLengthOfDescr() + 64;
	}

	String getMemoReplyMessages() {
		return pMemoReplyMessages;
	}

	CIxvodexClient getPoolClient() {
		return pIxvodexClient;
	}

	/**
	 * @return the protocol number of the server, -1 when not connected
	 */
	int getRemoteProtocolNum() {
		return pIxvodexClient.isServerConnected() ? pIxvodexClient.getRemoteProtocolNum() : -1;
	}

	int getTotalNbRequest() {
		return pTotalNbRequest;
	}

	boolean hasMemoReplyMessages() {
		return (pMemoReplyMessages != null);
	}

	boolean isConnectToSUPERV() {
		// The folder is compared without case, so superv also counts.
		return FOLDER_SUPERV.equalsIgnoreCase(pPoolEntries.getEntriesDef().getAdxFolderId());
	}

	boolean isCurrentPasswordCrypted() {
		return CCrypton.isCryptedPrefixedString(pCurrentPassword);
	}

	synchronized boolean isFree() {
		// An entry in error never counts as free, whatever pFree holds.
		return pFree && !pOnError;
	}

	synchronized boolean isOnError() {
		return pOnError;
	}

	/**
	 * Runs aRequest on this entry in a thread of the executors of the group.
	 */
	void launchRequest(int aIdx, CPoolRequest aRequest) {
		// The count includes requests whose launch failed.
		pTotalNbRequest++;
		try {
			pExecutorPool.getExecutor().execute(this, aRequest);
		} catch (Throwable e) {
			// If the executor cannot take the request, the entry is released and the request gets
			// a NOT OK reply and stops waiting, so neither stays blocked.
			setFree();
			aRequest.getPoolReply().setStatusNOTOK(e);
			aRequest.breakWaitingReply(aRequest.getPoolReply());
		}
	}

	private void logEntryAction(String aKeyLog, CReply aReply) {
		// The line holds the label, the quoted entry id, a separator character and the alias of
		// the group.
		String wLine = getPoolResources().getLabel(aKeyLog) + " \"" + getId() + "\"\u00a7" + pPoolEntries.getAlias();
		if (aReply == null) {
			pLogger.logLine(this, wLine);
		} else {
			pLogger.logErr(this, wLine, aReply.toStringDescr());
		}
	}

	/**
	 * Opens the session of the client in the context of the group.
	 *
	 * @return true when connected; else the messages of the reply are kept
	 */
	boolean open() {
		// A fresh copy of the context for each connection keeps this entry's session settings
		// apart from those of other entries.
		CPoolEntriesContext wContext = pPoolEntries.getOneCopyOfContext();
		CIxvodexReply wReply = new CIxvodexReply(pTracer, ACTION_CONNECT, CReply.STATUS_OK);
		logEntryAction("log.entry.connect", null);
		try {
			wReply = pIxvodexClient.connect(wContext, wReply);
		} catch (Exception e) {
			wReply.setStatusNOTOK(e);
		}
		// Both an OK reply and a connected client are needed; an OK reply without a connection
		// still counts as a failure.
		if (wReply.isOk() && pIxvodexClient.isServerConnected()) {
			// The current context comes from the user, password and lang values of the definition
			// and starts with no email.
			setCurrentContext(wContext.getDefValue(CPoolEntriesContext.TAG_USER), wContext.getDefValue(CPoolEntriesContext.TAG_PASSWORD),
					wContext.getDefValue(CPoolEntriesContext.TAG_LANG), CPoolRequest.EMPTY);
			return true;
		}
		logEntryAction("log.entry.cant.connect", wReply);
		// Kept until the next failed open replaces it; a successful open does not clear it.
		pMemoReplyMessages = wReply.toStringDescr();
		return false;
	}

	synchronized void setCurrentContext(String aUserId, String aPassword, String aLanguage, String aEmail) {
		pCurrentUserId = aUserId;
		pCurrentPassword = aPassword;
		pCurrentLanguage = aLanguage;
		pEmail = aEmail;
	}

	synchronized void setFree() {
		pFree = true;
		pLastUseTime = System.currentTimeMillis();
	}

	synchronized void setOnError(CCommException e) {
		// The trace is built only at level 9 and before the flag is set, so it shows the entry as
		// it was before the error.
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setOnError");
			addDescrInTB(wTB);
			pTracer.trace(this, wTB, e);
			pTracer.pushTraceBuffer(wTB);
		}
		pOnError = true;
	}

	/**
	 * @return true when the entry was free: it is then used
	 */
	synchronized boolean setUsedIfFree() {
		// The test and the set happen under one lock, so two requests can never claim the same
		// entry.
		if (!isFree()) {
			return false;
		}
		pFree = false;
		return true;
	}
}
