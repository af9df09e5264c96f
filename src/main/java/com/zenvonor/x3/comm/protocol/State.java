package com.zenvonor.x3.comm.protocol;

import com.ixvodex.x3.comm.protocol.ISegmentFactory;

import java.util.Map;
import java.util.TreeMap;

/**
 * @see Implementation of an State in the processing of this state machine. State it work like an XdSaxHandler because every analyze depends of
 * an attribute Just like the XdSaxHandler state the state has an name , we have an ESTATE can be... Currently there are 2 kind of segment : a
 * segment divided in other segment wich handle a structured object and a erasable segment less structured. (But can also suit to call an other
 * State machine) Something a bit tiring is to build all the object needed to run this state machine we run SATO segment to set up all this
 * without forgetting all the link between objects.
 * 
 * 
 */
public class State implements IState {
	/** State kind */
	ESTATE state;
	/** State name */
	String name;
	/** Segment king kind */
	SEGMENTKIND segmenkind;
	/** Next state names separated with ; */
	String nextName;
	/** Next states, resolved from the next state names */
	Map<String, State> listNext;
	/** Other list of state (parent Node) */
	CListOfState listState;
	/** Segment factory linked with. */
	ISegmentFactory segmentFactory;

	/**
	 * Constructor with segment factory linked and a name just here manage just name and segment key factory id.
	 * 
	 * @param factorySegment
	 *            Segment factory for this name
	 * @param aName
	 *            Name of this state
	 */
	public State(CListOfState listState, String aName, ESTATE state, SEGMENTKIND segmentKind, ISegmentFactory factorySegment) {
		this(listState, aName, state, segmentKind, factorySegment, null);
	}

	/**
	 * Constructor in which we want to set the segment factory and next state
	 * 
	 * @param factorySegment
	 *            Segment factory for this name
	 * @param aName
	 *            Name of this state
	 * @param aNext
	 *            Names of the next states separated with ;
	 */
	public State(CListOfState listStat, String aName, ESTATE aState, SEGMENTKIND segKind, ISegmentFactory factorySegment, String aNext) {
		super();
		this.state = aState;
		this.name = aName;
		this.segmenkind = segKind;
		this.segmentFactory = factorySegment;
		this.nextName = aNext;
		// Starts empty; getNext fills it on first use from nextName, so a state can name
		// successors that are registered in listState after it is built.
		this.listNext = new TreeMap<String, State>();
		this.listState = listStat;

	}

	/** @see IState#getName() */
	public String getName() {
		return name;
	}

	// this method return the state wich needs.
	/** @see IState#getNext() */
	public State getNext() {
		return getNext(null);
	}

	/** @see IState#getNext(String) */
	public State getNext(String obj) {
		// just resolve the fix state when we've call from the good
		// state machine list and access next state. Just resolve with' name
		// until we call this method.
		if (listNext != null && listNext.size() == 0 && nextName != null) {
			// Resolution runs only while the map is empty, so it happens once; later changes to
			// nextName or to listState are not picked up.
			State wState = null;
			if (nextName.contains(";")) {
				// For "A;B" both A and B are looked up in listState; entries are keyed by each
				// found state's own name, so a name listed twice gives one entry.
				for (String item : nextName.split(";")) {
					wState = listState.findState(item);
					listNext.put(wState.getName(), wState);
				}
			} else {
				wState = listState.findState(nextName);
				listNext.put(wState.getName(), wState);
			}
		}

		return getStateFromCondition(obj);
	}

	/** @see IState#getSegmentFactory() */
	public ISegmentFactory getSegmentFactory() {
		return segmentFactory;
	}

	/** @see IState#getSegmentKind() */
	public SEGMENTKIND getSegmentKind() {
		return segmenkind;
	}

	/** @see IState#getState() */
	public ESTATE getState() {
		return state;
	}

	/**
	 * Method wich depends of the condition it returns the next state.
	 * 
	 * @param aId
	 *            name of the next state, or null
	 * @return state Selected by this method. Null possible result in case nothing's resolved
	 */
	private State getStateFromCondition(String aId) {
		// no condition and just one next it just could only be this next
		if (aId == null && listNext.size() == 1) {
			// With no id and a single successor the choice is unambiguous, so that successor is
			// returned whatever its name.
			State nextToReturn = null;
			for (State next : listNext.values()) {
				nextToReturn = next;
			}
			return nextToReturn;
		}

		// Otherwise select by exact state name; a name that is not a successor gives null.
		return aId == null ? null : listNext.get(aId);
	}

	/**
	 * 
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 
	 * @param segmenkind
	 *            The segmenkind to set.
	 */
	public void setSegmenkind(SEGMENTKIND segmenkind) {
		this.segmenkind = segmenkind;
	}

	/**
	 * 
	 * @param segmentFactory
	 *            The segmentFactory to set.
	 */
	public void setSegmentFactory(ISegmentFactory segmentFactory) {
		this.segmentFactory = segmentFactory;
	}

	/**
	 * 
	 * @param state
	 *            The state to set.
	 */
	public void setState(ESTATE state) {
		this.state = state;
	}

}
