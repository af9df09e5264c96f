/*
 * Decodes a standard Base64 text once in the constructor and keeps the bytes; malformed input
 * throws IllegalArgumentException.
 */
package com.ixvodex.util.encoder;

import java.util.Base64;

/**
 * The bytes of a Base64 text.
 */
public class CBase64Decoder {

	private final byte[] pBytes;

	public CBase64Decoder(String aBase64) {
		pBytes = Base64.getDecoder().decode(aBase64);
	}

	public byte[] getBytes() {
		return pBytes;
	}
}
