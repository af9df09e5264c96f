/*
 * Walks the XML string with a single cursor, pPos, and dispatches on what starts there: text,
 * comment, CDATA, processing instruction, declaration, end tag or start tag. A stack of open tag
 * names pairs end tags with start tags. A mismatch or an unmatched end tag goes to error and
 * parsing goes on. A malformed attribute, an unterminated construct or any exception thrown by the
 * handler stops parse and goes to fatalError. Entities are decoded in text and attribute values;
 * unknown ones go to warning and are kept as written. All cursor state belongs to the current
 * parse, so one instance serves one parse at a time.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import java.util.Stack;

/**
 * Reads an XML text and hands its parts to a CXmlSaxHandler; a syntax error or an exception of the
 * handler is a fatal error that stops the parse.
 */
public class CXmlParser
{
	private static final String COMMENT_END = "-->";
	private static final String COMMENT_START = "<!--";

	private CXmlSaxHandler pHandler;
	/**
	 * Counts start tags, self-closing ones included; it is used only in the final trace line.
	 */
	private int pNbElements;
	/**
	 * Names of start tags not yet closed, the innermost on top.
	 */
	private Stack<String> pOpenTags;
	/**
	 * Index of the next char to read; every read method moves it past what it consumed.
	 */
	private int pPos;
	private ITracer pTracer;
	private String pXml;

	public CXmlParser(CXmlSaxHandler aHandler)
	{
		this(CTracerNull.getInstance(), aHandler);
	}

	public CXmlParser(ITracer aTracer, CXmlSaxHandler aHandler)
	{
		pTracer = aTracer;
		pHandler = aHandler;
	}

	public void parse(String aXml)
	{
		// Every per-parse field is reset first, so the same parser can take another text once a
		// parse has returned.
		pXml = aXml;
		pPos = 0;
		pNbElements = 0;
		pOpenTags = new Stack<String>();
		try
		{
			pHandler.startDocument();
			while (pPos < pXml.length())
				parseNext();
			// Only the innermost unclosed tag is named; deeper ones are not reported. This check
			// is skipped when a fatal error ended the loop.
			if (!pOpenTags.isEmpty())
				pHandler.error(newException(3, "missing end tag of [" + pOpenTags.peek() + "]"));
		}
		catch (Exception e)
		{
			// A handler exception other than CXmlException is wrapped together with the position.
			// A CXmlException thrown by fatalError is dropped here, so parse returns normally
			// after it.
			try
			{
				pHandler.fatalError(e instanceof CXmlException ? (CXmlException) e
						: new CXmlException(4, e, "handler failed at char " + pPos + ": " + e.getMessage()));
			}
			catch (CXmlException e2)
			{
			}
		}
		if (pTracer.traceLevelFilter(9))
			pHandler.localAddLineObj(this, 9, "parse end: elements=[" + pNbElements + "] pos=[" + pPos + "]");
	}

	private void parseNext() throws Exception
	{
		// wTagPos is -1 when no '<' remains; -1 still differs from pPos, so the rest of the text
		// is read as data.
		int wTagPos = pXml.indexOf('<', pPos);
		if (wTagPos != pPos)
		{
			String wText = readText(wTagPos);
			if (wText != null)
				pHandler.elementData(wText);
		}
		else if (pXml.startsWith(COMMENT_START, pPos))
			pHandler.elementComment(pXml.substring(pPos, skipTo(COMMENT_END)));
		else if (pXml.startsWith(CLDomParser.CDATA_START_STR, pPos))
		{
			int wStart = pPos + CLDomParser.CDATA_START_STR.length();
			// CDATA content is passed as written, without entity decoding, and goes to elementData
			// even right after a start tag.
			pHandler.elementData(pXml.substring(wStart, skipTo(CLDomParser.CDATA_END_STR) - CLDomParser.CDATA_END_STR.length()));
		}
		else if (pXml.startsWith("<?", pPos))
			skipTo("?>");
		else if (pXml.startsWith("<!", pPos))
			skipTo(">");
		else if (pXml.startsWith("</", pPos))
			parseEndTag();
		else
			parseStartTag();
	}

	private void parseEndTag() throws Exception
	{
		int wStart = pPos + 2;
		// skipTo returns the index after '>', so subtracting one ends the name before it; the trim
		// also accepts "</a >".
		String wName = pXml.substring(wStart, skipTo(">") - 1).trim();
		if (pOpenTags.isEmpty())
		{
			pHandler.error(newException(5, "end tag [" + wName + "] without start tag"));
			return;
		}
		// On a mismatch the innermost tag is popped anyway, and endElement gets the name written
		// in the end tag. Example: "<a><b></a>" reports an error, calls endElement(a) while b is
		// popped, and leaves a open for the final check.
		String wOpened = pOpenTags.pop();
		if (!wOpened.equals(wName))
			pHandler.error(newException(6, "end tag [" + wName + "] instead of [" + wOpened + "]"));
		pHandler.endElement(wName);
	}

	private void parseStartTag() throws Exception
	{
		pPos++;
		// readName stops at '/', '>', '=' or whitespace, so "<a/>" gives "a". An empty name, as in
		// "<>", is a fatal error.
		String wName = readName();
		// Stays null when the tag has no attribute, as CXmlSaxHandler promises.
		CXmlAttributs wAttributs = null;
		while (true)
		{
			skipSpaces();
			// A self-closing tag calls startElement with no content and then endElement at once,
			// and is never pushed on the stack.
			if (pXml.startsWith("/>", pPos))
			{
				pPos += 2;
				pNbElements++;
				pHandler.startElement(wName, wAttributs, null);
				pHandler.endElement(wName);
				return;
			}
			if (pXml.startsWith(">", pPos))
				break;
			String wAttrName = readName();
			skipSpaces();
			if (!pXml.startsWith("=", pPos))
				throw newException(7, "'=' expected after attribute [" + wAttrName + "] of [" + wName + "]");
			pPos++;
			skipSpaces();
			// At the end of the text the blank stands in for the quote, so the next test raises
			// the missing-quote error.
			char wQuote = pPos < pXml.length() ? pXml.charAt(pPos) : ' ';
			if (wQuote != '"' && wQuote != '\'')
				throw newException(8, "quote expected for attribute [" + wAttrName + "] of [" + wName + "]");
			// The value runs to the next quote of the same kind, so the other kind may appear
			// inside: b='x"y' gives x"y.
			int wEnd = pXml.indexOf(wQuote, pPos + 1);
			if (wEnd < 0)
				throw newException(9, "attribute [" + wAttrName + "] of [" + wName + "] not closed");
			if (wAttributs == null)
				wAttributs = new CXmlAttributs();
			// A repeated attribute name overwrites the earlier value but keeps its first position
			// in the map.
			wAttributs.put(wAttrName, decode(pXml.substring(pPos + 1, wEnd)));
			pPos = wEnd + 1;
		}
		pPos++;
		pNbElements++;
		pOpenTags.push(wName);
		// The text up to the next '<' is consumed here as the element's content, so parseNext
		// never sees it as data. With no '<' left, readText takes the rest of the text.
		pHandler.startElement(wName, wAttributs, readText(pXml.indexOf('<', pPos)));
	}

	/**
	 * Reads up to aEnd (-1: to the end of the text).
	 * @return the decoded text, null when blank
	 */
	private String readText(int aEnd)
	{
		int wEnd = aEnd < 0 ? pXml.length() : aEnd;
		String wText = pXml.substring(pPos, wEnd);
		pPos = wEnd;
		// The untrimmed text is decoded, so a non-blank text keeps its outer spaces: "  x " stays
		// "  x ". A blank text is consumed but reported as null.
		return wText.trim().length() > 0 ? decode(wText) : null;
	}

	private String readName() throws CXmlException
	{
		int wStart = pPos;
		while (pPos < pXml.length() && "/>=".indexOf(pXml.charAt(pPos)) < 0 && !Character.isWhitespace(pXml.charAt(pPos)))
			pPos++;
		if (pPos == wStart)
			throw newException(10, "name expected");
		return pXml.substring(wStart, pPos);
	}

	private void skipSpaces()
	{
		while (pPos < pXml.length() && Character.isWhitespace(pXml.charAt(pPos)))
			pPos++;
	}

	/**
	 * @return the position after aEnd, where the parse goes on
	 */
	private int skipTo(String aEnd) throws CXmlException
	{
		int wPos = pXml.indexOf(aEnd, pPos);
		// A marker that never appears is a fatal error; otherwise the cursor moves past it.
		if (wPos < 0)
			throw newException(11, "[" + aEnd + "] expected");
		pPos = wPos + aEnd.length();
		return pPos;
	}

	private String decode(String aText)
	{
		StringBuilder wSB = new StringBuilder(aText.length());
		int wPos = 0;
		int wAmp;
		// Example: "a&lt;b&zz;c" gives "a<b&zz;c". The '&lt;' becomes '<'. The '&zz;' raises a
		// warning, its '&' is copied, and the scan resumes at the 'z'.
		while ((wAmp = aText.indexOf('&', wPos)) >= 0)
		{
			wSB.append(aText, wPos, wAmp);
			int wEnd = aText.indexOf(';', wAmp);
			int wChar = wEnd < 0 ? -1 : CXmlFacilities.entity2Char(aText.substring(wAmp, wEnd + 1));
			if (wChar < 0)
			{
				// The warning quotes the whole text, not just the bad entity, and is sent once for
				// each unknown entity.
				pHandler.warning(newException(12, "unknown entity in [" + aText + "]"));
				wSB.append('&');
				wPos = wAmp + 1;
			}
			else
			{
				wSB.appendCodePoint(wChar);
				wPos = wEnd + 1;
			}
		}
		return wSB.append(aText, wPos, aText.length()).toString();
	}

	private CXmlException newException(int aWhy, String aMessage)
	{
		// The cursor position is taken when the exception is built, e.g. " (char 42)".
		return new CXmlException(aWhy, aMessage + " (char " + pPos + ")");
	}
}
