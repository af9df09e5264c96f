/*
 * Table description node: it joins the given list, shares its father's schema and complex-type
 * maps, and gets one son that describes the items.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The description of a table (an xs:element with maxOccurs above 1): one son describes its items.
 */
public class CDescrStructureTab extends CX3ElementNodeDescr implements IDescrStructure {

	public CDescrStructureTab(CX3ElementNodeDescr aFather, Element aElt, Map<String, Document> aListDom, Map<String, String> aListcomplexType,
			CListOfStructure aListOfStructure) {
		super(aFather, aListOfStructure);
		setListDom(aListDom);
		setListcomplexType(aListcomplexType);
		setCurrentDom(aElt.getOwnerDocument());
	}

	/**
	 * The item is a structure when the schema of its type ("type_STC") is known, else a field.
	 */
	@Override
	protected void initSons(Element aElt) throws Exception {
		String wType = aElt.getAttribute("type");
		// The type prefix is dropped before the lookup: type "tns:ADDR" gives key "ADDR_STC". A
		// type with no colon is used whole, since indexOf gives -1 and the substring starts at 0.
		Document wDom = getListDom().get(wType.substring(wType.indexOf(':') + 1) + "_STC");
		// A known schema makes the item a structure node from that schema's root element;
		// otherwise it is a field built from aElt.
		addX3Element((wDom != null) ? newNode(wDom.getDocumentElement()) : newSheet(aElt));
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
