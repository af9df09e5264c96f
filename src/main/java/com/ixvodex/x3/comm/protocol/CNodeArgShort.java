/*
 * Implements load once for every number width. It asks getSerializedLength for the width and
 * readValue for the decoding, so CNodeArgByte and CNodeArgInt override only those methods and
 * serialize.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;

/**
 * A signed short argument (two bytes); the base of the other number arguments, which change only
 * the width.
 */
public class CNodeArgShort extends CNodeArg {

	static final int STREAM_LENGTH = 2;

	int pValue = 0;

	CNodeArgShort(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
		// Starting at 0 sets the text value to "0" before any load or set.
		setIntValue(0);
	}

	public int getIntValue() {
		return pValue;
	}

	int getSerializedLength() {
		return STREAM_LENGTH;
	}

	int load(byte[] aStream, int aOffset, int aAvailable) {
		int wSize = getSerializedLength();
		// Too few bytes leaves the value and the loaded flag as they were and returns aOffset
		// unchanged.
		if (aAvailable >= wSize) {
			setIntValue(readValue(aStream, aOffset));
			setLoaded();
			if (isTraceDebugOn())
				traceLoad(null, aStream, aOffset, aAvailable, wSize);
			aOffset += wSize;
		}
		return aOffset;
	}

	int readValue(byte[] aStream, int aOffset) {
		return CBytesFacilities.bytesToShort(aStream, aOffset);
	}

	int serialize(byte[] aStream, int aOffset) {
		return CBytesFacilities.appendShortInBuffer(aStream, aOffset, pValue);
	}

	void setArgValue(Object aValue) throws Throwable {
		// A Number is truncated by intValue, so 3.9 becomes 3; a String goes through
		// Integer.parseInt, which throws NumberFormatException on text such as "12a".
		if (aValue instanceof Number)
			setIntValue(((Number) aValue).intValue());
		else if (aValue instanceof String)
			setIntValue(Integer.parseInt((String) aValue));
		else
			throw newBadClassException(aValue);
	}

	void setIntValue(int aValue) {
		pValue = aValue;
		pStringValue = String.valueOf(aValue);
	}
}
