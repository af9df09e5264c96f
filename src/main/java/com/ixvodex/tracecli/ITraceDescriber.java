/*
 * Contract for objects that append their own description to a given trace buffer and return it.
 */
package com.ixvodex.tracecli;

/**
 * An object that describes itself in a trace buffer.
 */
public interface ITraceDescriber {

	CTraceBuffer addDescrInTB(CTraceBuffer aTB);
}
