/*
 * Holds a one-byte reply: the body is the byte itself, so the whole frame is six bytes.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;

/**
 * The reply of one byte to a node.
 */
public class CSegmentReplyBinByte extends CSegment {

	private final byte pValue;

	public CSegmentReplyBinByte(ITracer aTracer, boolean aTraceThisSegOn, byte aValue) {
		super(aTracer, aTraceThisSegOn, ESegmentKind.SEGREPLY_BYTE);
		pValue = aValue;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return super.addDescrInSB(aSB).append(' ').append(pValue);
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		// The byte is cast so that the trace shows its number.
		return super.addDescrInTB(aTB).append(' ').append((int) pValue);
	}

	public byte getByteValue() {
		return pValue;
	}

	int getSerializedLength() {
		return 1;
	}

	int serialize(byte[] aStream, int aOffset) {
		return CBytesFacilities.appendByteInBuffer(aStream, aOffset, pValue);
	}
}
