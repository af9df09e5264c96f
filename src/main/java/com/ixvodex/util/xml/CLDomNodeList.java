/*
 * Adds the two NodeList methods on top of ArrayList storage; item gives null for an index out of
 * range, where get would throw.
 */
package com.ixvodex.util.xml;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

/**
 * A list of light DOM nodes, also seen as a W3C NodeList.
 */
public class CLDomNodeList extends ArrayList<CLDomNode> implements NodeList
{
	private static final long serialVersionUID = 1L;

	public int getLength()
		{return size();}

	public CLDomNode item(int aIndex)
		{return aIndex >= 0 && aIndex < size() ? get(aIndex) : null;}
}
