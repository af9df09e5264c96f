/*
 * Wraps a byte array, and getValue returns the same array reference it was given.
 */
package com.ixvodex.x3.comm.protocol;

/**
 * Binary content given as a blob value of a subprogram call.
 */
public class CBlob {

	private final byte[] pValue;

	public CBlob(byte[] aValue) {
		pValue = aValue;
	}

	public byte[] getValue() {
		return pValue;
	}
}
