/*
 * Carries CException's reason code and message, with or without a cause; CXmlParser appends the
 * character position to its messages.
 */
package com.ixvodex.util.xml;

import com.ixvodex.util.CException;

/**
 * An error or warning that CXmlParser hands to its CXmlSaxHandler.
 */
public class CXmlException extends CException
{
	private static final long serialVersionUID = 1L;

	public CXmlException(int aWhy, String aMessage)
	{
		super(aWhy, aMessage);
	}

	public CXmlException(int aWhy, Throwable aCause, String aMessage)
	{
		super(aWhy, aCause, aMessage);
	}
}
