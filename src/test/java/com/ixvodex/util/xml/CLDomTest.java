/*
 * Tests a small DOM: the parser, compact and indented serialization, building nodes and importing
 * them into another document, and lookups by path and tag name. Most tests parse the shared XML
 * sample. On serialization its prolog (declaration, doctype, comment) is dropped, while the
 * comment inside the root is kept.
 */
package com.ixvodex.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CLDomTest
{
	private static final String XML = "<?xml version=\"1.0\"?>\n<!DOCTYPE r>\n<!-- head -->\n"
			+ "<r id='1' n=\"a &amp; b\">\n  <a>\n    <b>\n      <c>x &lt; y &#65;&#x42;</c>\n    </b>\n  </a>\n"
			+ "  <!-- in -->\n  <d><![CDATA[<raw> & ]]></d>\n  <c>2</c>\n  <e/>\n</r>";

	/**
	 * Compact form of XML: single-quoted attributes become double-quoted, &#65;&#x42; is written
	 * as AB, whitespace-only text between elements is gone and the CDATA section stays as is.
	 */
	private static final String MONO = "<r id=\"1\" n=\"a &amp; b\"><a><b><c>x &lt; y AB</c></b></a><!-- in -->"
			+ "<d><![CDATA[<raw> & ]]></d><c>2</c><e/></r>";

	@Test
	public void parseAndSerialize() throws Exception
	{
		CLDomDocument wDoc = new CLDomParser().parse(XML);
		assertEquals(MONO, wDoc.serialize());
		// This format adds a UTF-8 declaration and indents each nesting level by one tab; parsing
		// that output again must give MONO, so indentation is not kept as text.
		String wMulti = wDoc.serialize(new CLDomOutputFormat(true, true));
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<r id=\"1\" n=\"a &amp; b\">\n\t<a>\n\t\t<b>\n"
				+ "\t\t\t<c>x &lt; y AB</c>\n\t\t</b>\n\t</a>\n\t<!-- in -->\n\t<d><![CDATA[<raw> & ]]></d>\n\t<c>2</c>\n\t<e/>\n</r>",
				wMulti);
		assertEquals(MONO, new CLDomParser().parse(wMulti).serialize());
		assertEquals("a & b", wDoc.getDocumentElement().getAttribute("n"));
		assertEquals("<a b=\"1\" c=\"2\"/>", new CLDomParser().parse("<a\nb='1' c='2'/>").serialize());
		// Mixed content keeps the spaces around inline elements.
		assertEquals("<p>one <b>two</b> three<br/>four</p>", new CLDomParser().parse("<p>one <b>two</b> three<br/>four</p>").serialize());
	}

	@Test(timeout = 5000)
	public void malformedRaisesDomException()
	{
		// Each input is unclosed, truncated, holds a bare & or a valueless attribute, or is empty.
		for (String wXml : new String[] {"<a><b></a>", "<a>text", "<a><![CDATA[x", "<a>x & y", "<a x>1</a>", "", "<a><b"})
			try
			{
				new CLDomParser().parse(wXml);
				fail(wXml);
			}
			catch (Exception e)
			{
				// Comparing getClass demands CDomException itself, not a subclass.
				assertEquals(wXml, CDomException.class, e.getClass());
			}
	}

	@Test
	public void buildSerializeAndImport()
	{
		CLDomDocument wDoc = new CLDomDocument();
		CLDomElement wRoot = wDoc.createElement("pool");
		wDoc.appendChild(wRoot);
		wRoot.setAttribute("size", 3);
		wRoot.setAttribute("stamp", 12345678901L);
		wRoot.setAttribute("free", true);
		wRoot.setAttribute("msg", "<\"'>");
		CLDomElement wMess = wDoc.createElement("message");
		wMess.setText("old");
		wMess.setText("a & b");
		wRoot.appendChild(wMess);
		wRoot.appendChild(wDoc.createElement("error"));
		// Appending the already attached message again moves it after error, which gives the order
		// in wXml; the second setText replaced the first.
		wRoot.appendChild(wMess);
		String wXml = "<pool size=\"3\" stamp=\"12345678901\" free=\"true\" msg=\"&lt;&quot;&#39;&gt;\">"
				+ "<error/><message>a &amp; b</message></pool>";
		assertEquals(wXml, wDoc.serialize());

		CLDomDocument wReply = new CLDomDocument();
		wReply.appendChild(wReply.createElement("reply"));
		wReply.getDocumentElement().appendChild(wReply.importNode(wRoot));
		// These changes made after importNode do not reach the reply, so the import copied the
		// subtree.
		wRoot.setAttribute("size", 4);
		wMess.setText("changed");
		assertEquals("<reply>" + wXml + "</reply>", wReply.serialize());
		assertEquals(wReply, wReply.getElementsByTagName("message").item(0).getOwnerDocument());
	}

	@Test
	public void pathsAndTagNames() throws Exception
	{
		CLDomDocument wDoc = new CLDomParser().parse(XML);
		assertEquals("x < y AB", wDoc.selectSingleNode("//a/b/c").getTextValue());
		assertEquals("2", wDoc.selectSingleNode("r/c").getTextValue());
		// Two c elements exist at any depth, but only one is a direct child of the root.
		assertEquals(2, wDoc.getAllSubNodesByTagName("c").getLength());
		assertEquals(1, wDoc.getDocumentElement().getChildNodesByTagName("c").getLength());
		assertEquals("<raw> & ", wDoc.getDocumentElement().getFirstChildElmtByTagName("d").getTextValue());
		assertNull(wDoc.getDocumentElement().getFirstChildElmtByTagName("zz"));
		try
		{
			wDoc.selectSingleNode("//a/zz");
			fail();
		}
		catch (CDomException e)
		{
			// A path that matches nothing raises with cause 8 rather than returning null.
			assertEquals(8, e.getCauseWhy());
		}
	}
}
