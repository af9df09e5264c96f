/*
 * Base class for byte buffers and factory for the two kinds: a memory buffer, or a file buffer
 * with a memory bloc in front. It supplies the shared helpers on top of the abstract addBytes,
 * getBytes and getLength, the length description as text or in a trace buffer, and debug tracing
 * of adds and deletes that subclasses call before they act.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;

import java.io.File;

/**
 * Base of the byte buffers, and their factory: a memory buffer or a file buffer.
 */
public abstract class CBytesBuffer implements IBytesBuffer, IDescriber, ITraceDescriber {

	private static final String LABEL_LENGTH = "Length";

	protected ITracer pTracer;

	public CBytesBuffer(ITracer aTracer) {
		// A null tracer is replaced by the null tracer, so the trace helpers never need a null
		// check.
		pTracer = (aTracer != null) ? aTracer : CTracerNull.getInstance();
	}

	/** A memory buffer of aAllocSize bytes first, growing by aBlocSize (<= 0: a default size) */
	public static IBytesBuffer newBytesBuffer(long aAllocSize, int aBlocSize) {
		return newBytesBuffer(CTracerNull.getInstance(), aAllocSize, aBlocSize);
	}

	public static IBytesBuffer newBytesBuffer(ITracer aTracer, long aAllocSize, int aBlocSize) {
		return new CBytesBufferMemory(aTracer, aAllocSize, aBlocSize);
	}

	/** A buffer in aFile, emptied, with a memory bloc of aBlocSize bytes in front (<= 0: none) */
	public static IBytesBuffer newBytesBuffer(ITracer aTracer, File aFile, int aBlocSize) throws Exception {
		return new CBytesBufferFile(aTracer, aFile, aBlocSize);
	}

	public long addByte(int aByte) throws Exception {
		// The cast keeps only the low 8 bits: 0x1FF is stored as 0xFF.
		return addBytes(new byte[] { (byte) aByte }, 0, 1);
	}

	public long addBytes(byte[] aBuffer) throws Exception {
		return addBytes(aBuffer, 0, aBuffer.length);
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_LENGTH, getLength());
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_LENGTH, getLength());
		return aTB;
	}

	public int getLengthOfDescr() {
		// Initial capacity for the description builder.
		return 64;
	}

	public String getString(String aEncoding) throws Exception {
		// Decodes a full copy of the data; an unknown encoding name makes the String constructor
		// throw.
		return new String(getBytes(), aEncoding);
	}

	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	private void trace(String aMethod, long aOffset, long aLen) {
		// Checked before borrowing a trace buffer, so nothing is allocated when debug tracing is
		// off.
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethod);
			wTB.appendDescr("offset", aOffset);
			wTB.appendDescr("len", aLen);
			pTracer.trace(this, 9, wTB);
			// Hands the borrowed buffer back to the tracer once the line is written.
			pTracer.pushTraceBuffer(wTB);
		}
	}

	protected void traceAddBytes(byte[] aBuffer, int aOffset, int aLen) {
		trace("addBytes", aOffset, aLen);
	}

	protected void traceDelete() {
		// A full delete is traced as offset 0 over the current length, so it must run before the
		// length is reset.
		traceDelete(0, getLength());
	}

	protected void traceDelete(long aOffset, long aLen) {
		trace("delete", aOffset, aLen);
	}
}
