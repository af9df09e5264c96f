/*
 * Character helpers: an 8-bit code and a character shifted from a base.
 */
package com.ixvodex.util;

/**
 * Character helpers.
 */
public class CCharFacilities {

	/**
	 * @return the code of the character on 8 bits
	 */
	public static int char2CodeASCII(char aChar) {
		return aChar & 0xFF;
	}

	/**
	 * @return the character aOffset places after aBase: ('A', 2) gives 'C'
	 */
	public static char int2Char(char aBase, int aOffset) {
		return (char) (aBase + aOffset);
	}
}
