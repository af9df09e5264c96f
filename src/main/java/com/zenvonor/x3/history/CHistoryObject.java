/*
 * Base of history objects: holds the tracer, and builds the description string by sizing a builder
 * with getLengthOfDescr and filling it with addDescrInSB.
 */
package com.zenvonor.x3.history;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IDescriber;

/**
 * Base of the history objects: a tracer and a description.
 */
public abstract class CHistoryObject implements IDescriber {

	private final ITracer pTracer;

	CHistoryObject(ITracer aTracer) {
		pTracer = aTracer;
	}

	public ITracer getTracer() {
		return pTracer;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
