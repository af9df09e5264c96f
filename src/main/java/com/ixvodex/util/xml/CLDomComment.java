/*
 * A comment node of the light DOM. getTextContent on its ancestors leaves it out, and an element
 * holding a comment is written on several lines when indenting.
 */
package com.ixvodex.util.xml;

import org.w3c.dom.Comment;

/**
 * A light DOM comment. It is written back as "&lt;!-- " + value + "--&gt;", the form that
 * CLDomParser reads a comment from.
 */
public class CLDomComment extends CLDomCharacterData implements Comment
{
	public CLDomComment(CLDomDocument aLDomDocument, String aContent)
	{
		super(aLDomDocument, COMMENT_NODE, "#comment", aContent);
	}

	void addXmlInSB(StringBuilder aSB, CLDomOutputFormat aFormat, int aLevel)
	{
		// Format and level are ignored, and the content is written without escaping.
		aSB.append("<!-- ").append(pNodeValue).append("-->");
	}
}
