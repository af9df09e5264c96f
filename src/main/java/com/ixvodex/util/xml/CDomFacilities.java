/*
 * Static helpers that bridge text and DOM. getDocument parses a string with a fresh JAXP builder,
 * getEmptyDocument makes a blank document, and the add methods append new elements. toXml writes
 * an element back as text, handing light DOM elements to their own serializer and all others to a
 * JAXP Transformer.
 */
package com.ixvodex.util.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Static helpers over a JAXP DOM: parse, build and write back as text.
 */
public class CDomFacilities
{
	public static Element addMainElmt(Document aDoc, String aTagName)
	{
		// appendChild returns its argument, so the cast gives back the new element.
		return (Element) aDoc.appendChild(aDoc.createElement(aTagName));
	}

	public static Element addNewChildElmt(Element aElmt, String aTagName)
	{
		// The new element is created by the parent's own document, so it can be appended without
		// importing.
		return (Element) aElmt.appendChild(aElmt.getOwnerDocument().createElement(aTagName));
	}

	public static Document getDocument(String aXml) throws Exception
	{
		// A new factory and builder are made on each call; malformed text raises the parser's
		// exception to the caller.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(aXml)));
	}

	public static Document getEmptyDocument() throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/**
	 * @return the element and its descendants on one line, without XML declaration
	 * @throws IllegalStateException if the element can't be written
	 */
	public static String toXml(Element aElmt)
	{
		// Light DOM elements are written by their own serialize rather than the Transformer.
		if (aElmt instanceof CLDomElement)
			return ((CLDomElement) aElmt).serialize();
		try
		{
			Transformer wTransformer = TransformerFactory.newDefaultInstance().newTransformer();
			wTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter wWriter = new StringWriter();
			wTransformer.transform(new DOMSource(aElmt), new StreamResult(wWriter));
			return wWriter.toString();
		}
		catch (Exception e)
		{
			// Wraps the Transformer's checked exceptions, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the root element as text, or an "error" element holding the failure
	 */
	public static String toXmlSecure(Document aDoc)
	{
		try
		{
			return toXml(aDoc.getDocumentElement());
		}
		catch (Throwable e)
		{
			// Any failure, checked or not, becomes the error element holding the exception's
			// toString.
			return CXmlFacilities.genXmlOneTagFlow("error", String.valueOf(e));
		}
	}
}
