/*
 * Implements ITracer's level filter and trace forms for subclasses that only supply traceLine.
 * Every trace call ends in trace(Object, int, String), which checks the level before calling
 * traceLine, and the exception and plain-text forms use level 0. Buffers are lent by
 * popTraceBuffer and given back by pushTraceBuffer from a small locked pool.
 */
package com.ixvodex.tracecli;

import com.ixvodex.util.CException;

import java.util.ArrayDeque;

/**
 * Base of the tracers: a level filter (a trace passes when its level is at most the tracer's
 * level; level 0 is for errors), a pool of trace buffers, and every trace form ending in one line.
 */
public abstract class CTracer implements ITracer {

	private final ArrayDeque<CTraceBuffer> pBuffers = new ArrayDeque<CTraceBuffer>();

	protected volatile int pLevel;

	protected CTracer(int aLevel) {
		pLevel = aLevel;
	}

	public static void trace(ITracer aTracer, Object aWho, String aMethod, String aId, int aValue) {
		trace(aTracer, aWho, aMethod, aId, aValue, null, null);
	}

	/**
	 * Traces at the debug level (9) a method with one or two descriptions.
	 */
	public static void trace(ITracer aTracer, Object aWho, String aMethod, String aId, int aValue, String aId2, String aValue2) {
		// Accepts a null tracer and does nothing unless debug tracing is on, so no buffer work
		// happens at lower levels.
		if (aTracer != null && aTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName(aMethod).appendDescr(aId, aValue);
			if (aId2 != null) {
				wTB.appendDescr(aId2, aValue2);
			}
			aTracer.trace(aWho, 9, wTB);
			// The buffer goes back to the pool after the trace. A buffer that is never pushed back
			// is simply not reused, and pop then allocates a new one.
			aTracer.pushTraceBuffer(wTB);
		}
	}

	public int getLevel() {
		return pLevel;
	}

	public boolean traceLevelFilter(int aLevel) {
		// Example: at level 5, traces of levels 0, 1 and 5 pass and level 9 does not. A negative
		// tracer level blocks even level 0.
		return aLevel <= pLevel;
	}

	public boolean isTraceCallsOn() {
		return traceLevelFilter(1);
	}

	public boolean isTraceParametersOn() {
		return traceLevelFilter(5);
	}

	public boolean isTraceDebugOn() {
		return traceLevelFilter(9);
	}

	public boolean isTraceBufferOn() {
		return traceLevelFilter(10);
	}

	public synchronized CTraceBuffer popTraceBuffer() {
		CTraceBuffer wTB = pBuffers.poll();
		// An empty pool yields a new buffer of capacity 256, so pop never returns null.
		return wTB != null ? wTB : new CTraceBuffer(256);
	}

	public synchronized void pushTraceBuffer(CTraceBuffer aTB) {
		// The pool keeps at most 16 buffers, each emptied as it enters; extra buffers and null are
		// dropped. push and poll both work on the head, so the last buffer returned is the first
		// lent.
		if (aTB != null && pBuffers.size() < 16) {
			pBuffers.push(aTB.delete());
		}
	}

	public void trace(Object aWho, int aLevel, CTraceBuffer aTB) {
		trace(aWho, aLevel, aTB.toString());
	}

	public void trace(Object aWho, int aLevel, String aLine) {
		if (traceLevelFilter(aLevel)) {
			traceLine(aWho, aLevel, aLine);
		}
	}

	public void trace(Object aWho, String aMethod, Throwable aThrowable) {
		trace(aWho, 0, aMethod + '\t' + CException.eInString(aThrowable));
	}

	public void trace(Object aWho, CTraceBuffer aTB, Throwable aThrowable) {
		// The buffer text and the exception description are joined by LF into one trace at level
		// 0.
		trace(aWho, 0, aTB.toString() + '\n' + CException.eInString(aThrowable));
	}

	public void trace(Object aWho, Throwable aThrowable) {
		trace(aWho, 0, CException.eInString(aThrowable));
	}

	public void trace(Object aWho, String aLine) {
		trace(aWho, 0, aLine);
	}

	public void trace(String aLine) {
		trace(null, 0, aLine);
	}

	/**
	 * Outputs one trace that passed the level filter.
	 */
	protected abstract void traceLine(Object aWho, int aLevel, String aLine);
}
