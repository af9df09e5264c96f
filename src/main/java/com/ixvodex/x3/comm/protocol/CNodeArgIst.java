/*
 * Keeps one CStructIst and mirrors its toStringDescr into the shared text value. The struct can
 * come from the stream, be parsed from a String by the CStructIst constructor, or be given
 * ready-made.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;

/**
 * An IST argument, in the six bytes of CStructIst.
 */
public class CNodeArgIst extends CNodeArg {

	private CStructIst pStructIst = null;

	CNodeArgIst(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
	}

	public CStructIst getStructIst() {
		return pStructIst;
	}

	int getSerializedLength() {
		return CStructIst.STREAM_LENGTH;
	}

	int load(byte[] aStream, int aOffset, int aAvailable) {
		// With fewer than CStructIst.STREAM_LENGTH bytes nothing is read and aOffset comes back
		// unchanged, so the caller can try again once more data arrives.
		if (aAvailable >= CStructIst.STREAM_LENGTH) {
			setStructIst(new CStructIst(aStream, aOffset));
			setLoaded();
			if (isTraceDebugOn())
				traceLoad(null, aStream, aOffset, aAvailable, CStructIst.STREAM_LENGTH);
			aOffset += CStructIst.STREAM_LENGTH;
		}
		return aOffset;
	}

	int serialize(byte[] aStream, int aOffset) {
		// Needs a value set or loaded first, because pStructIst starts null.
		return pStructIst.serialize(aStream, aOffset);
	}

	void setArgValue(Object aValue) throws Throwable {
		if (aValue instanceof String)
			setStructIst(new CStructIst(pTracer, pTraceThisArgOn, (String) aValue));
		else if (aValue instanceof CStructIst)
			setStructIst((CStructIst) aValue);
		else
			throw newBadClassException(aValue);
	}

	private void setStructIst(CStructIst aStructIst) {
		pStructIst = aStructIst;
		pStringValue = aStructIst.toStringDescr();
	}
}
