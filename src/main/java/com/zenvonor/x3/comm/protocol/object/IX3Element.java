/*
 * Common contract of structure and description tree nodes: naming, father link, identifiers,
 * position, XML output and attaching a description.
 */
package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

/**
 * An element of an X3 structure tree (structure, table, field) or of its description.
 */
public interface IX3Element {

	String getElementName();

	String getElementNameId();

	void setElementName(String aName);

	void setElementNameId(String aNameId);

	IX3Element getFather();

	void setFather(IX3Element aFather);

	String getId();

	int getX3Id();

	/**
	 * CX3Element answers -1 when the node has no position.
	 */
	int getIndex();

	void setIndex(int aIndex);

	Element toXml(CXDomUtils aDom) throws Exception;

	void setDescrElement(IX3Element aDescr) throws Exception;
}
