/*
 * Holds a table extend whose elements are CStructResu values, loaded one by one from the stream or
 * set from a list of values. loadElement measures each element with CStructResu.getStreamSize and
 * appends it. getSerializedContentLength and serializeContent walk the list in the same order.
 * setExtendValue accepts a list of resus or of plain values. Each plain value is wrapped in a new
 * CStructResu, and the element count is updated to the new size.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;
import java.util.List;

/**
 * Table extend of resus; a value that is not a resu is converted as CStructResu does.
 */
public class CNodeExtendTblResu extends CNodeExtendTbl {

	/**
	 * Elements in wire order; replaced as a whole by setExtendValue.
	 */
	private ArrayList<CStructResu> pValues = new ArrayList<CStructResu>();

	CNodeExtendTblResu(ITracer aTracer, boolean aTraceThisExtendOn, int aExtendNumber, CSegmentArgs aSegmentArgs,
			CDefNodeExtend aDefNodeExtend) {
		super(aTracer, aTraceThisExtendOn, aExtendNumber, aSegmentArgs, aDefNodeExtend);
	}

	/**
	 * A new array copy of the list, sized to it; changing the array does not change the extend.
	 */
	public CStructResu[] getResusInArray() {
		return pValues.toArray(new CStructResu[pValues.size()]);
	}

	/**
	 * The live list, not a copy.
	 */
	public ArrayList<CStructResu> getResusInList() {
		return pValues;
	}

	/**
	 * Sum of each resu's serialized length, matching what serializeContent writes.
	 */
	int getSerializedContentLength() {
		int wLen = 0;
		for (CStructResu wResu : pValues)
			wLen += wResu.getSerializedLength();
		return wLen;
	}

	public String getStringValue(int aIdx) {
		return pValues.get(aIdx).getValue();
	}

	/**
	 * The size comes from CStructResu.getStreamSize and bounds the bytes the new resu is built
	 * from. The size is returned so the caller advances past this element.
	 */
	int loadElement(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		int wSize = CStructResu.getStreamSize(aStream, aOffset, aAvailable);
		pValues.add(new CStructResu(pTracer, pTraceThisExtendOn, aStream, aOffset, wSize));
		return wSize;
	}

	/**
	 * Appends each resu in list order and returns the offset after the last one.
	 */
	int serializeContent(byte[] aStream, int aOffset) {
		for (CStructResu wResu : pValues)
			aOffset = wResu.serialize(aStream, aOffset);
		return aOffset;
	}

	/**
	 * A failure, including a non-List value, is traced and not rethrown; the list then holds the
	 * elements built before the failure.
	 */
	void setExtendValue(Object aValue) {
		try {
			if (!(aValue instanceof List<?>))
				throw newBadClassException(aValue);
			pValues = new ArrayList<CStructResu>();
			for (Object wValue : (List<?>) aValue)
				pValues.add((wValue instanceof CStructResu) ? (CStructResu) wValue
						: new CStructResu(pTracer, pTraceThisExtendOn, wValue));
			setNbElement(pValues.size());
		}
		catch (Throwable e) {
			pTracer.trace(this, "setExtendValue", e);
		}
	}
}
