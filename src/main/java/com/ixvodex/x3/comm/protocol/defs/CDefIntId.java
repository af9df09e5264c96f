/*
 * Base of definitions looked up by an Integer id.
 */
package com.ixvodex.x3.comm.protocol.defs;

/**
 * A definition identified by an integer (nodes, actions).
 */
public abstract class CDefIntId {

	public abstract Integer getDefId();
}
