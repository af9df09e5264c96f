/*
 * Root object of a pool: it is built with no father, and its stack of free elements is attached
 * later through setPoolStack, so getStack returns null until then.
 */
package com.ixvodex.x3.comm.util.pool;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;

/**
 * A pool: the root of its objects, and the stack of its free elements.
 */
public abstract class CPoolCore extends CPoolObjectBase {

	private CPoolStack pPoolStack;

	protected CPoolCore(ITracer aTracer) {
		super(aTracer, null, null);
	}

	public CPoolStack getStack() {
		return pPoolStack;
	}

	public void setPoolStack(CPoolStack aPoolStack) {
		pPoolStack = aPoolStack;
	}
}
