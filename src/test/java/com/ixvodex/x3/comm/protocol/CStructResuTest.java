/*
 * Tests CStructResu: typed byte vectors decoded and serialized back exactly, and the "type^value"
 * text form. It also covers conversions to and from Java values, the mapping between size classes
 * and lengths, and the refusal of bad streams and values.
 */
package com.ixvodex.x3.comm.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class CStructResuTest {

	private static final ITracer TRACER = CTracerNull.getInstance();

	/**
	 * Loads a vector as the loadresus command lists them (length 0x11, zero padded), checks that
	 * its exact serialization loads back the same, and gives its value.
	 */
	private static String load(String aTyp, String aData) throws Exception {
		// In the ".xHH" notation each byte takes four characters, so aData.length() / 4 is its
		// byte count, and the vector is padded with zero bytes up to 17 (0x11). For ".xBE.x03", 8
		// characters give 2 data bytes and 15 padding bytes. The serialized form must then be the
		// type, ".x02" and the data, with no padding. aData must therefore hold at most 17 bytes.
		String wPad = ".x00".repeat(17 - aData.length() / 4);
		CStructResu wResu = new CStructResu(TRACER, CBytesFacilities.hexaBufferToBytes(aTyp + ".x11" + aData + wPad));
		byte[] wStream = new byte[wResu.getSerializedLength()];
		wResu.serialize(wStream, 0);
		assertEquals(aTyp + ".x" + String.format("%02X", aData.length() / 4) + aData,
				CBytesFacilities.byteBufferBin2Hexa(wStream));
		// Loading the exact serialization must give an equal resu.
		assertEquals(wResu, new CStructResu(TRACER, wStream));
		return wResu.getValue();
	}

	@Test
	public void testerVectorsDecodeAndSerializeBack() throws Exception {
		assertEquals("3.1415916536", load(".x2F", ".xC1.x03.x0E.x0F.x5B.x41.x24"));
		assertEquals("0.000003", load(".x2F", ".xBE.x03"));
		assertEquals("-0.000003", load(".x2F", ".x41.x61"));
		assertEquals("-24.58", load(".x2F", ".x3E.x4B.x2A"));
		assertEquals("-101010.1", load(".x2F", ".x3C.x59.x59.x59.x5A"));
		assertEquals("42100000", load(".x2F", ".xC4.x2A.x0A"));
		assertEquals("0.00000421", load(".x2F", ".xBE.x04.x15"));
		assertEquals("0", load(".x2F", ".x82"));
		assertEquals("20040331", load(".x33", ".x02.x40.xC1"));
	}

	@Test
	public void textAndJavaValuesConvertBothWays() throws Exception {
		// The leading number of the text form need not be the stored type: 5 gives 47 (DCB) and 7
		// gives 122 (STR). 8 gives DATE with an empty value.
		CStructResu wResu = new CStructResu(TRACER, "5^3.1415169236");
		assertEquals(" typ=[47|DCB] val=[3.1415169236]", wResu.toStringDescr());
		assertEquals(" typ=[51|DATE] val=[20040331]", new CStructResu(TRACER, "51^20040331").toStringDescr());
		assertEquals(" typ=[51|DATE] val=[]", new CStructResu(TRACER, "8^15990101").toStringDescr());
		assertEquals(" typ=[122|STR] val=[toto]", new CStructResu(TRACER, "7^toto").toStringDescr());
		// GregorianCalendar months start at 0, so 2 is March.
		Object[] wValues = { 42, -2.5e-7, "abc", new GregorianCalendar(2004, 2, 31).getTime() };
		for (Object wValue : wValues) {
			assertEquals(wValue, new CStructResu(TRACER, wValue).getJavaValue(wValue.getClass()));
		}
		byte[] wBytes = { 1, 2, 3 };
		assertArrayEquals(wBytes, (byte[]) new CStructResu(TRACER, (Object) wBytes).getJavaValue(byte[].class));
		assertEquals(CStructResu.TYP_BLOB, new CStructResu(TRACER, new CBlob(wBytes)).getResuTyp());
		assertEquals(CStructResu.TYP_DATE, CStructResu.javaClassToX3Typ(Date[].class));
		assertEquals(0, CStructResu.convertOut(Integer.class, null));
	}

	@Test
	public void sizeClassesAndLengthsAgree() {
		// For each size class 0 to 15, resuSizeToLength gives that class's highest length. That
		// length and the one 458 lower stay in the class, while one higher moves to the next
		// class.
		for (int wSize = 0; wSize < 16; wSize++) {
			int wLength = CStructResu.resuSizeToLength(wSize);
			assertEquals(wSize, CStructResu.lengthToResuSize(wLength));
			assertEquals(wSize, CStructResu.lengthToResuSize(wLength - 458));
			assertEquals(wSize + 1, CStructResu.lengthToResuSize(wLength + 1));
		}
	}

	@Test
	public void badStreamsAndValuesAreRefused() {
		// Each of these is refused: a declared length of 5 with one data byte, the unknown type
		// 99, a 256-character string and a plain Object.
		assertThrows(CCommException.class, () -> new CStructResu(TRACER, CBytesFacilities.hexaBufferToBytes(".x2F.x05.xC1")));
		assertThrows(CCommException.class, () -> new CStructResu(TRACER, new byte[] { 99, 0 }));
		assertThrows(IllegalArgumentException.class, () -> new CStructResu(TRACER, CStructResu.TYP_STR, "x".repeat(256)));
		assertThrows(IllegalArgumentException.class, () -> new CStructResu(TRACER, new Object()));
	}
}
