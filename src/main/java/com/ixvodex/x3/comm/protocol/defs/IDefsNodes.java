/*
 * Lets node definitions be added and found by their numeric id.
 */
package com.ixvodex.x3.comm.protocol.defs;

/**
 * The node definitions of a protocol.
 */
public interface IDefsNodes {

	void addNodeDefinition(CDefNode aDefNode);

	CDefNode findNodes(int aNodeId);
}
