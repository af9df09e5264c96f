/*
 * Stores its text decoded, through CLDomCharacterData, and escapes it only when addXmlInSB writes
 * it. Of the W3C Text methods, only isElementContentWhitespace answers, always false; the others
 * throw what notSupported returns.
 */
package com.ixvodex.util.xml;

import org.w3c.dom.DOMException;
import org.w3c.dom.Text;

/**
 * A light DOM text node; its value is kept decoded and escaped on output.
 */
public class CLDomText extends CLDomCharacterData implements Text
{
	public CLDomText(CLDomDocument aLDomDocument, String aContent)
	{
		this(aLDomDocument, TEXT_NODE, "#text", aContent);
	}

	/**
	 * Package-private so that a node of another type and name can reuse this storage and this
	 * output.
	 */
	CLDomText(CLDomDocument aLDomDocument, short aType, String aName, String aContent)
	{
		super(aLDomDocument, aType, aName, aContent);
	}

	void addXmlInSB(StringBuilder aSB, CLDomOutputFormat aFormat, int aLevel)
	{
		// Format and level are not used here: the text is written in place, escaped, with line
		// breaks left raw.
		aSB.append(CXmlFacilities.stringToXmlValue(pNodeValue, false));
	}

	/* org.w3c.dom.Text
	 * ---------------- */
	public Text splitText(int aOffset) throws DOMException
		{throw notSupported();}

	public boolean isElementContentWhitespace()
		{return false;}

	public String getWholeText()
		{throw notSupported();}

	public Text replaceWholeText(String aContent) throws DOMException
		{throw notSupported();}
}
