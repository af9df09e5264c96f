/*
 * Callback contract for CXmlParser, which calls it in text order starting with startDocument. A
 * self-closing tag gives startElement then endElement at once; error and warning do not stop the
 * parse.
 */
package com.ixvodex.util.xml;

/**
 * Receives the events of a CXmlParser.
 */
public interface CXmlSaxHandler
{
	void startDocument() throws Exception;

	/**
	 * @param aAttributs the attributes, null when the tag has none
	 * @param aContent the text that follows the start tag up to the next tag, entities decoded;
	 *          null when it is empty or blank
	 */
	void startElement(String aName, CXmlAttributs aAttributs, String aContent) throws Exception;

	void endElement(String aName) throws Exception;

	/**
	 * Receives a CDATA content, or a text that does not follow a start tag.
	 */
	void elementData(String aContent) throws Exception;

	/**
	 * @param aContent the whole comment, markers included
	 */
	void elementComment(String aContent);

	void error(CXmlException ex);

	void warning(CXmlException ex);

	/**
	 * Whatever it throws is ignored by CXmlParser.
	 */
	void fatalError(CXmlException ex) throws CXmlException;

	void localAddLineObj(Object aObject, int aLevel, String aLine);
}
