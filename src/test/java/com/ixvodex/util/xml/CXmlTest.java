/*
 * Covers CXmlFormater on strings, CLDom elements and W3C DOM elements, the CXPathfacilities
 * lookups on a W3C Document, and the event-based CXmlParser with its error codes. CHandler turns
 * the parser callbacks into one string, so a whole sequence of events is compared at once.
 */
package com.ixvodex.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.w3c.dom.Document;

public class CXmlTest
{
	private static final String XML = "<?xml version=\"1.0\"?><a x=\"1\"><b>t &amp; u</b><!-- c --><d><![CDATA[<z>]]></d><e/></a>";

	/**
	 * The formatted output indents one tab per level, keeps the declaration from a string input,
	 * and writes <e/> as an open tag followed by a close tag.
	 */
	private static final String TEXT = "<?xml version=\"1.0\"?>\n<a x=\"1\">\n\t<b>t &amp; u</b>\n\t<!-- c -->\n"
			+ "\t<d><![CDATA[<z>]]></d>\n\t<e></e>\n</a>\n";

	/**
	 * startElement receives the text that directly follows the open tag, or null when there is
	 * none. Text after a child element or after CDATA arrives through elementData.
	 */
	static class CHandler extends CAbstractSaxHandler
	{
		StringBuilder pEvents = new StringBuilder();

		public void startElement(String aName, CXmlAttributs aAttributs, String aContent)
		{
			pEvents.append('<').append(aName).append(aAttributs == null ? "" : " " + aAttributs.toXml()).append('[')
					.append(aContent).append(']');
		}

		public void endElement(String aName)
		{
			pEvents.append("</").append(aName).append('>');
		}

		public void elementData(String aContent)
		{
			pEvents.append("data:").append(aContent);
		}
	}

	@Test
	public void formatTextElementAndHtml() throws Exception
	{
		assertEquals(TEXT, new CXmlFormater().format(XML));
		// Formatting an element instead of a string gives no declaration, so the first line is cut
		// from the expected text.
		String wNoProlog = TEXT.substring(TEXT.indexOf('\n') + 1);
		assertEquals(wNoProlog, new CXmlFormater().format(new CLDomParser().parse(XML).getDocumentElement()));
		// The W3C DOM path is given XML without the comment, and the expected text drops the
		// comment as well.
		assertEquals(wNoProlog.replace("<!-- c -->\n\t", "").replace("<!-- c -->", ""),
				new CXmlFormater().format(CDomFacilities.getDocument(XML.replace("<!-- c -->", "")).getDocumentElement()));
		CXmlFormater wFormater = new CXmlFormater();
		// HTML style escapes the markup, ends each line with <br> and indents each level with a
		// 3ex-wide span.
		wFormater.setHtmlStyle();
		assertEquals("&lt;a&gt;<br><span style=\"width:3ex;\"> </span>&lt;b x=&quot;1&quot;&gt;t&lt;/b&gt;<br>&lt;/a&gt;<br>",
				wFormater.format("<a><b x='1'>t</b></a>"));
	}

	@Test
	public void xpathByPathAndByAttribute() throws Exception
	{
		Document wDoc = CDomFacilities.getDocument("<r><p n=\"it's\">1</p><p n='say \"hi\"'>2</p><p n=\"x\">3</p></r>");
		assertEquals("2", CXPathfacilities.getNodeByXPATH(wDoc, "//p[2]").getTextContent());
		assertEquals(3, CXPathfacilities.getNodeListByXPATH(wDoc, "//p").getLength());
		// Values that hold an apostrophe or double quotes must both be found, and a value with no
		// match gives null.
		assertEquals("1", CXPathfacilities.getNodeByTagNameAndOneAtt(wDoc, "p", "n", "it's").getTextContent());
		assertEquals("2", CXPathfacilities.getNodeByTagNameAndOneAtt(wDoc, "p", "n", "say \"hi\"").getTextContent());
		assertEquals(1, CXPathfacilities.getNodeListByTagNameAndOneAtt(wDoc, "p", "n", "x").getLength());
		assertNull(CXPathfacilities.getNodeByTagNameAndOneAtt(wDoc, "p", "n", "y"));
	}

	@Test
	public void parserEventsAndErrors()
	{
		CHandler wHandler = new CHandler();
		// Entities are resolved in text and in attributes, and &quot; is escaped again by toXml.
		// The CDATA and the text after it are reported as separate data events.
		new CXmlParser(wHandler).parse("<a x='1' y=\"&quot;q\"> t &amp; <b/><![CDATA[cd]]>tail<c>&#65;</c></a>");
		assertEquals("<a x=\"1\" y=\"&quot;q\"[ t & ]<b[null]</b>data:cddata:tail<c[A]</c></a>", wHandler.pEvents.toString());
		assertFalse(wHandler.hasError());

		// Each malformed input is paired with the why code its error text must contain. The errors
		// are collected by the handler instead of being thrown.
		String[][] wBads = {{"<a>&bad;</a>", "why=12"}, {"<a><b></a>", "why=6"}, {"<a>", "why=3"}, {"</a>", "why=5"},
				{"<a x=1/>", "why=8"}, {"<a x/>", "why=7"}, {"<a><!-- x", "why=11"}};
		for (String[] wBad : wBads)
		{
			// A fresh handler for each input, so errors from one input cannot satisfy the next
			// check.
			wHandler = new CHandler();
			new CXmlParser(wHandler).parse(wBad[0]);
			assertTrue(wBad[0], wHandler.errorsToString().contains(wBad[1]));
		}
	}
}
