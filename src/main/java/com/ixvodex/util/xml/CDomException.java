/*
 * Checked exception of the light DOM; both constructors pass the why code, the optional cause and
 * the message to CException.
 */
package com.ixvodex.util.xml;

import com.ixvodex.util.CException;

/**
 * An error of the light DOM: a malformed text to parse or a path that finds nothing.
 */
public class CDomException extends CException
{
	private static final long serialVersionUID = 1L;

	public CDomException(int aWhy, String aMessage)
	{
		super(aWhy, aMessage);
	}

	public CDomException(int aWhy, Throwable aCause, String aMessage)
	{
		super(aWhy, aCause, aMessage);
	}
}
