package com.ixvodex.util.xml;

import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;

/**
 * A light DOM comment. It is written back as "&lt;!-- " + value + "--&gt;", the form that
 * CLDomParser reads a comment from.
 */
public class CLDomComment extends CLDomNodeChildable implements Comment
{
	public CLDomComment(CLDomDocument aLDomDocument, String aContent)
	{
		super(aLDomDocument, COMMENT_NODE, "#comment");
		pNodeValue = aContent;
	}

	void addXmlInSB(StringBuilder aSB, CLDomOutputFormat aFormat, int aLevel)
	{
		aSB.append("<!-- ").append(pNodeValue).append("-->");
	}

	/* org.w3c.dom.Comment
	 * ------------------- */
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
}
