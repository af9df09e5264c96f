/*
 * Lets unmarshal function definitions be added and found by their string id.
 */
package com.ixvodex.x3.comm.protocol.defs;

/**
 * The unmarshal function definitions of a protocol.
 */
public interface IDefsUnMarshFuncs {

	void addDefUnMarsh(CDefUnMarshFunc aDefUnMarshFunc);

	CDefUnMarshFunc findDefUnMarshFunc(String aId);
}
