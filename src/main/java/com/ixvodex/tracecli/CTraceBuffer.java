/*
 * Builds one trace line in a reusable StringBuilder. Callers chain append calls, tracers read the
 * text with toString, and delete empties the buffer so CTracer can pool it.
 */
package com.ixvodex.tracecli;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;

/**
 * Text buffer of one trace line: method name, descriptions " id=[value]", free text.
 */
public class CTraceBuffer {

	private final StringBuilder pSB;

	public CTraceBuffer(int aCapacity) {
		pSB = new StringBuilder(aCapacity);
	}

	public CTraceBuffer append(String aText) {
		pSB.append(aText);
		return this;
	}

	public CTraceBuffer append(char aChar) {
		pSB.append(aChar);
		return this;
	}

	public CTraceBuffer append(Object aObject) {
		pSB.append(aObject);
		return this;
	}

	public CTraceBuffer append(int aValue) {
		pSB.append(aValue);
		return this;
	}

	public CTraceBuffer appendMethodName(String aMethod) {
		// Example: appendMethodName("open") adds ".open" and a TAB, which separates the method
		// from the details in a trace line.
		pSB.append('.').append(aMethod).append('\t');
		return this;
	}

	public CTraceBuffer appendConstructorName() {
		return appendMethodName("<init>");
	}

	public CTraceBuffer appendDescr(String aId, Object... aValues) {
		// The layout of each description is left to CStringFacilities.addInStringDescr.
		CStringFacilities.addInStringDescr(pSB, aId, aValues);
		return this;
	}

	public CTraceBuffer appendDescr(ITraceDescriber aDescriber) {
		// The describer writes itself into this buffer and returns the buffer, which keeps the
		// chain going.
		return aDescriber.addDescrInTB(this);
	}

	public CTraceBuffer appendDescr(Throwable aThrowable) {
		return appendThrowableDescr(aThrowable);
	}

	public CTraceBuffer appendText(String aFormat, Object... aValues) {
		// String.format uses the default locale, so decimal separators can differ between
		// machines.
		pSB.append(String.format(aFormat, aValues));
		return this;
	}

	public CTraceBuffer appendThrowableDescr(Throwable aThrowable) {
		pSB.append(CException.eInString(aThrowable));
		return this;
	}

	/**
	 * Empties the buffer.
	 */
	public CTraceBuffer delete() {
		// Setting the length to 0 keeps the capacity, so a pooled buffer does not need to grow
		// again.
		pSB.setLength(0);
		return this;
	}

	@Override
	public String toString() {
		return pSB.toString();
	}
}
