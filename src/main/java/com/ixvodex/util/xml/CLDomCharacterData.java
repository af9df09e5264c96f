/*
 * Shared base of the light DOM's text-like nodes. The content lives in pNodeValue, and every
 * getter and setter here reads or replaces it whole. Editing by offset is not offered.
 */
package com.ixvodex.util.xml;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;

/**
 * A light DOM node whose value is its data: the common part of texts and comments.
 */
abstract class CLDomCharacterData extends CLDomNodeChildable implements CharacterData
{
	CLDomCharacterData(CLDomDocument aLDomDocument, short aType, String aName, String aContent)
	{
		super(aLDomDocument, aType, aName);
		// Stored as given; getLength reads the length of this string directly.
		pNodeValue = aContent;
	}

	/* org.w3c.dom.CharacterData
	 * ------------------------- */
	public String getData() throws DOMException
		{return pNodeValue;}

	public void setData(String aData) throws DOMException
		{pNodeValue = aData;}

	public int getLength()
		{return pNodeValue.length();}

	/**
	 * The base node rejects value changes, but here setNodeValue and setTextContent replace the
	 * content just as setData does.
	 */
	public void setNodeValue(String aNodeValue) throws DOMException
		{pNodeValue = aNodeValue;}

	public void setTextContent(String aTextContent) throws DOMException
		{pNodeValue = aTextContent;}

	/**
	 * All range operations throw NOT_SUPPORTED_ERR; change the content by replacing it whole with
	 * setData.
	 */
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
}
