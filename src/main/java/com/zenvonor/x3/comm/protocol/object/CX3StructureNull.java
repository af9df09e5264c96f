/*
 * Built with the no-argument constructor, so it joins no list.
 */
package com.zenvonor.x3.comm.protocol.object;

/**
 * An empty structure that only has a name.
 */
public class CX3StructureNull extends CX3StructureImpl {

	public CX3StructureNull(String aName) {
		setElementName(aName);
	}
}
