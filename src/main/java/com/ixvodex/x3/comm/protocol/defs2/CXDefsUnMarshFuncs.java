/*
 * Keeps unmarshal function definitions in a string-id collection, with each definition's id as its
 * sort and lookup key. findDefUnMarshFunc passes the id string as it is.
 */
package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.x3.comm.protocol.defs.CDefStringId;
import com.ixvodex.x3.comm.protocol.defs.CDefUnMarshFunc;
import com.ixvodex.x3.comm.protocol.defs.IDefsUnMarshFuncs;

/**
 * Unmarshal function definitions sorted on their string id.
 */
public class CXDefsUnMarshFuncs extends CDefElemsStringId implements IDefsUnMarshFuncs {
	private static final long serialVersionUID = 1L;

	@Override
	protected Object getElemId(CDefStringId aElem) {
		// The key used both when adding with addSorted and when searching with findElem.
		return aElem.getDefId();
	}

	@Override
	public void addDefUnMarsh(CDefUnMarshFunc aDefUnMarshFunc) {
		addSorted(aDefUnMarshFunc);
	}

	@Override
	public CDefUnMarshFunc findDefUnMarshFunc(String aId) {
		return (CDefUnMarshFunc) findElem(aId);
	}
}
