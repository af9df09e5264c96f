/*
 * Exception of the util facilities, with a why code and an optional cause.
 */
package com.ixvodex.util;

/**
 * Exception of the util facilities.
 */
public class CFacilitiesException extends CException {

	private static final long serialVersionUID = 6069135947724937520L;

	public CFacilitiesException(int aWhy, String aMess) {
		super(aWhy, aMess);
	}

	public CFacilitiesException(int aWhy, String aMess, Throwable aCause) {
		// The parent constructor takes the cause before the message.
		super(aWhy, aCause, aMess);
	}
}
