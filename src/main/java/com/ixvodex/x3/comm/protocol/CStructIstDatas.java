/*
 * Holds the data of an event: the level-zero IST followed by a resu. The public constructor builds
 * both from a resu type and a value. The stream constructor reads the six IST bytes and gives the
 * resu the rest of the element. Length and serialization follow the same IST-then-resu order.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * The data of an event on the root target, as the button chosen in a message box: the level zero
 * IST and a value of the given resu type. On the wire: the IST, then the resu.
 */
public class CStructIstDatas {

	private final CStructIst pIst;
	private final CStructResu pResu;

	public CStructIstDatas(ITracer aTracer, int aTyp, int aValue) {
		pIst = CStructIst.getLevelZeroStructIst(aTracer);
		pResu = new CStructResu(aTracer, aTyp, aValue);
	}

	CStructIstDatas(ITracer aTracer, byte[] aStream, int aOffset, int aSize) throws CCommException {
		pIst = new CStructIst(aStream, aOffset);
		// The resu starts six bytes in and gets the element's size minus those six bytes.
		pResu = new CStructResu(aTracer, false, aStream, aOffset + CStructIst.STREAM_LENGTH, aSize - CStructIst.STREAM_LENGTH);
	}

	int getSerializedLength() {
		return CStructIst.STREAM_LENGTH + pResu.getSerializedLength();
	}

	int serialize(byte[] aStream, int aOffset) {
		// The IST is written first, and its returned offset is where the resu starts.
		return pResu.serialize(aStream, pIst.serialize(aStream, aOffset));
	}

	@Override
	public String toString() {
		return pIst + "," + pResu.getValue();
	}
}
