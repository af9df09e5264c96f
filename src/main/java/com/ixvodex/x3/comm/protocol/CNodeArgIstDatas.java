/*
 * Decodes an IST followed by a resu as one piece, working out the full size before building the
 * CStructIstDatas, and keeps its toString as the text value.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * An argument holding the data of an event on a target (CStructIstDatas): the IST, then the resu.
 */
public class CNodeArgIstDatas extends CNodeArg {

	private CStructIstDatas pIstDatas = null;

	CNodeArgIstDatas(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
	}

	int getSerializedLength() {
		return pIstDatas.getSerializedLength();
	}

	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		// The size is -1 when even the IST can't fit; otherwise it is the IST width plus the resu
		// size read after it, so a resu of 8 bytes gives CStructIst.STREAM_LENGTH + 8.
		int wSize = (aAvailable < CStructIst.STREAM_LENGTH) ? -1
				: CStructIst.STREAM_LENGTH + CStructResu.getStreamSize(aStream, aOffset + CStructIst.STREAM_LENGTH,
						aAvailable - CStructIst.STREAM_LENGTH);
		// A resu size of zero or less keeps wSize at or below the IST width, so the argument stays
		// not loaded and aOffset is returned as given.
		if (wSize > CStructIst.STREAM_LENGTH && aAvailable >= wSize) {
			setIstDatas(new CStructIstDatas(pTracer, aStream, aOffset, wSize));
			setLoaded();
			if (isTraceDebugOn())
				traceLoad(null, aStream, aOffset, aAvailable, wSize);
			aOffset += wSize;
		}
		return aOffset;
	}

	int serialize(byte[] aStream, int aOffset) {
		return pIstDatas.serialize(aStream, aOffset);
	}

	void setArgValue(Object aValue) throws Throwable {
		if (!(aValue instanceof CStructIstDatas))
			throw newBadClassException(aValue);
		setIstDatas((CStructIstDatas) aValue);
	}

	private void setIstDatas(CStructIstDatas aIstDatas) {
		pIstDatas = aIstDatas;
		pStringValue = aIstDatas.toString();
	}
}
