/*
 * Holds the outcome of one subprogram call made through a pool: the base reply of the application
 * server plus what the pool recorded about the call. That record covers the subprogram status, the
 * entry that served the call, its place and cycles in distribution, its duration, the context
 * changes asked for and a timestamp string. The pool package fills it through package-private
 * setters, and other code reads it mostly through its descriptions. The static helpers sort a
 * status number into normal, abnormal or invalid for the request code.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.reply.CReply;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;

/**
 * Reply of a call through the pool: the reply of the application server, with the status read
 * from the subprogram and how the pool handled the call.
 */
public class CIxvodexPoolReply extends CIxvodexReply {

	/**
	 * Action code the constructor gives the base reply; every pool reply starts with this action
	 * and status OK.
	 */
	static final int ACTION_CALL_SPGM = 1077;

	/**
	 * Labels written before each value in the descriptions; LIB_MUSTCHANGE labels three booleans
	 * at once, in the order user, language, email.
	 */
	static final String LIB_AUTORIZED = "autorized";
	static final String LIB_FLUSHADX = "flushAdx";
	static final String LIB_HORDAT = "horDat";
	static final String LIB_MUSTCHANGE = "mustChange(user,lang,email)";
	static final String LIB_NB_DISTRIB_CYCLE = "nbDistributionCycle";
	static final String LIB_POOL_ENTRY_IDX = "poolEntryIdx";
	static final String LIB_REQUEST_DURATION = "requestDuration";
	static final String LIB_ROW_DISTRIB_STACK = "rowInDistribStack";
	static final String LIB_SERVER_STATUS = "serverStatus";

	/**
	 * 0 and 1 are normal; 6 to 9 are abnormal and handled by the request; anything else is invalid.
	 */
	static boolean isServerStatusAbnormal(int aStatus) {
		return (aStatus >= CPoolRequestServer.OK_6 && aStatus <= CPoolRequestServer.OK_9);
	}

	/**
	 * Only the two values OK_0 and OK_1 count as normal.
	 */
	static boolean isServerStatusNormal(int aStatus) {
		return (aStatus == CPoolRequestServer.OK_0 || aStatus == CPoolRequestServer.OK_1);
	}

	/**
	 * Valid means either normal or abnormal, so any number outside both sets fails this test.
	 */
	static boolean isServerStatusValid(int aStatus) {
		return isServerStatusNormal(aStatus) || isServerStatusAbnormal(aStatus);
	}

	/**
	 * Defaults until the pool sets them: authorized, no flush, no context change asked and no
	 * timestamp.
	 */
	private boolean pAutorized = true;
	private boolean pFlushAdx = false;
	private String pHorDat = null;
	private boolean pMustChangeEmail = false;
	private boolean pMustChangeLanguage = false;
	private boolean pMustChangeUserId = false;
	private int pNbDistributionCycle = 0;
	/**
	 * In the index, row, duration and status fields, -1 means the pool has not set the value yet;
	 * the descriptions print it as it is.
	 */
	private int pPoolEntryIdx = -1;
	private double pPoolRequestDuration = -1;
	private int pRowInDistribStack = -1;
	private int pServerStatus = -1;

	/**
	 * A failed call changes the status later; the reply is always built as OK.
	 */
	public CIxvodexPoolReply(ITracer aTracer) {
		super(aTracer, ACTION_CALL_SPGM, CReply.STATUS_OK);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// The base description comes first, then the pool fields in a fixed order.
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LIB_SERVER_STATUS, pServerStatus);
		CStringFacilities.addInStringDescr(aSB, LIB_POOL_ENTRY_IDX, pPoolEntryIdx);
		CStringFacilities.addInStringDescr(aSB, LIB_ROW_DISTRIB_STACK, pRowInDistribStack);
		CStringFacilities.addInStringDescr(aSB, LIB_NB_DISTRIB_CYCLE, pNbDistributionCycle);
		CStringFacilities.addInStringDescr(aSB, LIB_REQUEST_DURATION, pPoolRequestDuration);
		CStringFacilities.addInStringDescr(aSB, LIB_MUSTCHANGE, pMustChangeUserId, pMustChangeLanguage, pMustChangeEmail);
		CStringFacilities.addInStringDescr(aSB, LIB_FLUSHADX, pFlushAdx);
		CStringFacilities.addInStringDescr(aSB, LIB_AUTORIZED, pAutorized);
		// The timestamp is described only once it is set, so a reply that never got one shows no
		// horDat entry.
		if (pHorDat != null) {
			CStringFacilities.addInStringDescr(aSB, LIB_HORDAT, pHorDat);
		}
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		// The trace description carries only status, entry, distribution and duration, not the
		// context-change flags, authorization or timestamp.
		super.addDescrInTB(aTB);
		aTB.appendDescr(LIB_SERVER_STATUS, pServerStatus);
		aTB.appendDescr(LIB_POOL_ENTRY_IDX, pPoolEntryIdx);
		aTB.appendDescr(LIB_ROW_DISTRIB_STACK, pRowInDistribStack);
		aTB.appendDescr(LIB_NB_DISTRIB_CYCLE, pNbDistributionCycle);
		aTB.appendDescr(LIB_REQUEST_DURATION, pPoolRequestDuration);
		return aTB;
	}

	public String getHorDat() {
		return pHorDat;
	}

	void setAutorized(boolean aAutorized) {
		pAutorized = aAutorized;
	}

	void setFlushAdx(boolean aFlushAdx) {
		pFlushAdx = aFlushAdx;
	}

	void setHorDat(String aHorDat) {
		pHorDat = aHorDat;
	}

	void setMustChangeEmail(boolean aMustChange) {
		pMustChangeEmail = aMustChange;
	}

	void setMustChangeLanguage(boolean aMustChange) {
		pMustChangeLanguage = aMustChange;
	}

	void setMustChangeUserId(boolean aMustChange) {
		pMustChangeUserId = aMustChange;
	}

	void setNbDistributionCycle(int aNbDistributionCycle) {
		pNbDistributionCycle = aNbDistributionCycle;
	}

	void setPoolEntryIdx(int aPoolEntryIdx) {
		pPoolEntryIdx = aPoolEntryIdx;
	}

	void setPoolRequestDuration(double aDuration) {
		pPoolRequestDuration = aDuration;
	}

	void setRowInDistribStack(int aRowInDistribStack) {
		pRowInDistribStack = aRowInDistribStack;
	}

	void setServerStatus(int aServerStatus) {
		pServerStatus = aServerStatus;
	}
}
