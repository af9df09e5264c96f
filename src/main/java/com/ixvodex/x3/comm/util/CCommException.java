/*
 * Carries a numeric why together with a message and a cause, and maps the known why values to
 * short labels for traces.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.util.CException;

/**
 * Exception of the communication layer, with a numeric why.
 */
public class CCommException extends CException {

	private static final long serialVersionUID = -4461178027566093325L;

	public CCommException(int aWhy, String aMess) {
		super(aWhy, aMess);
	}

	public CCommException(int aWhy, Throwable aCause) {
		// The cause's message becomes this exception's message.
		super(aWhy, aCause, aCause.getMessage());
	}

	public CCommException(int aWhy, Throwable aCause, String aMess) {
		super(aWhy, aCause, aMess);
	}

	public CCommException(int aWhy, String aMess, Throwable aCause) {
		// Same as the constructor above, with message and cause in the other order.
		super(aWhy, aCause, aMess);
	}

	/**
	 * @return the why followed by what it stands for, like "1 timeout"
	 */
	public static String convertWhy(int aWhy) {
		String wLib = switch (aWhy) {
			case 1 -> "timeout";
			case 3 -> "interrupted";
			case 4 -> "write failed";
			case 5 -> "unexpected segment";
			case 11 -> "memorized exception";
			case 13 -> "no pool entry";
			case 18 -> "server closed";
			case 21 -> "sequence error";
			case 53 -> "thread not started";
			case 54 -> "invalid value";
			case 61 -> "destroy failed";
			case 99 -> "sequence not ended";
			case 106 -> "value conversion";
			default -> "error";
		};
		// Example: 18 gives "18 server closed", while 2 has no case and gives "2 error".
		return aWhy + " " + wLib;
	}
}
