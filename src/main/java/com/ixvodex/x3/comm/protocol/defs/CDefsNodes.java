/*
 * Serves node definitions through static methods that first ask CDefsNodesFactory to build the
 * table, then look up in whichever CDefsNodes instance was constructed last.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.defs2.CXDefsNodes;

/**
 * The node definitions of the old in-code table (CDefsNodesFactory). The last table built is the
 * one that the static methods serve.
 */
public class CDefsNodes extends CXDefsNodes {
	private static final long serialVersionUID = 1L;

	private static CDefsNodes sDefs = null;

	/**
	 * The new table becomes the served one at once; CDefsNodesFactory fills it under its lock.
	 */
	public CDefsNodes(ITracer aTracer) {
		super();
		aTracer.trace(CDefsNodes.class, 9, "new table of node definitions");
		// Set before any definition is added, so getDefs, getNbDefs and isLoaded see the new table
		// while the factory is still filling it.
		sDefs = this;
	}

	public static CDefNode findNode(ITracer aTracer, int aNodeId) {
		prepareDefs(aTracer);
		return sDefs.findNodes(aNodeId);
	}

	public static CDefsNodes getDefs() {
		return sDefs;
	}

	public static int getNbDefs() {
		// Zero when no table has been built yet.
		return (sDefs != null) ? sDefs.size() : 0;
	}

	public static boolean isLoaded() {
		return sDefs != null;
	}

	public static void prepareDefs(ITracer aTracer) {
		CDefsNodesFactory.makeDefs(aTracer);
	}
}
