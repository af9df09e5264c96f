/*
 * Reuses the load of CNodeArgShort by overriding only the width and the reader, so a single byte
 * is read unsigned into pValue.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;

/**
 * A byte argument (one byte), read unsigned.
 */
public class CNodeArgByte extends CNodeArgShort {

	static final int STREAM_LENGTH = 1;

	CNodeArgByte(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
	}

	public byte getByteValue() {
		return (byte) pValue;
	}

	int getSerializedLength() {
		return STREAM_LENGTH;
	}

	int readValue(byte[] aStream, int aOffset) {
		// Masking gives a value from 0 to 255: a byte 0xFF loads as 255, and getByteValue casts it
		// back to -1.
		return aStream[aOffset] & 0xFF;
	}

	int serialize(byte[] aStream, int aOffset) {
		return CBytesFacilities.appendByteInBuffer(aStream, aOffset, pValue);
	}
}
