package com.ixvodex.util.xml;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.IDescriber;

import org.w3c.dom.Node;

/**
 * A light Xml node which can be the child of another node (it has siblings).
 */
abstract class CLDomNodeChildable extends CLDomNode implements Node, IDescriber, ITraceDescriber

{
	/* members
	 * ------- */

	// attributes:
	protected CLDomNodeChildable	nextSibling	= null;
	/**
	 * Siblings link the children of one parent as a doubly linked list; a first child has a null
	 * previousSibling, a last child a null nextSibling.
	 */
	protected CLDomNodeChildable	previousSibling	= null;

	/* Constructors
	 * ------------ */
	CLDomNodeChildable(CLDomDocument aLDomDocument, short aType, String aName)
	{
		super(aLDomDocument, aType, aName);
	}

	/* polymophic
	 * ---------- */
	boolean isChildable()
		{return true;}

	/* get/set
	 * ------- */
	public CLDomNode getNextSibling()
		{return nextSibling;}

	public CLDomNode getParentNode()
		{return pParentNode;}

	public CLDomNode getPreviousSibling()
		{return previousSibling;}

	public boolean hasNextSibling()
		{if (nextSibling != null) { return true; } else { return false; }}

	public boolean hasParentNode()
		{if (pParentNode != null) { return true; } else { return false; }}

	public boolean hasPreviousSibling()
		{if (previousSibling != null) { return true; } else { return false; }}

	/**
	 * Asks the parent instead of testing previousSibling, so a node without a parent is never a
	 * first or last child.
	 */
	public final boolean isFirstChild()
		{if (hasParentNode() && pParentNode.isFirstChild(this)) { return true; } else { return false; }}

	public final boolean isLastChild()
		{if (hasParentNode() && pParentNode.isLastChild(this)) { return true; } else { return false; }}

	/**
	 * Package-level typed accessors, so internal code needs no cast from the CLDomNode the public
	 * getters return.
	 */
	final CLDomNodeChildable nextSibling()
		{return nextSibling;}

	final CLDomNodeChildable previousSibling()
		{return previousSibling;}

	// here aLDomNode is 'cast-ed" in CLDomNodeChildable
	// >>>>>> if (aLDomNode==null||aLDomNode.isChildable()) to prevent exceptions to occur
	void setNextSibling(CLDomNode aLDomNode)
		{if (aLDomNode==null||aLDomNode.isChildable()) nextSibling = (CLDomNodeChildable)aLDomNode;}

	// here aLDomNode is 'cast-ed" in CLDomNodeChildable
	// >>>>>> if (aLDomNode==null||aLDomNode.isChildable()) to prevent exceptions to occur
	void setPreviousSibling(CLDomNode aLDomNode)
		{if (aLDomNode==null||aLDomNode.isChildable()) previousSibling = (CLDomNodeChildable)aLDomNode;}
}
