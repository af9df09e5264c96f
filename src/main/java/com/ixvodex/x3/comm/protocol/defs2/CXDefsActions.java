/*
 * Keeps action definitions in an integer-id collection, with each definition's id as its sort and
 * lookup key. findAction boxes the int so that it matches that key.
 */
package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs.CDefIntId;
import com.ixvodex.x3.comm.protocol.defs.IDefsActions;

/**
 * Action definitions sorted on their numeric id.
 */
public class CXDefsActions extends CDefsElemsIntId implements IDefsActions {
	private static final long serialVersionUID = 1L;

	@Override
	protected Object getElemId(CDefIntId aElem) {
		// The key under which addSorted places an element and findElem looks for it.
		return aElem.getDefId();
	}

	@Override
	public void addActionDefinition(CDefAction aDefAction) {
		addSorted(aDefAction);
	}

	@Override
	public CDefAction findAction(int aActionId) {
		return (CDefAction) findElem(Integer.valueOf(aActionId));
	}
}
