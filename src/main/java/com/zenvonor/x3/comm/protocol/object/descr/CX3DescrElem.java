/*
 * Field leaf of a structure description: registered in the given list under its father, holding a
 * name and the restriction given at construction, which may be null.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.CX3Element;

import org.w3c.dom.Element;

/**
 * The description of a field, with its optional restriction.
 */
public class CX3DescrElem extends CX3Element implements IDescrStructure {

	private String pElementName;
	/**
	 * Final, so the check of a field is fixed when it is built.
	 */
	private final CDescrRestriction pRestriction;

	public CX3DescrElem(CX3ElementNodeDescr aFather, CListOfStructure aListOfStructure, String aXsdType, CDescrRestriction aRestriction) {
		super(aFather, aListOfStructure);
		pRestriction = aRestriction;
	}

	public CDescrRestriction getRestriction() {
		return pRestriction;
	}

	@Override
	public String getElementName() {
		return pElementName;
	}

	/**
	 * As for a field of a structure, the name id of a field description is its name.
	 */
	@Override
	public String getElementNameId() {
		return pElementName;
	}

	@Override
	public void setElementName(String aName) {
		pElementName = aName;
	}

	@Override
	public void setElementNameId(String aNameId) {
	}

	@Override
	public Element getSchemaDocument() {
		// Always null for a field.
		return null;
	}
}
