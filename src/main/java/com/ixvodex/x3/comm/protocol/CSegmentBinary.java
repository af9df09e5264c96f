/*
 * Holds a binary segment whose body is exactly the bytes it was given, with no length or marker of
 * its own. The frame header written by CSegment carries the byte count.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;

/**
 * A binary segment: its body is the bytes it holds.
 */
public class CSegmentBinary extends CSegment {

	/**
	 * The array passed in, kept without copying, so later changes to it show in what is written.
	 */
	private final byte[] pBytes;

	public CSegmentBinary(ITracer aTracer, boolean aTraceThisSegOn, byte[] aBytes) {
		super(aTracer, aTraceThisSegOn, ESegmentKind.SEGBIN);
		pBytes = aBytes;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// The bytes are shown in hexadecimal.
		return super.addDescrInSB(aSB).append(' ').append(CBytesFacilities.byteBufferBin2Hexa(pBytes));
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return super.addDescrInTB(aTB).append(' ').append(CBytesFacilities.byteBufferBin2Hexa(pBytes));
	}

	public byte[] getBytes() {
		return pBytes;
	}

	int getSerializedLength() {
		return pBytes.length;
	}

	int serialize(byte[] aStream, int aOffset) {
		return CBytesFacilities.appendBytesInBuffer(aStream, aOffset, pBytes);
	}
}
