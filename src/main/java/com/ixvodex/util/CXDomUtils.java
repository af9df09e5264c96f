/*
 * Wraps one W3C DOM Document, created empty or parsed from an XML string through CDomFacilities,
 * or parsed from a file by a default JAXP builder, and offers static helpers that add child
 * elements and find elements. The find helpers skip text, comment and other non-element nodes by
 * walking siblings from a start node through nextElmt, which stops at the first element whose name
 * matches, or at any element when the name is null.
 */
package com.ixvodex.util;

import com.ixvodex.util.xml.CDomFacilities;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds a JAXP DOM document (empty, parsed from a text or from a file) and offers static helpers
 * to build and walk elements.
 */
public class CXDomUtils
{
	private Document pDom;

	public CXDomUtils() throws Exception
	{
		pDom = CDomFacilities.getEmptyDocument();
	}

	public CXDomUtils(File aFile) throws Exception
	{
		// The factory keeps its default settings; parse and I/O errors propagate to the caller.
		pDom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(aFile);
	}

	public CXDomUtils(String aXml) throws Exception
	{
		pDom = CDomFacilities.getDocument(aXml);
	}

	public static Element appendChildElmt(Element aElmt, String aTagName)
	{
		return CDomFacilities.addNewChildElmt(aElmt, aTagName);
	}

	public static Element appendTextChildElmt(Element aElmt, String aTagName, String aText)
	{
		Element wElmt = appendChildElmt(aElmt, aTagName);
		// setTextContent replaces any children of the new element with a single text node.
		wElmt.setTextContent(aText);
		return wElmt;
	}

	/**
	 * @return a copy of aElmt owned by aTargetDom, not yet attached
	 */
	public static Element cloneElement(Document aTargetDom, Element aElmt, boolean aDeep)
	{
		// importNode is needed because a node belonging to another document cannot be appended
		// directly; the caller still has to append the copy.
		return (Element) aTargetDom.importNode(aElmt, aDeep);
	}

	public Element createElement(String aTagName)
	{
		return pDom.createElement(aTagName);
	}

	public Document getDom()
	{
		return pDom;
	}

	/**
	 * @return the first element child, or null
	 */
	public static Element getFirstChildElmt(Element aElmt)
	{
		return nextElmt(aElmt.getFirstChild(), null);
	}

	public static Element getFirstChildElmtByTag(Element aElmt, String aTagName)
	{
		return nextElmt(aElmt.getFirstChild(), aTagName);
	}

	/**
	 * @return the first descendant element named aTagName in document order, or null
	 */
	public static Element getFirstDescElmtByTag(Element aElmt, String aTagName)
	{
		// getElementsByTagName searches all descendants, not only the direct children.
		NodeList wList = aElmt.getElementsByTagName(aTagName);
		return wList.getLength() > 0 ? (Element) wList.item(0) : null;
	}

	/**
	 * @return the next element sibling, or null
	 */
	public static Element getFirstSiblingElmt(Element aElmt)
	{
		return nextElmt(aElmt.getNextSibling(), null);
	}

	/**
	 * @return the first element from aNode on (aNode and its next siblings) named aTagName, any
	 *         name when null
	 */
	private static Element nextElmt(Node aNode, String aTagName)
	{
		// Names are compared with getNodeName, the qualified name including any prefix.
		for (Node wNode = aNode; wNode != null; wNode = wNode.getNextSibling())
			if (wNode.getNodeType() == Node.ELEMENT_NODE && (aTagName == null || aTagName.equals(wNode.getNodeName())))
				return (Element) wNode;
		return null;
	}
}
