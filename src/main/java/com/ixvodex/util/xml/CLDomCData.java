/*
 * A text node variant that writes its value between CDATA markers, unescaped. It counts as text
 * for getTextValue and for the empty-tag check of its parent element.
 */
package com.ixvodex.util.xml;

import org.w3c.dom.CDATASection;

/**
 * A light DOM CDATA section; its value is written as is between the CDATA markers.
 */
public class CLDomCData extends CLDomText implements CDATASection
{
	public CLDomCData(CLDomDocument aLDomDocument, String aContent)
	{
		super(aLDomDocument, CDATA_SECTION_NODE, "#cdata-section", aContent);
	}

	void addXmlInSB(StringBuilder aSB, CLDomOutputFormat aFormat, int aLevel)
	{
		// Format and level are ignored, so a CDATA section never gets indentation of its own.
		aSB.append(CLDomParser.CDATA_START_STR).append(pNodeValue).append(CLDomParser.CDATA_END_STR);
	}
}
