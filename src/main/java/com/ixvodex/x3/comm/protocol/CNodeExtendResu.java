/*
 * Holds one CStructResu in the shared pValue slot; load builds it from the bytes that the size int
 * bounds, and serialize writes that size followed by the resu.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Extend holding one resu: the size int, then the resu.
 */
public class CNodeExtendResu extends CNodeExtend {

	CNodeExtendResu(ITracer aTracer, boolean aTraceThisExtendOn, int aExtendNumber, CSegmentArgs aSegmentArgs,
			CDefNodeExtend aDefNodeExtend) {
		super(aTracer, aTraceThisExtendOn, aExtendNumber, aSegmentArgs, aDefNodeExtend);
	}

	public CStructResu getValueResu() {
		return (CStructResu) pValue;
	}

	int getSerializedLength() {
		return SIZE_LENGTH + getValueResu().getSerializedLength();
	}

	String getValue() {
		// Null until a resu has been loaded or set.
		return hasValue() ? getValueResu().getValue() : null;
	}

	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		int wSizeOfExtend = getStreamSize(aStream, aOffset, aAvailable);
		if (wSizeOfExtend >= 0) {
			// The resu gets only the content after the size int, wSizeOfExtend - SIZE_LENGTH
			// bytes, which may be 0.
			pValue = new CStructResu(pTracer, pTraceThisExtendOn, aStream, aOffset + SIZE_LENGTH, wSizeOfExtend - SIZE_LENGTH);
			setLoaded();
			if (isTraceCallsOn())
				traceLoad(null, aStream, aOffset, aAvailable, wSizeOfExtend);
			aOffset += wSizeOfExtend;
		}
		return aOffset;
	}

	int serialize(byte[] aStream, int aOffset) {
		// The size int counts only the resu, matching getStreamSize.
		aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset, getValueResu().getSerializedLength());
		return getValueResu().serialize(aStream, aOffset);
	}

	void setExtendValue(Object aValue) {
		try {
			// A wrong type is traced rather than thrown, and the previous resu stays.
			if (!(aValue instanceof CStructResu))
				throw newBadClassException(aValue);
			pValue = aValue;
		}
		catch (Throwable e) {
			pTracer.trace(this, "setExtendValue", e);
		}
	}
}
