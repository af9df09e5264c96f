/*
 * An element of the light DOM. It keeps its attributes in a LinkedHashMap, so they are written in
 * the order first set, and writes itself through addXmlInSB as a self-closing tag, one-line
 * content or indented lines. The typed setAttribute overloads store the string form of the value.
 * getAttribute follows the DOM rule of returning an empty string for an absent attribute.
 * Attribute nodes, namespaces and IDs are not supported.
 */
package com.ixvodex.util.xml;

import com.ixvodex.util.CStringFacilities;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * A light DOM element: a tag name, attributes kept in their order, and children.
 */
public class CLDomElement extends CLDomNodeChildable implements Element
{
	private static final String TAB = "\t";

	/**
	 * Maps each name to its raw value; values are escaped only when written. Setting an existing
	 * name replaces its value but keeps its place in the order.
	 */
	LinkedHashMap<String, String> pAttributes = new LinkedHashMap<String, String>();

	public CLDomElement(CLDomDocument aLDomDocument, String aTagName)
	{
		super(aLDomDocument, ELEMENT_NODE, aTagName);
	}

	/**
	 * An element holding an element or a comment puts each child on its own line when indenting,
	 * and drops its whitespace-only texts; one holding texts and CDATA only stays on one line.
	 */
	void addXmlInSB(StringBuilder aSB, CLDomOutputFormat aFormat, int aLevel)
	{
		aSB.append('<').append(pNodeName);
		// Each value goes through CXmlFacilities.stringToXmlValue before it is put between double
		// quotes.
		for (Map.Entry<String, String> wAttr : pAttributes.entrySet())
			aSB.append(' ').append(wAttr.getKey()).append("=\"")
					.append(CXmlFacilities.stringToXmlValue(wAttr.getValue())).append('"');
		boolean wElmtContent = false;
		// All children are scanned first: any element or comment child switches this element to
		// the multi-line layout.
		for (CLDomNodeChildable wChild = pFirstChild; wChild != null; wChild = wChild.nextSibling())
			wElmtContent |= wChild.pNodeType == ELEMENT_NODE || wChild.pNodeType == COMMENT_NODE;
		// No element or comment child and no text give a self-closing tag, so attributes alone
		// yield <a x="1"/>. A whitespace-only text still counts as content, so <a> </a> keeps its
		// closing tag.
		if (!wElmtContent && getTextValue().length() == 0)
		{
			aSB.append("/>");
			return;
		}
		aSB.append('>');
		for (CLDomNodeChildable wChild = pFirstChild; wChild != null; wChild = wChild.nextSibling())
		{
			// In the multi-line layout, whitespace-only texts are dropped because the indentation
			// takes their place. For example, with indenting, <a> <b/></a> becomes <a>, a newline
			// and a tab, <b/>, a newline, then </a>.
			if (wElmtContent && wChild.pNodeType == TEXT_NODE && wChild.pNodeValue.trim().length() == 0)
				continue;
			if (wElmtContent && aFormat.pIndent)
				addNewLine(aSB, aLevel + 1);
			// Children are written one level deeper, which sets their own indentation.
			wChild.addXmlInSB(aSB, aFormat, aLevel + 1);
		}
		// The closing tag goes back to this element's own level.
		if (wElmtContent && aFormat.pIndent)
			addNewLine(aSB, aLevel);
		aSB.append("</").append(pNodeName).append('>');
	}

	private static void addNewLine(StringBuilder aSB, int aLevel)
	{
		// One tab per level, so level 2 gives a newline followed by two tabs.
		aSB.append('\n').append(CStringFacilities.buildStringFromString(TAB, aLevel));
	}

	/**
	 * @return the first element child named aTagName, or null
	 */
	public CLDomElement getFirstChildElmtByTagName(String aTagName)
	{
		// Looks at direct children only, not deeper.
		for (CLDomNodeChildable wChild = pFirstChild; wChild != null; wChild = wChild.nextSibling())
			if (wChild.isElementNamed(aTagName))
				return (CLDomElement) wChild;
		return null;
	}

	public void setAttribute(String aName, boolean aValue)
		{setAttribute(aName, String.valueOf(aValue));}

	public void setAttribute(String aName, int aValue)
		{setAttribute(aName, String.valueOf(aValue));}

	public void setAttribute(String aName, long aValue)
		{setAttribute(aName, String.valueOf(aValue));}

	/**
	 * Replaces the children by one text node.
	 */
	public void setText(String aText)
		{setTextContent(aText);}

	/* org.w3c.dom.Element
	 * ------------------- */
	public String getAttribute(String aName)
	{
		String wValue = pAttributes.get(aName);
		// An absent attribute reads as an empty string, so only hasAttribute tells it apart from
		// an attribute set to "".
		return wValue != null ? wValue : "";
	}

	public CLDomNodeList getElementsByTagName(String aName)
		{return getAllSubNodesByTagName(aName);}

	public String getTagName()
		{return pNodeName;}

	public boolean hasAttribute(String aName)
		{return pAttributes.containsKey(aName);}

	public boolean hasAttributes()
		{return !pAttributes.isEmpty();}

	public void removeAttribute(String aName) throws DOMException
		{pAttributes.remove(aName);}

	public void setAttribute(String aName, String aValue) throws DOMException
		{pAttributes.put(aName, aValue);}

	public void setTextContent(String aTextContent) throws DOMException
	{
		// Children are removed one at a time so each one is unlinked and loses its parent.
		while (pFirstChild != null)
			removeChild(pFirstChild);
		// Null or empty text leaves the element with no children, so it is then written as a
		// self-closing tag.
		if (aTextContent != null && aTextContent.length() > 0)
			appendChild(new CLDomText(pOwnerDocument, aTextContent));
	}

	public Attr getAttributeNode(String aName)
		{throw notSupported();}

	public Attr setAttributeNode(Attr aNewAttr) throws DOMException
		{throw notSupported();}

	public Attr removeAttributeNode(Attr aOldAttr) throws DOMException
		{throw notSupported();}

	public String getAttributeNS(String aNamespaceURI, String aLocalName) throws DOMException
		{throw notSupported();}

	public void setAttributeNS(String aNamespaceURI, String aQualifiedName, String aValue) throws DOMException
		{throw notSupported();}

	public void removeAttributeNS(String aNamespaceURI, String aLocalName) throws DOMException
		{throw notSupported();}

	public Attr getAttributeNodeNS(String aNamespaceURI, String aLocalName) throws DOMException
		{throw notSupported();}

	public Attr setAttributeNodeNS(Attr aNewAttr) throws DOMException
		{throw notSupported();}

	public NodeList getElementsByTagNameNS(String aNamespaceURI, String aLocalName) throws DOMException
		{throw notSupported();}

	public boolean hasAttributeNS(String aNamespaceURI, String aLocalName) throws DOMException
		{throw notSupported();}

	public TypeInfo getSchemaTypeInfo()
		{throw notSupported();}

	public void setIdAttribute(String aName, boolean aIsId) throws DOMException
		{throw notSupported();}

	public void setIdAttributeNS(String aNamespaceURI, String aLocalName, boolean aIsId) throws DOMException
		{throw notSupported();}

	public void setIdAttributeNode(Attr aIdAttr, boolean aIsId) throws DOMException
		{throw notSupported();}
}
