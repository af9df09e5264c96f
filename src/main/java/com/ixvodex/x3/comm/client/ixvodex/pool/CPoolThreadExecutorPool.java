/*
 * Keeps the executor threads of a group in a CPoolStack. getExecutor takes one from the stack, and
 * the stack builds a new executor through newActionElem when none is available. Every executor
 * made is also listed so that dispose can end them all.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.pool.CPoolCore;
import com.ixvodex.x3.comm.util.pool.CPoolStack;

import java.util.ArrayList;

/**
 * The executor threads of a group: a free one runs each request on its entry, then waits in the
 * stack for the next one; one is created when none is free.
 */
public class CPoolThreadExecutorPool extends CPoolCore {

	private final ArrayList<CPoolThreadExecutor> pExecutors = new ArrayList<CPoolThreadExecutor>();

	CPoolThreadExecutorPool(CPoolEntries aPoolEntries, ITracer aTracer) {
		super(aTracer);
		setResources(aPoolEntries.getResources());
		setLogger(aPoolEntries.getLogger());
		setPoolStack(new CPoolStack(this) {
			@Override
			protected CPoolObjectBase newActionElem() throws CCommException {
				try {
					CPoolThreadExecutor wExecutor = new CPoolThreadExecutor(CPoolThreadExecutorPool.this, getNexElemIdx(), this);
					synchronized (pExecutors) {
						pExecutors.add(wExecutor);
					}
					return wExecutor;
				} catch (CException e) {
					// A creation failure is rethrown as a CCommException carrying the same cause
					// why.
					throw new CCommException(e.getCauseWhy(), e);
				}
			}
		});
	}

	/**
	 * Ends all the threads, each once its current request is done.
	 */
	@Override
	protected void dispose() {
		synchronized (pExecutors) {
			for (CPoolThreadExecutor wExecutor : pExecutors) {
				wExecutor.end();
			}
			// The list is cleared once end has been asked of each executor, so a second dispose
			// does nothing.
			pExecutors.clear();
		}
	}

	CPoolThreadExecutor getExecutor() throws CCommException {
		return (CPoolThreadExecutor) getStack().getElem();
	}
}
