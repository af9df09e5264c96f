/*
 * Hands out pool elements from a stack of free ones and creates a new element through the subclass
 * whenever the stack is empty, counting those misses. Elements come back through push, and the
 * stack's father is its CPoolCore.
 */
package com.ixvodex.x3.comm.util.pool;

import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolThreadLock;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.Stack;

/**
 * The free elements of a pool: an element is popped to be used, and pushes itself back when it is
 * free again; a new element is created when the stack is empty.
 */
public abstract class CPoolStack extends CPoolObjectBase {

	private final Stack<CPoolObjectBase> pStack = new Stack<CPoolObjectBase>();
	private int pNextElemIdx = 0;
	private int pNbEmptyWhenPop = 0;

	protected CPoolStack(CPoolCore aPool) {
		super(aPool);
	}

	/**
	 * @return a free element, a new one when none is free
	 */
	public synchronized CPoolObjectBase getElem() throws CCommException {
		// Synchronized so two getElem calls can't pop the same element. A newly created element is
		// not pushed here; it joins the stack only when given back through push.
		if (pStack.isEmpty()) {
			// Counts misses since the last razNbEmptyWhenPop: three calls on an empty stack leave
			// it at 3.
			pNbEmptyWhenPop++;
			return newActionElem();
		}
		return pStack.pop();
	}

	public int getNbEmptyWhenPop() {
		return pNbEmptyWhenPop;
	}

	/**
	 * @return the index of the next element created, from 0
	 */
	public int getNexElemIdx() {
		// Post-increment: the first call returns 0, the next 1, and so on.
		return pNextElemIdx++;
	}

	public CPoolCore getPool() {
		return (CPoolCore) getFather();
	}

	public Stack<CPoolObjectBase> getStack() {
		return pStack;
	}

	protected abstract CPoolObjectBase newActionElem() throws CCommException;

	public void push(CPoolThreadLock aElem) {
		pStack.push(aElem);
	}

	public void razNbEmptyWhenPop() {
		pNbEmptyWhenPop = 0;
	}
}
