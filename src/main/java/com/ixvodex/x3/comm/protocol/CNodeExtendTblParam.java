/*
 * Holds a table extend whose elements are CStructParam values, in the order they were loaded or
 * given. When a segment is read, loadElement is called once per element and appends it. The
 * element count itself is kept through setNbElement. When a segment is written,
 * getSerializedContentLength and serializeContent walk the same list, so the two agree on size and
 * order. setExtendValue replaces the whole list and updates the element count to match it.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;
import java.util.List;

/**
 * Table extend of params; each value must be a CStructParam.
 */
public class CNodeExtendTblParam extends CNodeExtendTbl {

	/**
	 * The elements in wire order; setExtendValue replaces this list rather than clearing it.
	 */
	private ArrayList<CStructParam> pValues = new ArrayList<CStructParam>();

	CNodeExtendTblParam(ITracer aTracer, boolean aTraceThisExtendOn, int aExtendNumber, CSegmentArgs aSegmentArgs,
			CDefNodeExtend aDefNodeExtend) {
		super(aTracer, aTraceThisExtendOn, aExtendNumber, aSegmentArgs, aDefNodeExtend);
	}

	/**
	 * Returns the list itself, not a copy.
	 */
	public ArrayList<CStructParam> getParamsInList() {
		return pValues;
	}

	/**
	 * Sum of the elements' own serialized lengths, with no count or prefix added here; it must
	 * match what serializeContent writes.
	 */
	int getSerializedContentLength() {
		int wLen = 0;
		for (CStructParam wParam : pValues)
			wLen += wParam.getSerializedLength();
		return wLen;
	}

	public String getStringValue(int aIdx) {
		return pValues.get(aIdx).getValue();
	}

	/**
	 * Asks CStructParam for the size of the element at aOffset, builds the element from exactly
	 * that many bytes and returns the size so the caller can advance its offset.
	 */
	int loadElement(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		int wSize = CStructParam.getStreamSize(aStream, aOffset, aAvailable);
		pValues.add(new CStructParam(pTracer, pTraceThisExtendOn, aStream, aOffset, wSize));
		return wSize;
	}

	/**
	 * Writes each element after the previous one and returns the offset after the last; an empty
	 * list leaves aOffset unchanged.
	 */
	int serializeContent(byte[] aStream, int aOffset) {
		for (CStructParam wParam : pValues)
			aOffset = wParam.serialize(aStream, aOffset);
		return aOffset;
	}

	/**
	 * Any failure, such as a value that is not a List or an element that is not a CStructParam, is
	 * traced and not rethrown; pValues then keeps the elements added before the failure.
	 */
	void setExtendValue(Object aValue) {
		try {
			if (!(aValue instanceof List<?>))
				throw newBadClassException(aValue);
			pValues = new ArrayList<CStructParam>();
			for (Object wValue : (List<?>) aValue)
				pValues.add((CStructParam) wValue);
			// Keeps the element count in step with the new list.
			setNbElement(pValues.size());
		}
		catch (Throwable e) {
			pTracer.trace(this, "setExtendValue", e);
		}
	}
}
