/*
 * A CException built with the code -1, the cause and the message, with the place where it arose
 * added as a complement.
 */
package com.ixvodex.scripting;

import com.ixvodex.util.CException;

/**
 * Exception of the scripting layer: a message, the place where it arose (kept as a complement)
 * and its cause, if any.
 */
public class CXJsException extends CException
{
	private static final long serialVersionUID = 1L;

	public CXJsException(Throwable aCause, String aMessage, String aWhere)
	{
		super(-1, aCause, aMessage);
		addComplement(aWhere);
	}
}
