/*
 * Stores the value directly as the shared text value and encodes it as a two-byte length followed
 * by UTF-8 bytes. The static helpers apply the same encoding without needing an argument object.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;

import java.nio.charset.StandardCharsets;

/**
 * A string argument: a short with the byte count, then the UTF-8 bytes (null is sent as "").
 */
public class CNodeArgString extends CNodeArg {

	CNodeArgString(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
		// Starting at "" means an unset argument serializes as a zero length, taking two bytes.
		pStringValue = "";
	}

	static int getSerializedLengthUTF8(ITracer aTracer, boolean aTraceOn, String aValue) {
		// Counts UTF-8 bytes, not chars: "é" gives 2 + 2 = 4.
		return CNodeArgShort.STREAM_LENGTH + ((aValue != null) ? aValue.getBytes(StandardCharsets.UTF_8).length : 0);
	}

	/**
	 * The aSize bytes after the length short at aOffset.
	 */
	static String loadStringUTF8(byte[] aStream, int aOffset, int aSize) {
		return new String(aStream, aOffset + CNodeArgShort.STREAM_LENGTH, aSize, StandardCharsets.UTF_8);
	}

	static int serializeStringUTF8(ITracer aTracer, boolean aTraceOn, byte[] aStream, int aOffset, String aValue) {
		byte[] wBytes = (aValue != null) ? aValue.getBytes(StandardCharsets.UTF_8) : new byte[0];
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, wBytes.length);
		return CBytesFacilities.appendBytesInBuffer(aStream, aOffset, wBytes);
	}

	int getSerializedLength() {
		return getSerializedLengthUTF8(pTracer, pTraceThisArgOn, pStringValue);
	}

	int load(byte[] aStream, int aOffset, int aAvailable) {
		if (aAvailable >= CNodeArgShort.STREAM_LENGTH) {
			// The length short is read first: with 5 bytes available and a length of 4, the
			// argument needs 6 bytes, so nothing is loaded and aOffset comes back unchanged.
			int wSize = CBytesFacilities.bytesToShort(aStream, aOffset);
			int wSizeOfArg = CNodeArgShort.STREAM_LENGTH + wSize;
			// A negative length is refused in the same way as missing bytes.
			if (wSize >= 0 && aAvailable >= wSizeOfArg) {
				pStringValue = loadStringUTF8(aStream, aOffset, wSize);
				// Each empty string read adds 2 to pNbNullBytes.
				pNbNullBytes += (wSize == 0) ? 2 : 0;
				setLoaded();
				if (isTraceDebugOn())
					traceLoad(null, aStream, aOffset, aAvailable, wSizeOfArg);
				aOffset += wSizeOfArg;
			}
		}
		return aOffset;
	}

	int serialize(byte[] aStream, int aOffset) {
		return serializeStringUTF8(pTracer, pTraceThisArgOn, aStream, aOffset, pStringValue);
	}

	void setArgValue(Object aValue) throws Throwable {
		if (!(aValue instanceof String))
			throw newBadClassException(aValue);
		pStringValue = (String) aValue;
	}
}
