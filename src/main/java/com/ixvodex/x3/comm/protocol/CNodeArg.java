/*
 * Holds what every argument kind shares: the tracer and a per-argument trace switch, the
 * definition that gives the argument its id, a text form of the value used in descriptions, and a
 * loaded flag. Subclasses decode their bytes in load, keep pStringValue in step with the value
 * they store, and report their width through getSerializedLength, so callers can size a buffer
 * before calling serialize.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.Arrays;

/**
 * One argument of a node or an action segment, typed by its definition; each subclass owns its
 * value and its wire layout.
 */
public abstract class CNodeArg implements IDescriber, ITraceDescriber {

	ITracer pTracer;
	boolean pTraceThisArgOn;
	CDefNodeArg pNodeDefinitionArg;
	/**
	 * Text form returned by getStringValue and printed by the descriptions; it stays null until a
	 * subclass sets it.
	 */
	String pStringValue = null;
	/**
	 * Counter that subclasses raise while loading; CNodeArgString adds 2 for each empty string it
	 * reads.
	 */
	int pNbNullBytes = 0;
	private boolean pLoaded = false;

	CNodeArg(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
		pTracer = aTracer;
		pTraceThisArgOn = aTraceThisArgOn;
		pNodeDefinitionArg = aNodeDefinitionArg;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return aSB.append(' ').append(pNodeDefinitionArg.getId()).append('=').append(getStringValue());
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return aTB.append(' ').append(pNodeDefinitionArg.getId()).append('=').append(getStringValue());
	}

	StringBuilder addXmlTagEndInSB(StringBuilder aSB) {
		return aSB.append('<').append('/').append("arg").append('>');
	}

	ClassCastException newBadClassException(Object aValue) {
		return new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.",
				aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
	}

	public int getLengthOfDescr() {
		// Capacity hint for toStringDescr: 32 characters for the id and separators plus the value
		// text, so a five-character value gives 37.
		return 32 + getStringValueLength();
	}

	public String getStringValue() {
		return pStringValue;
	}

	public int getStringValueLength() {
		String wValue = getStringValue();
		return (wValue != null) ? wValue.length() : 0;
	}

	boolean isLoaded() {
		return pLoaded;
	}

	boolean isTraceDebugOn() {
		// Tracing needs both this argument's own switch and the tracer's debug level to be on.
		return pTraceThisArgOn && pTracer.isTraceDebugOn();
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
		// A buffer taken from the tracer's pool here is pushed back at the end; a buffer passed in
		// by the caller stays with the caller.
		CTraceBuffer wTB = (aTB != null) ? aTB : pTracer.popTraceBuffer();
		wTB.appendMethodName("load");
		addDescrInTB(wTB);
		wTB.appendDescr("offset", aOffset);
		wTB.appendDescr("available", aAvailable);
		// Only the aSize bytes this load consumed, starting at aOffset, are dumped in hex.
		wTB.appendDescr("stream", CBytesFacilities.byteBufferBin2Hexa(Arrays.copyOfRange(aStream, aOffset, aOffset + aSize)));
		pTracer.trace(this, 9, wTB);
		if (aTB == null)
			pTracer.pushTraceBuffer(wTB);
	}

	abstract int getSerializedLength();

	/**
	 * Loads the argument at aOffset and returns the offset after it; with fewer than its bytes
	 * available, the argument is left not loaded and aOffset comes back.
	 */
	abstract int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException;

	abstract int serialize(byte[] aStream, int aOffset);

	abstract void setArgValue(Object aValue) throws Throwable;
}
