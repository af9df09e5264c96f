/*
 * Keeps the tracer and configuration given at construction and returns them through ICommClient's
 * getters. The fields are protected, so subclasses can use or replace them.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.ITracer;

/**
 * Base of the comm clients: their tracer and their configuration.
 */
public abstract class CCommClientBase implements ICommClient {

	protected ITracer pTracer;
	protected CCommConfig pCommConfig;

	protected CCommClientBase(ITracer aTracer, CCommConfig aCommConfig) {
		pTracer = aTracer;
		pCommConfig = aCommConfig;
	}

	@Override
	public CCommConfig getCommConfig() {
		return pCommConfig;
	}

	@Override
	public ITracer getTracer() {
		return pTracer;
	}
}
