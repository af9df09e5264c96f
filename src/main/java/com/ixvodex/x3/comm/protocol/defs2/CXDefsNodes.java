/*
 * Keeps node definitions in an integer-id collection, with each definition's id as its sort and
 * lookup key. findNodes boxes the int to match it.
 */
package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.x3.comm.protocol.defs.CDefIntId;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs.IDefsNodes;

/**
 * Node definitions sorted on their numeric id.
 */
public class CXDefsNodes extends CDefsElemsIntId implements IDefsNodes {
	private static final long serialVersionUID = 1L;

	@Override
	protected Object getElemId(CDefIntId aElem) {
		// The key used both when adding with addSorted and when searching with findElem.
		return aElem.getDefId();
	}

	@Override
	public void addNodeDefinition(CDefNode aDefNode) {
		addSorted(aDefNode);
	}

	@Override
	public CDefNode findNodes(int aNodeId) {
		return (CDefNode) findElem(Integer.valueOf(aNodeId));
	}
}
