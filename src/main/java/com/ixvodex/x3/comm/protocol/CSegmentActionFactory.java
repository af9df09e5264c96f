/*
 * Creates action segments from a protocol number and an action id. newSegmentAction looks up the
 * action definition, failing with CCommException when the protocol or action is unknown. The
 * public builders then fill the arguments and the extends from one flat list of values, arguments
 * first.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Builds the action segments that a client sends, from the action definitions of a protocol.
 */
public class CSegmentActionFactory {

	/**
	 * Returns a segment with every argument and extend in its initial state; the callers set the
	 * values.
	 */
	static CSegmentAction newSegmentAction(ITracer aTracer, boolean aTraceOn, int aProtocolNum, int aActionId)
			throws CCommException {
		CDefAction wDefAction = CSegment.getProtocolDef(aProtocolNum).findAction(aActionId);
		if (wDefAction == null)
			throw new CCommException(5, "unknown action [" + aActionId + "] in protocol " + aProtocolNum);
		return new CSegmentAction(aTracer, aTraceOn, wDefAction);
	}

	/**
	 * An action whose only argument is the data of an event, as the button of a message box.
	 */
	public static CSegmentAction buildSegmentAction(ITracer aTracer, boolean aTraceOn, int aProtocolNum, int aActionId,
			CStructIstDatas aIstDatas) throws CCommException {
		// A one-element list, so the event data becomes the first argument, or the first extend
		// when the action defines no arguments.
		ArrayList<Object> wValues = new ArrayList<Object>();
		wValues.add(aIstDatas);
		return buildSegmentAction(aTracer, aTraceOn, aProtocolNum, aActionId, wValues);
	}

	/**
	 * aValues holds the values of the arguments of the action, then those of its extends.
	 */
	public static CSegmentAction buildSegmentAction(ITracer aTracer, boolean aTraceOn, int aProtocolNum, int aActionId,
			ArrayList<Object> aValues) throws CCommException {
		CSegmentAction wSegment = newSegmentAction(aTracer, aTraceOn, aProtocolNum, aActionId);
		CDefAction wDefAction = wSegment.pDefAction;
		// Only as many leading values as the action has arguments go to them; with 2 arguments and
		// values [a, b, c], a and b become the arguments and c the first extend; with values [a]
		// only the first argument is set and no extend.
		int wNbArgs = Math.min(aValues.size(), wDefAction.hasDefinitionArgs() ? wDefAction.getDefinitionArgs().size() : 0);
		// subList gives views on aValues, not copies.
		wSegment.setArgsValues(aValues.subList(0, wNbArgs));
		wSegment.setExtendsValues(aValues.subList(wNbArgs, aValues.size()));
		return wSegment;
	}
}
