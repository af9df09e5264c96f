/*
 * Concrete structure that takes its id either from the ID attribute of an element or from a given
 * id under a father node; the factory and init hooks add nothing of their own.
 */
package com.zenvonor.x3.comm.protocol.object;

import org.w3c.dom.Element;

/**
 * A structure read from an element of an OBJECT flow (its ID attribute is its id), or added empty
 * under a father.
 */
public class CX3StructureImpl extends CX3Structure {

	CX3StructureImpl() {
	}

	public CX3StructureImpl(Element aElt, CListOfStructure aListOfStructure) throws Exception {
		// DOM getAttribute gives an empty string, not null, when ID is absent.
		super(aElt.getAttribute("ID"), aElt, aListOfStructure);
	}

	public CX3StructureImpl(CX3ElementNodeStructure aFather, String aId, CListOfStructure aListOfStructure) {
		super(aFather, aId, aListOfStructure);
	}

	@Override
	protected void init(Object aXmlFlow) {
	}

	@Override
	protected IX3Element newSheet(IX3Element aElem) {
		return null;
	}

	@Override
	protected IX3Element newNodeElem(IX3Element aElem) {
		return null;
	}

	@Override
	protected IX3Element newNodeTab(IX3Element aElem) {
		return null;
	}
}
