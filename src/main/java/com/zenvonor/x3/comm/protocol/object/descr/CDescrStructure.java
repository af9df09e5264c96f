/*
 * Structure description node. The root constructor starts a new list of structures and reads
 * complex types from its document. The son constructor joins the given list and shares its
 * father's schema and complex-type maps.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The description of a structure, read from its XSD schema ("name_STC") and the schemas it imports.
 */
public class CDescrStructure extends CX3ElementNodeDescr implements IDescrStructure {

	/**
	 * The root of a description: it holds its own list of structures, which the sons join.
	 */
	public CDescrStructure(Element aRoot, Map<String, Document> aListDom) {
		// The no-argument super constructor registers nowhere, so the root is not in the list it
		// creates.
		super();
		setAllStructure(new CListOfStructure());
		setListDom(aListDom);
		// The current document is set before initComplexType, which runs with it in place.
		setCurrentDom(aRoot.getOwnerDocument());
		initComplexType();
	}

	public CDescrStructure(CX3ElementNodeDescr aFather, Element aElt, Map<String, Document> aListDom, Map<String, String> aListcomplexType,
			CListOfStructure aListOfStructure) {
		super(aFather, aListOfStructure);
		setListDom(aListDom);
		setListcomplexType(aListcomplexType);
		setCurrentDom(aElt.getOwnerDocument());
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
