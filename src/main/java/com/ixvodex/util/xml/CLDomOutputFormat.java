/*
 * Holds two package-private flags set by the constructor; getOutputFormatForSubTree builds a new
 * instance on each call rather than sharing one.
 */
package com.ixvodex.util.xml;

/**
 * How a light DOM is serialized: indented on several lines or on one line, with or without the
 * XML declaration.
 */
public class CLDomOutputFormat
{
	boolean pIndent;
	boolean pXmlDeclaration;

	public CLDomOutputFormat(boolean aIndent, boolean aXmlDeclaration)
	{
		pIndent = aIndent;
		pXmlDeclaration = aXmlDeclaration;
	}

	/**
	 * @return the mono-line format without declaration
	 */
	public static CLDomOutputFormat getOutputFormatForSubTree()
	{
		return new CLDomOutputFormat(false, false);
	}
}
