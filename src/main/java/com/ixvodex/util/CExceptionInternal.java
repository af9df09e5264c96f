package com.ixvodex.util;

/**
 * Throw it when a program point should be never reached.
 * Is so to be thrown when there is no normal way to continue the program.
 * @see InternalError
 */
public class CExceptionInternal extends InternalError {

	private static final long serialVersionUID = 1L;

	/**
	   * @param aExcep
	   *          cause
	   */
	public CExceptionInternal(Throwable aExcep) {
		// A null cause gives "INTERNAL ERROR []". Only the message is carried over, not the
		// throwable itself.
		this(aExcep != null ? aExcep.getMessage() : "");
	}

	/**
	 * @param aMessage
	 *          cause
	 */
	public CExceptionInternal(String aMessage) {
		super("INTERNAL ERROR [" + aMessage + "]");
	}
}
