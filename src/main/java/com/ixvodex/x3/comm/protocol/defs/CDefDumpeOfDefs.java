/*
 * Builds one XML text of every node definition. It prepares the shared definitions, lets each node
 * write its own defnode element into a single buffer, and traces the final length.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

/**
 * Dumps the node definitions of the old in-code table as XML.
 */
public class CDefDumpeOfDefs {

	/**
	 * A defsnodes element holding one defnode element per definition, in id order.
	 */
	public static String dumpAllNodes(ITracer aTracer) {
		// The definitions must be prepared before getDefs is read.
		CDefsNodes.prepareDefs(aTracer);
		CDefsNodes wDefs = CDefsNodes.getDefs();
		StringBuilder wSB = new StringBuilder(1024 * wDefs.size());
		wSB.append('<').append("defsnodes");
		CStringFacilities.addInStringAttributs(wSB, "nb", wDefs.size());
		wSB.append('>');
		// Every entry is cast to CDefNode, so the collection must hold only nodes.
		for (CDefIntId wDef : wDefs) {
			((CDefNode) wDef).addXmlViewInBuffer(wSB);
		}
		wSB.append("</defsnodes>");
		if (aTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName("dumpAllNodes");
			wTB.appendDescr("nbChar", wSB.length());
			aTracer.trace(CDefDumpeOfDefs.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
		return wSB.toString();
	}
}
