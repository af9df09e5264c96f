/*
 * Produces a test buffer from a fixed splash text. It takes the text's ISO-8859-1 bytes, one byte
 * per character, and turns them into text with CBytesFacilities.byteBufferBin2Hexa.
 */
package com.ixvodex.testers.x3.clients;

import com.ixvodex.util.CBytesFacilities;

import java.nio.charset.StandardCharsets;

/**
 * The byte table of a sample NDCOPMENU node (splash and licence display), as the ".xHH" dump that
 * CBytesFacilities.hexaBufferToBytes reads.
 */
class CTestNDCOPMENU {

	private static final String SPLASH = "IXVODEX\nLicence DEMO\nSerial 000-DEMO-000\nUsers 5\n";

	static String buildBufferNDCOPMENU() {
		return CBytesFacilities.byteBufferBin2Hexa(SPLASH.getBytes(StandardCharsets.ISO_8859_1));
	}
}
