/*
 * Carries the records found by an activity request as an OK CReply, or a failure with its
 * throwable and an empty list.
 */
package com.ixvodex.util.logging;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.reply.CReply;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of an IActivityRequester: the records found, or the failure of the request.
 */
public class CActivityRequestReply extends CReply {

	private final List<CActivityRequestRecord> pLogRecords;

	CActivityRequestReply(List<CActivityRequestRecord> aLogRecords) {
		super(STATUS_OK);
		pLogRecords = aLogRecords;
	}

	CActivityRequestReply(Throwable e) {
		super(e);
		// An empty list rather than null, so callers can iterate even after a failure.
		pLogRecords = new ArrayList<CActivityRequestRecord>();
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Adds the record count after the order, status and messages of the base description.
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, "NbRecords", pLogRecords.size());
		return aSB;
	}

	public List<CActivityRequestRecord> getLogRecords() {
		return pLogRecords;
	}
}
