/*
 * Represents an action request: a two-byte action id followed by the arguments and extends laid
 * out by CSegmentArgs. load reads the id, builds an empty segment from the action definition
 * through CSegmentActionFactory and lets CSegmentArgs fill it from offset 2. Writing mirrors this
 * by prefixing the id short before the body that CSegmentArgs serializes.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * An action segment: the action id in a short, then the arguments and the extends of its
 * definition.
 */
public class CSegmentAction extends CSegmentArgs {

	/**
	 * Gives the id, label and argument layout; CSegmentActionFactory reads it to split values
	 * between arguments and extends.
	 */
	final CDefAction pDefAction;

	CSegmentAction(ITracer aTracer, boolean aTraceThisSegOn, CDefAction aDefAction) throws CCommException {
		super(aTracer, aTraceThisSegOn, ESegmentKind.SEGREQUEST_ACTION, CDefAction.actionToString(aDefAction.getId()),
				aDefAction.getDefinitionArgs(), aDefAction.getDefinitionExtends());
		pDefAction = aDefAction;
	}

	static CSegmentAction load(ITracer aTracer, int aProtocolNum, byte[] aBody) throws CCommException {
		CSegmentAction wSegment = CSegmentActionFactory.newSegmentAction(aTracer, true, aProtocolNum,
				CBytesFacilities.bytesToShort(aBody, 0) & 0xFFFF);
		wSegment.load(aBody, CBytesFacilities.LEN_OF_SHORT);
		return wSegment;
	}

	public int getId() {
		return pDefAction.getId();
	}

	public String getLib() {
		return pDefAction.getLib();
	}

	/**
	 * Two bytes for the id plus the arguments and extends.
	 */
	int getSerializedLength() {
		return CBytesFacilities.LEN_OF_SHORT + super.getSerializedLength();
	}

	public boolean isActionToQuit() {
		return CDefAction.isActionToQuit(getId());
	}

	int serialize(byte[] aStream, int aOffset) {
		return super.serialize(aStream, CBytesFacilities.appendShortInBuffer(aStream, aOffset, getId()));
	}
}
