/*
 * A first-in, first-out queue of calls: addLILO appends at the tail, so a call added while sending
 * runs after those already queued.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import java.util.LinkedList;

/**
 * The calls of a request, sent first in, first out; a reply may add calls while they are sent.
 */
class CPoolAckCalls extends LinkedList<CPoolAckCall> {

	private static final long serialVersionUID = 1L;

	CPoolAckCalls(CPoolObjectBase aFather) {
	}

	void addLILO(CPoolAckCall aPoolAckCall) {
		addLast(aPoolAckCall);
	}
}
