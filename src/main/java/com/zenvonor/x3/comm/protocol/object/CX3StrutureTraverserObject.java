/*
 * Walks the trees of a newly built list of structures while the base keeps the old list;
 * subclasses handle one tree per call of traverse(CX3ElementNodeStructure).
 */
package com.zenvonor.x3.comm.protocol.object;

/**
 * A walk over the trees of a new list of structures, with the old list as the list of the walk.
 */
public abstract class CX3StrutureTraverserObject extends CX3StructureTraverser {

	private final CListOfStructure pNewListOfStructure;

	public CX3StrutureTraverserObject(CListOfStructure aOldListOfStructure, CListOfStructure aNewListOfStructure) {
		super(aOldListOfStructure);
		pNewListOfStructure = aNewListOfStructure;
	}

	public abstract void traverse(CX3ElementNodeStructure aStruct);

	/**
	 * Walks each tree of the new list from its top structure (one with no father).
	 */
	@Override
	public void traverse() {
		for (IX3Element wItem : pNewListOfStructure.getListStructure()) {
			// Only fatherless node structures start a walk; sons and non-node elements of the list
			// are skipped here.
			if (wItem instanceof CX3ElementNodeStructure && wItem.getFather() == null) {
				traverse((CX3ElementNodeStructure) wItem);
			}
		}
	}
}
