/*
 * Parses, holds and writes the target of a node or action. The text constructor checks the
 * "level,father,id[,index]" form and keeps the four characters and the index. The stream
 * constructor reads the same six bytes that serialize writes. The descriptions rebuild the comma
 * form, with the index always shown.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.IDescriber;

import java.nio.charset.StandardCharsets;

/**
 * The target of a node or an action (IST), written "level,father,id[,index]" as "B,A,A1,0": the
 * level letter, the father's level letter, a two-character id and an index (0 when left out). On
 * the wire: the four characters, then the index as a short (six bytes).
 */
public class CStructIst implements IDescriber, ITraceDescriber {

	/**
	 * Four ISO-8859-1 characters plus a two-byte index.
	 */
	public static final int STREAM_LENGTH = 6;

	/**
	 * Level, father and the two-character id joined, as "BAA1".
	 */
	private final String pChars;
	private final int pIndex;

	public CStructIst(ITracer aTracer, boolean aTraceOn, String aIst) {
		// "B,A,A1,3" splits into four parts, giving the characters "BAA1" and index 3; "B,A,A1"
		// gives index 0; anything else with wrong part lengths or counts is rejected.
		String[] wParts = aIst.split(",");
		if (wParts.length < 3 || wParts.length > 4 || wParts[0].length() != 1 || wParts[1].length() != 1
				|| wParts[2].length() != 2)
			throw new IllegalArgumentException("not an ist: [" + aIst + "]");
		pChars = wParts[0] + wParts[1] + wParts[2];
		// The index is trimmed before parsing, so "B,A,A1, 3" is accepted; a non-number raises
		// NumberFormatException.
		pIndex = (wParts.length == 4) ? Integer.parseInt(wParts[3].trim()) : 0;
		if (aTraceOn)
			aTracer.trace(this, 9, "ist " + toStringDescr());
	}

	CStructIst(byte[] aStream, int aOffset) {
		// ISO-8859-1 maps each byte to one character, so exactly four characters are read.
		pChars = new String(aStream, aOffset, 4, StandardCharsets.ISO_8859_1);
		// The index is read as a signed short.
		pIndex = CBytesFacilities.bytesToShort(aStream, aOffset + 4);
	}

	/**
	 * The root target "A,@,@0".
	 */
	public static CStructIst getLevelZeroStructIst(ITracer aTracer) {
		return new CStructIst(aTracer, false, "A,@,@0");
	}

	int serialize(byte[] aStream, int aOffset) {
		aOffset = CBytesFacilities.appendBytesInBuffer(aStream, aOffset, pChars.getBytes(StandardCharsets.ISO_8859_1));
		return CBytesFacilities.appendShortInBuffer(aStream, aOffset, pIndex);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		aSB.append(pChars.charAt(0)).append(',').append(pChars.charAt(1)).append(',');
		// Chars 2 and 3 are the id, so "BAA1" with index 0 shows as "B,A,A1,0".
		return aSB.append(pChars, 2, 4).append(',').append(pIndex);
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return aTB.append(toStringDescr());
	}

	@Override
	public int getLengthOfDescr() {
		return 16;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	@Override
	public String toString() {
		return toStringDescr();
	}
}
