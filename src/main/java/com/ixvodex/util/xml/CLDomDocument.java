/*
 * Root of a light DOM tree. Its factory methods create nodes owned by this document; its children
 * hold the root element and any comments, and addXmlInSB writes them after an optional
 * declaration. importNode copies light DOM nodes into this document, and selectSingleNode hands a
 * path to CLDomPath along with the document's tracer. Most DOM Level 3 document features throw
 * NOT_SUPPORTED_ERR.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * A light DOM document: builds its nodes, holds the root element, serializes and finds a node by
 * a simple "//a/b" path.
 */
public class CLDomDocument extends CLDomNode implements Document
{
	static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * Passed to each CLDomPath so that path lookups trace through it; the no-argument constructor
	 * uses the null tracer.
	 */
	ITracer pTracer;

	public CLDomDocument()
	{
		this(CTracerNull.getInstance());
	}

	public CLDomDocument(ITracer aTracer)
	{
		// A document has no owner document, hence the null.
		super(null, DOCUMENT_NODE, "#document");
		pTracer = aTracer;
	}

	void addXmlInSB(StringBuilder aSB, CLDomOutputFormat aFormat, int aLevel)
	{
		// Once the declaration is written the builder is no longer empty, so with indenting the
		// first child starts on a new line. Without a declaration, the first child gets no leading
		// newline.
		if (aFormat.pXmlDeclaration)
			aSB.append(XML_DECLARATION);
		for (CLDomNodeChildable wChild = pFirstChild; wChild != null; wChild = wChild.nextSibling())
		{
			if (aFormat.pIndent && aSB.length() > 0)
				aSB.append('\n');
			// Children of the document are written at level 0, the same level as the document
			// itself.
			wChild.addXmlInSB(aSB, aFormat, aLevel);
		}
	}

	/**
	 * @return one line per node, indented by depth
	 */
	public String dump()
	{
		StringBuilder wSB = new StringBuilder();
		// Starts at depth 0, so the document's line has no indent and the root element gets two
		// spaces.
		addDumpInSB(wSB, 0);
		return wSB.toString();
	}

	/**
	 * Copies aNode and all its descendants into this document.
	 */
	public CLDomNode importNode(Node aNode)
	{
		return importNode(aNode, true);
	}

	public CLDomNode importNode(Node aNode, boolean aDeep) throws DOMException
	{
		// Only light DOM nodes can be copied; any other Node raises NOT_SUPPORTED_ERR.
		if (!(aNode instanceof CLDomNode))
			throw notSupported();
		CLDomNode wSource = (CLDomNode) aNode;
		// Value nodes are rebuilt from their value alone. A document or any other type falls to
		// the default branch and is rejected.
		switch (wSource.pNodeType)
		{
		case TEXT_NODE:
			return createTextNode(wSource.pNodeValue);
		case CDATA_SECTION_NODE:
			return createCDATASection(wSource.pNodeValue);
		case COMMENT_NODE:
			return createComment(wSource.pNodeValue);
		case ELEMENT_NODE:
			CLDomElement wElement = createElement(wSource.pNodeName);
			// Attributes are copied, in their order, into the new element's own map; the source
			// keeps its own map.
			wElement.pAttributes.putAll(((CLDomElement) wSource).pAttributes);
			// Each copied child is appended at once, so the copy keeps the source order. With
			// aDeep false the element comes back with no children. The copy has no parent until
			// the caller appends it.
			if (aDeep)
				for (CLDomNodeChildable wChild = wSource.pFirstChild; wChild != null; wChild = wChild.nextSibling())
					wElement.appendChild(importNode(wChild, true));
			return wElement;
		default:
			throw notSupported();
		}
	}

	/**
	 * @throws CDomException if a level of the path has no match
	 */
	public CLDomNode selectSingleNode(String aPath) throws CDomException
	{
		// The path is parsed anew on each call.
		return new CLDomPath(pTracer, aPath).execute(this);
	}

	/* org.w3c.dom.Document
	 * -------------------- */
	public CLDomCData createCDATASection(String aData)
		{return new CLDomCData(this, aData);}

	public CLDomComment createComment(String aData)
		{return new CLDomComment(this, aData);}

	public CLDomElement createElement(String aTagName)
		{return new CLDomElement(this, aTagName);}

	public CLDomText createTextNode(String aData)
		{return new CLDomText(this, aData);}

	public CLDomElement getDocumentElement()
	{
		// Gives the first element child, skipping any comments before it; gives null while the
		// document has no element.
		for (CLDomNodeChildable wChild = pFirstChild; wChild != null; wChild = wChild.nextSibling())
			if (wChild.pNodeType == ELEMENT_NODE)
				return (CLDomElement) wChild;
		return null;
	}

	/**
	 * Searches the whole tree, the root element included, not only the document's direct children.
	 */
	public CLDomNodeList getElementsByTagName(String aTagName)
		{return getAllSubNodesByTagName(aTagName);}

	public DocumentType getDoctype()
		{return null;}

	public DOMImplementation getImplementation()
		{throw notSupported();}

	public DocumentFragment createDocumentFragment()
		{throw notSupported();}

	public ProcessingInstruction createProcessingInstruction(String aTarget, String aData) throws DOMException
		{throw notSupported();}

	public Attr createAttribute(String aName) throws DOMException
		{throw notSupported();}

	public EntityReference createEntityReference(String aName) throws DOMException
		{throw notSupported();}

	public Element createElementNS(String aNamespaceURI, String aQualifiedName) throws DOMException
		{throw notSupported();}

	public Attr createAttributeNS(String aNamespaceURI, String aQualifiedName) throws DOMException
		{throw notSupported();}

	public NodeList getElementsByTagNameNS(String aNamespaceURI, String aLocalName)
		{throw notSupported();}

	public Element getElementById(String aElementId)
		{throw notSupported();}

	public String getInputEncoding()
		{return null;}

	public String getXmlEncoding()
		{return null;}

	public boolean getXmlStandalone()
		{return false;}

	public void setXmlStandalone(boolean aXmlStandalone) throws DOMException
		{throw notSupported();}

	public String getXmlVersion()
		{return "1.0";}

	public void setXmlVersion(String aXmlVersion) throws DOMException
		{throw notSupported();}

	public boolean getStrictErrorChecking()
		{return false;}

	public void setStrictErrorChecking(boolean aStrictErrorChecking)
		{throw notSupported();}

	public String getDocumentURI()
		{return null;}

	public void setDocumentURI(String aDocumentURI)
		{throw notSupported();}

	public Node adoptNode(Node aSource) throws DOMException
		{throw notSupported();}

	public DOMConfiguration getDomConfig()
		{throw notSupported();}

	public void normalizeDocument()
		{throw notSupported();}

	public Node renameNode(Node aNode, String aNamespaceURI, String aQualifiedName) throws DOMException
		{throw notSupported();}
}
