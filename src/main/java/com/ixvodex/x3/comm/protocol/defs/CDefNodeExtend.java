/*
 * An argument definition whose type also serves as its id.
 */
package com.ixvodex.x3.comm.protocol.defs;

/**
 * One extend of a node or an action: its type and what it holds.
 */
public class CDefNodeExtend extends CDefNodeArg {

	public CDefNodeExtend(String aType, String aInfo) {
		super(aType, aInfo, aType);
	}
}
