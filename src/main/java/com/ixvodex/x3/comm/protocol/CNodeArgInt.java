/*
 * Widens CNodeArgShort to four bytes. The inherited load checks aAvailable against this
 * STREAM_LENGTH and decodes through this readValue, while serialize writes the int form of pValue.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;

/**
 * An int argument (four bytes).
 */
public class CNodeArgInt extends CNodeArgShort {

	static final int STREAM_LENGTH = 4;

	CNodeArgInt(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
	}

	int getSerializedLength() {
		return STREAM_LENGTH;
	}

	int readValue(byte[] aStream, int aOffset) {
		return CBytesFacilities.bytesToInt(aStream, aOffset);
	}

	int serialize(byte[] aStream, int aOffset) {
		return CBytesFacilities.appendIntInBuffer(aStream, aOffset, pValue);
	}
}
