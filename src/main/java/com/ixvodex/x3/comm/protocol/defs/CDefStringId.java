/*
 * Base of definitions looked up by a String id.
 */
package com.ixvodex.x3.comm.protocol.defs;

/**
 * A definition identified by a string (unmarshal functions).
 */
public abstract class CDefStringId {

	public abstract String getDefId();
}
