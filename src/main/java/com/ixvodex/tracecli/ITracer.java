/*
 * Contract for tracers: the level checks let callers skip building a message, trace buffers are
 * borrowed with popTraceBuffer and handed back with pushTraceBuffer, and the trace overloads emit
 * a line, a filled buffer or a throwable.
 */
package com.ixvodex.tracecli;

/**
 * A tracer: filters by level (1 calls, 5 parameters, 9 debug, 10 buffers) and lends trace buffers.
 */
public interface ITracer {

	boolean traceLevelFilter(int aLevel);

	boolean isTraceCallsOn();

	boolean isTraceParametersOn();

	boolean isTraceDebugOn();

	boolean isTraceBufferOn();

	int getLevel();

	/**
	 * Borrowed buffers go back through pushTraceBuffer after the trace call that uses them.
	 */
	CTraceBuffer popTraceBuffer();

	void pushTraceBuffer(CTraceBuffer aTB);

	void trace(Object aWho, int aLevel, CTraceBuffer aTB);

	void trace(Object aWho, int aLevel, String aLine);

	void trace(Object aWho, String aMethod, Throwable aThrowable);

	void trace(Object aWho, CTraceBuffer aTB, Throwable aThrowable);

	void trace(Object aWho, Throwable aThrowable);

	void trace(Object aWho, String aLine);

	void trace(String aLine);
}
