/*
 * Common node state and tree logic of the light DOM. Every node knows its owner document, type,
 * name, optional value and parent, and keeps its children as a chain from pFirstChild to
 * pLastChild, linked through the children's own sibling links. Here only appendChild and
 * removeChild change that chain, and both keep the first, last, parent and sibling links
 * consistent. Serialization runs through the abstract addXmlInSB, and the description methods feed
 * both dump output and tracing.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.UserDataHandler;

/**
 * Base of the light DOM nodes: type, name, value, parent and the children, a doubly linked list
 * of CLDomNodeChildable from the first to the last child.
 */
public abstract class CLDomNode implements Node, IDescriber, ITraceDescriber
{
	private static final String LIB_NAME = "name";
	private static final String LIB_VALUE = "value";

	/**
	 * Null only for the document itself.
	 */
	CLDomDocument pOwnerDocument;
	short pNodeType;
	String pNodeName;
	/**
	 * Null for elements and the document, and set for text, CDATA and comment nodes;
	 * getTextContent and the descriptions use this to tell them apart.
	 */
	String pNodeValue = null;
	CLDomNode pParentNode = null;
	/**
	 * Both are null on a node with no children, and both point to the same child when there is
	 * exactly one.
	 */
	CLDomNodeChildable pFirstChild = null;
	CLDomNodeChildable pLastChild = null;

	CLDomNode(CLDomDocument aLDomDocument, short aType, String aName)
	{
		pOwnerDocument = aLDomDocument;
		pNodeType = aType;
		pNodeName = aName;
	}

	/**
	 * Returns the exception rather than throwing it, so callers write throw notSupported() and the
	 * compiler sees that the method ends there.
	 */
	static DOMException notSupported()
	{
		return new DOMException(DOMException.NOT_SUPPORTED_ERR, "not supported by the light DOM");
	}

	boolean isChildable()
	{
		return false;
	}

	/**
	 * A null argument is never a first child, even when the list is empty and pFirstChild is null
	 * too.
	 */
	boolean isFirstChild(CLDomNode aLDomNode)
	{
		return aLDomNode != null && aLDomNode == pFirstChild;
	}

	boolean isLastChild(CLDomNode aLDomNode)
	{
		return aLDomNode != null && aLDomNode == pLastChild;
	}

	/**
	 * Writes this node as XML; aLevel is its depth, used to indent multi-line output.
	 */
	abstract void addXmlInSB(StringBuilder aSB, CLDomOutputFormat aFormat, int aLevel);

	void addDumpInSB(StringBuilder aSB, int aLevel)
	{
		// Indents two spaces per level, writes this node's description, then recurses into the
		// children one level deeper.
		aSB.append(CStringFacilities.buildStringFromString("  ", aLevel));
		addDescrInSB(aSB).append('\n');
		for (CLDomNodeChildable wChild = pFirstChild; wChild != null; wChild = wChild.nextSibling())
			wChild.addDumpInSB(aSB, aLevel + 1);
	}

	void addSubNodesByTagName(CLDomNodeList aList, String aName)
	{
		for (CLDomNodeChildable wChild = pFirstChild; wChild != null; wChild = wChild.nextSibling())
		{
			// Each child is tested before its subtree is searched, so matches come in document
			// order and the starting node is never included. For <a><b><b/></b><b/></a>, searching
			// from a gives the outer b, then the inner b, then the last b.
			if (wChild.isElementNamed(aName))
				aList.add(wChild);
			wChild.addSubNodesByTagName(aList, aName);
		}
	}

	boolean isElementNamed(String aName)
	{
		// Only elements can match, so a name such as #comment never does.
		return pNodeType == ELEMENT_NODE && pNodeName.equals(aName);
	}

	/**
	 * @return the element descendants named aName, in document order
	 */
	public CLDomNodeList getAllSubNodesByTagName(String aName)
	{
		CLDomNodeList wList = new CLDomNodeList();
		addSubNodesByTagName(wList, aName);
		return wList;
	}

	/**
	 * @return the element children named aName
	 */
	public CLDomNodeList getChildNodesByTagName(String aName)
	{
		CLDomNodeList wList = new CLDomNodeList();
		for (CLDomNodeChildable wChild = pFirstChild; wChild != null; wChild = wChild.nextSibling())
			if (wChild.isElementNamed(aName))
				wList.add(wChild);
		return wList;
	}

	/**
	 * @return this node and its descendants on one line
	 */
	public String serialize()
	{
		return serialize(CLDomOutputFormat.getOutputFormatForSubTree());
	}

	public String serialize(CLDomOutputFormat aFormat)
	{
		StringBuilder wSB = new StringBuilder(256);
		// Starts at level 0, whatever the node's depth in its tree.
		addXmlInSB(wSB, aFormat, 0);
		return wSB.toString();
	}

	public String getNodeJavaId()
	{
		// Gives the class simple name, '@' and the identity hash in hex, which tells apart nodes
		// with the same content in traces.
		return getClass().getSimpleName() + '@' + Integer.toHexString(System.identityHashCode(this));
	}

	/**
	 * @return the text and CDATA children joined
	 */
	public String getTextValue()
	{
		// Reads direct text and CDATA children only, unlike getTextContent, which descends:
		// <a>x<b>y</b></a> gives "x".
		StringBuilder wSB = new StringBuilder();
		for (CLDomNodeChildable wChild = pFirstChild; wChild != null; wChild = wChild.nextSibling())
			if (wChild.pNodeType == TEXT_NODE || wChild.pNodeType == CDATA_SECTION_NODE)
				wSB.append(wChild.pNodeValue);
		return wSB.toString();
	}

	/* IDescriber, ITraceDescriber
	 * --------------------------- */
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		CStringFacilities.addInStringDescr(aSB, LIB_NAME, pNodeName);
		// Only value nodes add a value entry.
		if (pNodeValue != null)
			CStringFacilities.addInStringDescr(aSB, LIB_VALUE, pNodeValue);
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		aTB.appendDescr(LIB_NAME, pNodeName);
		if (pNodeValue != null)
			aTB.appendDescr(LIB_VALUE, pNodeValue);
		return aTB;
	}

	public int getLengthOfDescr()
	{
		// Capacity estimate for the describing builder: 32 for the name part plus the value
		// length.
		return 32 + (pNodeValue != null ? pNodeValue.length() : 0);
	}

	public String toStringDescr()
	{
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/* org.w3c.dom.Node
	 * ---------------- */
	public CLDomNode appendChild(Node aNewChild) throws DOMException
	{
		// Documents and other nodes that can't be children are refused with HIERARCHY_REQUEST_ERR.
		if (!(aNewChild instanceof CLDomNodeChildable))
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "not a light DOM child node");
		CLDomNodeChildable wChild = (CLDomNodeChildable) aNewChild;
		// Detaching first keeps the old parent's chain valid; appending a child to its own parent
		// moves it to the end.
		if (wChild.pParentNode != null)
			wChild.pParentNode.removeChild(wChild);
		wChild.pParentNode = this;
		// The new child's previous sibling becomes the old last child, or null when the list is
		// empty.
		wChild.setPreviousSibling(pLastChild);
		// On an empty list the child also becomes the first child; otherwise it is linked after
		// the old last child.
		if (pLastChild == null)
			pFirstChild = wChild;
		else
			pLastChild.setNextSibling(wChild);
		pLastChild = wChild;
		return wChild;
	}

	public CLDomNode removeChild(Node aOldChild) throws DOMException
	{
		// The parent check stops a node from unlinking another node's child.
		if (!(aOldChild instanceof CLDomNodeChildable) || ((CLDomNode) aOldChild).pParentNode != this)
			throw new DOMException(DOMException.NOT_FOUND_ERR, "not a child of this node");
		CLDomNodeChildable wChild = (CLDomNodeChildable) aOldChild;
		// Removing B from A, B, C sets A's next to C here and C's previous to A below. Removing A
		// instead moves pFirstChild to B.
		if (wChild.previousSibling() == null)
			pFirstChild = wChild.nextSibling();
		else
			wChild.previousSibling().setNextSibling(wChild.nextSibling());
		if (wChild.nextSibling() == null)
			pLastChild = wChild.previousSibling();
		else
			wChild.nextSibling().setPreviousSibling(wChild.previousSibling());
		// The removed node's links and parent are cleared, so a later appendChild finds it
		// detached.
		wChild.setNextSibling(null);
		wChild.setPreviousSibling(null);
		wChild.pParentNode = null;
		return wChild;
	}

	public CLDomNodeList getChildNodes()
	{
		// A new list is built on each call by walking the chain.
		CLDomNodeList wList = new CLDomNodeList();
		for (CLDomNodeChildable wChild = pFirstChild; wChild != null; wChild = wChild.nextSibling())
			wList.add(wChild);
		return wList;
	}

	public CLDomNode getFirstChild()
		{return pFirstChild;}

	public CLDomNode getLastChild()
		{return pLastChild;}

	public CLDomNode getNextSibling()
		{return null;}

	public CLDomNode getPreviousSibling()
		{return null;}

	public CLDomNode getParentNode()
		{return pParentNode;}

	public CLDomDocument getOwnerDocument()
		{return pOwnerDocument;}

	public String getNodeName()
		{return pNodeName;}

	public short getNodeType()
		{return pNodeType;}

	public String getNodeValue()
		{return pNodeValue;}

	public boolean hasChildNodes()
		{return pFirstChild != null;}

	/**
	 * @return the value of a text, CDATA or comment node, else the texts of the descendants
	 */
	public String getTextContent()
	{
		// Value nodes return their own value; elements and the document join their descendants'
		// texts, skipping comments: <a>x<!--c--><b>y</b></a> gives "xy".
		if (pNodeValue != null)
			return pNodeValue;
		StringBuilder wSB = new StringBuilder();
		for (CLDomNodeChildable wChild = pFirstChild; wChild != null; wChild = wChild.nextSibling())
			if (wChild.pNodeType != COMMENT_NODE)
				wSB.append(wChild.getTextContent());
		return wSB.toString();
	}

	/**
	 * Rejected at this level; character data and elements override it.
	 */
	public void setTextContent(String aTextContent) throws DOMException
		{throw notSupported();}

	public void setNodeValue(String aNodeValue) throws DOMException
		{throw notSupported();}

	public NamedNodeMap getAttributes()
		{throw notSupported();}

	public Node insertBefore(Node aNewChild, Node aRefChild) throws DOMException
		{throw notSupported();}

	public Node replaceChild(Node aNewChild, Node aOldChild) throws DOMException
		{throw notSupported();}

	public Node cloneNode(boolean aDeep)
		{throw notSupported();}

	public void normalize()
		{throw notSupported();}

	public boolean isSupported(String aFeature, String aVersion)
		{return false;}

	public String getNamespaceURI()
		{return null;}

	public String getPrefix()
		{return null;}

	public void setPrefix(String aPrefix) throws DOMException
		{throw notSupported();}

	public String getLocalName()
		{return null;}

	public boolean hasAttributes()
		{return false;}

	public String getBaseURI()
		{return null;}

	public short compareDocumentPosition(Node aOther) throws DOMException
		{throw notSupported();}

	/**
	 * Compares identity, not content.
	 */
	public boolean isSameNode(Node aOther)
		{return this == aOther;}

	public String lookupPrefix(String aNamespaceURI)
		{return null;}

	public boolean isDefaultNamespace(String aNamespaceURI)
		{return false;}

	public String lookupNamespaceURI(String aPrefix)
		{return null;}

	public boolean isEqualNode(Node aArg)
		{throw notSupported();}

	public Object getFeature(String aFeature, String aVersion)
		{return null;}

	public Object setUserData(String aKey, Object aData, UserDataHandler aHandler)
		{throw notSupported();}

	public Object getUserData(String aKey)
		{return null;}
}
