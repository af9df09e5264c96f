/*
 * Exercises the static CCrypton helpers: reversible encryption with and without a CRYPT: prefix, a
 * one-way CRYX3: hash, detection of which prefix a string carries, and the error raised when
 * decoding a bad value. The tests touch only static methods and share no state, so they can run in
 * any order.
 */
package com.ixvodex.util.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ixvodex.util.CFacilitiesException;

public class CCryptonTest {

	@Test
	public void cryptsAndDecryptsBack() throws Exception {
		String wShort = "MyPassword-123";
		// The encrypted form must differ from the input and must decrypt back to it exactly; no
		// prefix is added by this pair of methods.
		String wCrypted = CCrypton.X3Crypt(wShort);
		assertNotEquals(wShort, wCrypted);
		assertEquals(wShort, CCrypton.X3Decrypt(wCrypted));
		// more than one bloc of 25 characters
		String wLong = "a long password that spans more than one bloc of 25";
		String wPrefixed = CCrypton.X3CryptPrefixedString(wLong);
		assertTrue(wPrefixed.startsWith("CRYPT:"));
		// Encrypting a string that already has the prefix returns it unchanged, so saving a value
		// twice does not encrypt it twice. Decrypting a string without the prefix returns it as it
		// is.
		assertEquals(wPrefixed, CCrypton.X3CryptPrefixedString(wPrefixed));
		assertEquals(wLong, CCrypton.X3DecryptPrefixedString(wPrefixed));
		assertEquals("plain", CCrypton.X3DecryptPrefixedString("plain"));
	}

	@Test
	public void hashesOneWay() {
		String wHash = CCrypton.X3CyptPass("secret");
		// The hash is the same for the same input, always the prefix plus six capital letters, and
		// hashing a hash leaves it unchanged. A change of one letter in the input must give a
		// different hash.
		assertTrue(wHash.matches("CRYX3:[A-Z]{6}"));
		assertEquals(wHash, CCrypton.X3CyptPass("secret"));
		assertEquals(wHash, CCrypton.X3CyptPass(wHash));
		assertNotEquals(wHash, CCrypton.X3CyptPass("secreu"));
	}

	@Test
	public void detectsThePrefix() throws Exception {
		// Kind 1 is the CRYPT: prefix, 2 is the CRYX3: hash, and 0 means no known prefix.
		assertEquals(1, CCrypton.getKindOfCryptedPrefixedString(CCrypton.X3CryptPrefixedString("x")));
		assertEquals(2, CCrypton.getKindOfCryptedPrefixedString(CCrypton.X3CyptPass("x")));
		assertEquals(0, CCrypton.getKindOfCryptedPrefixedString("x"));
		assertEquals(" available=[true] KindOfPrefix=[Prefix CRYX3]", CCrypton.getCryptedPrefixedStringInfos("CRYX3:ABCDEF"));
	}

	@Test
	public void rejectsACorruptedValue() {
		try {
			CCrypton.X3Decrypt("vcx");
			fail();
		} catch (CFacilitiesException e) {
			// 111 is the reason code the decoder reports for this input.
			assertEquals(111, e.getWhy());
		}
	}
}
