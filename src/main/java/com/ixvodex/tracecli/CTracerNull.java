/*
 * Shared single tracer, built with level -1, whose traceLine override drops every line; callers
 * reach it only through getInstance.
 */
package com.ixvodex.tracecli;

/**
 * The tracer that traces nothing: every filter is off; its buffers still work.
 */
public class CTracerNull extends CTracer {

	private static final CTracerNull sInstance = new CTracerNull();

	private CTracerNull() {
		super(-1);
	}

	public static ITracer getInstance() {
		return sInstance;
	}

	@Override
	protected void traceLine(Object aWho, int aLevel, String aLine) {
	}
}
