package com.ixvodex.util.xml;

import org.w3c.dom.DOMException;
import org.w3c.dom.Text;

/**
 * A light DOM text node; its value is kept decoded and escaped on output.
 */
public class CLDomText extends CLDomNodeChildable implements Text
{
	public CLDomText(CLDomDocument aLDomDocument, String aContent)
	{
		this(aLDomDocument, TEXT_NODE, "#text", aContent);
	}

	CLDomText(CLDomDocument aLDomDocument, short aType, String aName, String aContent)
	{
		super(aLDomDocument, aType, aName);
		pNodeValue = aContent;
	}

	void addXmlInSB(StringBuilder aSB, CLDomOutputFormat aFormat, int aLevel)
	{
		aSB.append(CXmlFacilities.stringToXmlValue(pNodeValue, false));
	}

	/* org.w3c.dom.Text
	 * ---------------- */
	public String getData() throws DOMException
		{return pNodeValue;}

	public void setData(String aData) throws DOMException
		{pNodeValue = aData;}

	public int getLength()
		{return pNodeValue.length();}

	public void setNodeValue(String aNodeValue) throws DOMException
		{pNodeValue = aNodeValue;}

	public void setTextContent(String aTextContent) throws DOMException
		{pNodeValue = aTextContent;}

	public String substringData(int aOffset, int aCount) throws DOMException
		{throw notSupported();}

	public void appendData(String aArg) throws DOMException
		{throw notSupported();}

	public void insertData(int aOffset, String aArg) throws DOMException
		{throw notSupported();}

	public void deleteData(int aOffset, int aCount) throws DOMException
		{throw notSupported();}

	public void replaceData(int aOffset, int aCount, String aArg) throws DOMException
		{throw notSupported();}

	public Text splitText(int aOffset) throws DOMException
		{throw notSupported();}

	public boolean isElementContentWhitespace()
		{return false;}

	public String getWholeText()
		{throw notSupported();}

	public Text replaceWholeText(String aContent) throws DOMException
		{throw notSupported();}
}
