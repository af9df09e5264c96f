/*
 * Read-only view of one automaton state; both getNext methods return the concrete State class
 * rather than IState.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.x3.comm.protocol.ISegmentFactory;

/**
 * A state of a list of states: its name, its kind, the kind of segment read in it, its segment
 * factory and its next states.
 */
public interface IState {

	String getName();

	State getNext();

	State getNext(String aId);

	ISegmentFactory getSegmentFactory();

	SEGMENTKIND getSegmentKind();

	ESTATE getState();
}
