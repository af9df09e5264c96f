/*
 * Holds a list of strings. On the wire the list is a two-byte count followed by each string as a
 * two-byte byte count and its UTF-8 bytes. loadValues decodes such a body from a given offset;
 * getSerializedLength and serialize produce it. CSegmentLaunch reuses all three after its extra
 * leading byte.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;

import java.util.ArrayList;
import java.util.List;

/**
 * A line segment: a list of strings, as the initial values of a session, value i being the one of
 * rank i + 1.
 */
public class CSegmentLine extends CSegment {

	private final ArrayList<String> pValues;

	public CSegmentLine(ITracer aTracer, boolean aTraceThisSegOn, List<String> aValues) {
		this(aTracer, aTraceThisSegOn, ESegmentKind.SEGLINE, aValues);
	}

	CSegmentLine(ITracer aTracer, boolean aTraceThisSegOn, ESegmentKind aKind, List<String> aValues) {
		super(aTracer, aTraceThisSegOn, aKind);
		// Copies the caller's list, so later changes to it do not affect the segment.
		pValues = new ArrayList<String>(aValues);
	}

	/**
	 * For ["ab", "c"] the body is 00 02, 00 02 61 62, 00 01 63: nine bytes, with the offset
	 * advancing 2 + size per string.
	 */
	static ArrayList<String> loadValues(byte[] aStream, int aOffset) {
		int wMax = CBytesFacilities.bytesToShort(aStream, aOffset);
		aOffset += CNodeArgShort.STREAM_LENGTH;
		// The count is read as a signed short; a negative count gives an empty list, since the
		// loop does not run and Math.max keeps the capacity legal.
		ArrayList<String> wValues = new ArrayList<String>(Math.max(wMax, 0));
		for (int wI = 0; wI < wMax; wI++) {
			int wSize = CBytesFacilities.bytesToShort(aStream, aOffset);
			wValues.add(CNodeArgString.loadStringUTF8(aStream, aOffset, wSize));
			aOffset += CNodeArgShort.STREAM_LENGTH + wSize;
		}
		return wValues;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return super.addDescrInSB(aSB).append(' ').append(pValues);
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return super.addDescrInTB(aTB).append(' ').append(pValues);
	}

	int getSerializedLength() {
		// Two bytes for the count, plus each string as CNodeArgString measures it in UTF-8.
		int wLen = CNodeArgShort.STREAM_LENGTH;
		for (String wValue : pValues)
			wLen += CNodeArgString.getSerializedLengthUTF8(pTracer, pTraceThisSegOn, wValue);
		return wLen;
	}

	/**
	 * The live list, not a copy.
	 */
	public ArrayList<String> getValues() {
		return pValues;
	}

	int serialize(byte[] aStream, int aOffset) {
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, pValues.size());
		for (String wValue : pValues)
			aOffset = CNodeArgString.serializeStringUTF8(pTracer, pTraceThisSegOn, aStream, aOffset, wValue);
		return aOffset;
	}
}
