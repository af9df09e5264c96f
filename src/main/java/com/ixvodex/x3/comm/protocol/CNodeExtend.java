/*
 * Holds what every extend shares: the tracer, the extend's number, the owning CSegmentArgs, the
 * definition, a loaded flag and a generic value slot. Subclasses call getStreamSize to bound their
 * load before decoding the content. serialize writes the size int as the size of what follows it,
 * while getSerializedLength counts that int as well. Descriptions print the definition type, the
 * extend number and getValue.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.Arrays;

/**
 * One extend of a node or an action segment, typed by its definition. On the wire each extend
 * starts with an int holding the size of what follows it.
 */
public abstract class CNodeExtend implements IDescriber, ITraceDescriber {

	static final int SIZE_LENGTH = 4;

	ITracer pTracer;
	boolean pTraceThisExtendOn;
	/**
	 * Generic value slot: CNodeExtendResu stores its CStructResu here, while CNodeExtendProperties
	 * keeps its list in its own field, so pValue stays null there.
	 */
	Object pValue = null;
	private final int pExtendNumber;
	private final CSegmentArgs pSegmentArgs;
	private final CDefNodeExtend pDefNodeExtend;
	private boolean pLoaded = false;

	CNodeExtend(ITracer aTracer, boolean aTraceThisExtendOn, int aExtendNumber, CSegmentArgs aSegmentArgs,
			CDefNodeExtend aDefNodeExtend) {
		pTracer = aTracer;
		pTraceThisExtendOn = aTraceThisExtendOn;
		pExtendNumber = aExtendNumber;
		pSegmentArgs = aSegmentArgs;
		pDefNodeExtend = aDefNodeExtend;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return aSB.append(' ').append(pDefNodeExtend.getTypeInString()).append('.').append(pExtendNumber).append("=[")
				.append(getValue()).append(']');
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return aTB.append(' ').append(pDefNodeExtend.getTypeInString()).append('.').append(pExtendNumber).append("=[")
				.append(getValue()).append(']');
	}

	ClassCastException newBadClassException(Object aValue) {
		return new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.",
				aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
	}

	int getLength() {
		return getSerializedLength();
	}

	public int getLengthOfDescr() {
		return 64;
	}

	CSegmentArgs getParentSegmentArgs() {
		return pSegmentArgs;
	}

	/**
	 * The size of the extend at aOffset, its size int included; -1 when aAvailable can't hold it.
	 */
	static int getStreamSize(byte[] aStream, int aOffset, int aAvailable) {
		// Fewer than the four bytes of the size int means the size can't be read at all.
		if (aAvailable < SIZE_LENGTH)
			return -1;
		int wSize = SIZE_LENGTH + CBytesFacilities.bytesToInt(aStream, aOffset);
		// The result must lie between SIZE_LENGTH and aAvailable. With aAvailable 10, a stored 6
		// gives 10 and is accepted, while 7 gives 11 and is refused. A negative stored value, or
		// one so large that adding 4 wraps past Integer.MAX_VALUE, falls below SIZE_LENGTH and
		// gives -1.
		return (wSize >= SIZE_LENGTH && wSize <= aAvailable) ? wSize : -1;
	}

	boolean hasValue() {
		return pValue != null;
	}

	boolean isLoaded() {
		return pLoaded;
	}

	boolean isTraceCallsOn() {
		// CNodeExtendProperties, CNodeExtendResu and CNodeExtendTbl gate traceLoad on this check
		// rather than on the debug level.
		return pTraceThisExtendOn && pTracer.isTraceCallsOn();
	}

	boolean isTraceDebugOn() {
		return pTraceThisExtendOn && pTracer.isTraceDebugOn();
	}

	void setLoaded() {
		pLoaded = true;
	}

	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * Traces the bytes that one load took, in a new trace buffer when aTB is null.
	 */
	void traceLoad(CTraceBuffer aTB, byte[] aStream, int aOffset, int aAvailable, int aSize) {
		// A pooled buffer borrowed here is pushed back after tracing; a buffer passed in stays
		// with the caller.
		CTraceBuffer wTB = (aTB != null) ? aTB : pTracer.popTraceBuffer();
		wTB.appendMethodName("load");
		addDescrInTB(wTB);
		wTB.appendDescr("offset", aOffset);
		wTB.appendDescr("available", aAvailable);
		wTB.appendDescr("stream", CBytesFacilities.byteBufferBin2Hexa(Arrays.copyOfRange(aStream, aOffset, aOffset + aSize)));
		pTracer.trace(this, 9, wTB);
		if (aTB == null)
			pTracer.pushTraceBuffer(wTB);
	}

	abstract int getSerializedLength();

	abstract String getValue();

	abstract int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException;

	abstract int serialize(byte[] aStream, int aOffset);

	abstract void setExtendValue(Object aValue);
}
