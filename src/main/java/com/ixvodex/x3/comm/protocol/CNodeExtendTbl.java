/*
 * Implements load and serialize once for all table extends. Subclasses supply the per-element
 * work: loadElement reads one element, getSerializedContentLength and serializeContent size and
 * write all the elements, and getStringValue renders one element for getValue.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Base of the table extends: the size int, a short with the number of elements, then the
 * elements.
 */
public abstract class CNodeExtendTbl extends CNodeExtend {

	int pNbElement = 0;

	CNodeExtendTbl(ITracer aTracer, boolean aTraceThisExtendOn, int aExtendNumber, CSegmentArgs aSegmentArgs,
			CDefNodeExtend aDefNodeExtend) {
		super(aTracer, aTraceThisExtendOn, aExtendNumber, aSegmentArgs, aDefNodeExtend);
	}

	int getNbElement() {
		return pNbElement;
	}

	int getSerializedLength() {
		// Size int, count short and elements together; the size int that serialize writes leaves
		// out its own four bytes.
		return SIZE_LENGTH + CBytesFacilities.LEN_OF_SHORT + getSerializedContentLength();
	}

	String getValue() {
		// With no elements the result is null rather than an empty string; elements are joined
		// with ';', as in "a;b".
		if (!hasValues())
			return null;
		StringBuilder wSB = new StringBuilder();
		for (int wI = 0; wI < pNbElement; wI++) {
			if (wI > 0)
				wSB.append(';');
			wSB.append(getStringValue(wI));
		}
		return wSB.toString();
	}

	boolean hasElement() {
		return pNbElement > 0;
	}

	boolean hasValues() {
		return hasElement();
	}

	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		int wSizeOfExtend = getStreamSize(aStream, aOffset, aAvailable);
		// The extend must hold at least the size int and the count short; a shorter or unreadable
		// extend stays not loaded and aOffset is returned.
		if (wSizeOfExtend >= SIZE_LENGTH + CBytesFacilities.LEN_OF_SHORT) {
			loadNbElements(aStream, aOffset + SIZE_LENGTH);
			int wOffset = aOffset + SIZE_LENGTH + CBytesFacilities.LEN_OF_SHORT;
			for (int wI = 0; wI < pNbElement; wI++)
				wOffset += loadElement(aStream, wOffset, aOffset + wSizeOfExtend - wOffset);
			setLoaded();
			if (isTraceCallsOn())
				traceLoad(null, aStream, aOffset, aAvailable, wSizeOfExtend);
			// The offset moves by the declared extend size, not by what the elements used.
			aOffset += wSizeOfExtend;
		}
		return aOffset;
	}

	/**
	 * Loads the next element and returns its size.
	 */
	int loadElement(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		// Subclasses that load elements must override this; the default fails with error 51.
		throw new CCommException(51, "no element loader in " + getClass().getSimpleName());
	}

	void loadNbElements(byte[] aStream, int aOffset) {
		setNbElement(CBytesFacilities.bytesToShort(aStream, aOffset));
	}

	void razNbElements() {
		setNbElement(0);
	}

	int serialize(byte[] aStream, int aOffset) {
		aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset,
				CBytesFacilities.LEN_OF_SHORT + getSerializedContentLength());
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, pNbElement);
		return serializeContent(aStream, aOffset);
	}

	void setNbElement(int aNbElement) {
		pNbElement = aNbElement;
	}

	void setNbReceivedElements(int aNb) {
		// When fewer or more elements arrived than the count said, this only traces a warning;
		// nothing else changes.
		if (aNb != pNbElement)
			pTracer.trace(this, 1, "### NodeExtendTbl not complete !");
	}

	abstract int getSerializedContentLength();

	public abstract String getStringValue(int aIdx);

	abstract int serializeContent(byte[] aStream, int aOffset);
}
