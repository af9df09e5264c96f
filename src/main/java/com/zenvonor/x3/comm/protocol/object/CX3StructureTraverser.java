/*
 * Base for walks over one list of structures; subclasses define traverse, and the list is fixed at
 * construction.
 */
package com.zenvonor.x3.comm.protocol.object;

/**
 * A walk over a list of structures.
 */
public abstract class CX3StructureTraverser {

	private final CListOfStructure pListOfStructure;

	public CX3StructureTraverser(CListOfStructure aListOfStructure) {
		pListOfStructure = aListOfStructure;
	}

	public CListOfStructure getlistOfstructure() {
		return pListOfStructure;
	}

	public abstract void traverse() throws Exception;
}
