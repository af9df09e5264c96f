/*
 * Lets action definitions be added and found by their numeric id.
 */
package com.ixvodex.x3.comm.protocol.defs;

/**
 * The action definitions of a protocol.
 */
public interface IDefsActions {

	void addActionDefinition(CDefAction aDefAction);

	CDefAction findAction(int aActionId);
}
