/*
 * Models one typed protocol value and converts it among wire bytes, text, Java objects, trace
 * descriptions and DOM elements. The stream constructor fills type and data directly, while the
 * text, number and Java-object constructors all go through setValue, which encodes text into the
 * wire data. Reading goes the other way: getValue decodes pData into text, and convertOut turns
 * that text into a Java class. getStreamSize, getSerializedLength and serialize let callers size,
 * read and write the value in a shared byte buffer.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.util.CCommException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A typed value of the protocol (a "resu"). On the wire: a type byte, a length byte, then the
 * data; clobs and blobs have a four-byte length. Loading accepts a length padded with zero bytes;
 * serialize writes the exact one. Data by type: 0 null (none), 46 short (2 bytes), 47 decimal (an
 * exponent byte 0xC1 + e, the first base-100 digit being worth 100^e, then the digits; a negative
 * value has the exponent 0xFF - that byte and digits 99 - d, the last 100 - d; 0x80 is zero), 51
 * date (3-byte count of days, 1 = 1600-01-01, 0 = no date), 122 string and 125 clob (UTF-8), 126
 * blob. In text a date is "yyyyMMdd" and a blob is Base64.
 */
public class CStructResu implements IDescriber, ITraceDescriber {

	public static final int TYP_NULL = 0;
	/** Decimal, text and date given in the "typ^value" form; they are held as TYP_DCB, TYP_STR, TYP_DATE. */
	public static final int TYP_DEC = 5;
	public static final int TYP_TXT = 7;
	public static final int TYP_DAT = 8;
	public static final int TYP_SHORT = 46;
	public static final int TYP_DCB = 47;
	public static final int TYP_DATE = 51;
	public static final int TYP_STR = 122;
	public static final int TYP_CLOB = 125;
	public static final int TYP_BLOB = 126;

	/**
	 * Types accepted on the wire, with TYP_LIBS giving the label at the same index. TYP_DEC,
	 * TYP_TXT and TYP_DAT are absent, so loading rejects them and x3typeToString labels them "?".
	 */
	private static final int[] TYPS = { TYP_NULL, TYP_SHORT, TYP_DCB, TYP_DATE, TYP_STR, TYP_CLOB, TYP_BLOB };
	private static final String[] TYP_LIBS = { "NULL", "SHORT", "DCB", "DATE", "STR", "CLOB", "BLOB" };
	/**
	 * The day before 1600-01-01, so a stored count of 1 is 1600-01-01 and 2 is 1600-01-02.
	 */
	private static final long DAY_ZERO = LocalDate.of(1599, 12, 31).toEpochDay();
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.BASIC_ISO_DATE;

	/**
	 * A shared instance of type TYP_NULL with no data; getResuNull gives a new one on each call.
	 */
	public static final CStructResu RESU_NULL = new CStructResu();

	private int pTyp = TYP_NULL;
	/**
	 * After loading or setValue, a short holds exactly 2 bytes and a date exactly 3; other types
	 * hold what their text encodes.
	 */
	private byte[] pData = new byte[0];
	private int pNbNullBytes = 0;

	public CStructResu() {
	}

	/**
	 * Loads the resu that the whole stream holds.
	 */
	public CStructResu(ITracer aTracer, byte[] aStream) throws CCommException {
		this(aTracer, false, aStream, 0, aStream.length);
	}

	/**
	 * Loads the resu at aOffset from a span of aSize bytes; the span may be longer than the resu.
	 */
	CStructResu(ITracer aTracer, boolean aTraceOn, byte[] aStream, int aOffset, int aSize) throws CCommException {
		int wSize = getStreamSize(aStream, aOffset, aSize);
		// Rejected when the header does not fit, when the declared length runs past aSize, or when
		// the type byte is not in TYPS.
		if (wSize < 0 || wSize > aSize || indexOfTyp(aStream[aOffset] & 0xFF) < 0)
			throw new CCommException(51, "can't load resu: size " + wSize + " of " + aSize + " available bytes");
		pTyp = aStream[aOffset] & 0xFF;
		int wStart = aOffset + getHeaderLength(pTyp);
		// Used only for shorts and dates, the two fixed-width types.
		int wFixed = (pTyp == TYP_SHORT) ? 2 : 3;
		int wEnd = aOffset + wSize;
		// Shorts and dates keep their fixed width: extra declared bytes count as padding, and a
		// shorter length is zero-filled by the copyOf below. Other non-lob data loses its trailing
		// zero bytes, e.g. a string declared as 41 42 00 00 keeps two bytes and records two null
		// bytes. Lobs keep every byte.
		if (pTyp == TYP_SHORT || pTyp == TYP_DATE)
			wEnd = Math.min(wEnd, wStart + wFixed);
		else if (!isLob(pTyp))
			while (wEnd > wStart && aStream[wEnd - 1] == 0)
				wEnd--;
		pData = Arrays.copyOfRange(aStream, wStart, wEnd);
		if (pTyp == TYP_SHORT || pTyp == TYP_DATE)
			pData = Arrays.copyOf(pData, wFixed);
		// Zero for lobs, and for shorts or dates declared at or below their width; a date declared
		// with 5 bytes gives 2.
		pNbNullBytes = aOffset + wSize - wEnd;
		// The trace buffer is borrowed from the tracer and must be pushed back after use.
		if (aTraceOn && aTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName("load");
			addDescrInTB(wTB);
			aTracer.trace(this, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * From "typ^value", e.g. "47^3.14" or "51^20040331".
	 */
	public CStructResu(ITracer aTracer, String aTypValue) {
		// The text must contain '^'. The type before it is trimmed and parsed, and the value after
		// it goes unchanged to setValue, so "47^3.14" gives a decimal.
		int wSep = aTypValue.indexOf('^');
		setValue(Integer.parseInt(aTypValue.substring(0, wSep).trim()), aTypValue.substring(wSep + 1));
	}

	/**
	 * From a Java value: a Number, a String, a Date, a byte[] or a CBlob.
	 */
	public CStructResu(ITracer aTracer, Object aValue) {
		// aValue must not be null. Its class picks the type and convertIn gives its text, which
		// setValue then encodes. For example, Integer 5 gives TYP_DCB with text "5", and a byte[]
		// gives a blob whose Base64 text is decoded back to the same bytes.
		setValue(javaClassToX3Typ(aValue.getClass()), convertIn(aValue));
	}

	CStructResu(ITracer aTracer, boolean aTraceOn, Object aValue) {
		this(aTracer, aValue);
	}

	public CStructResu(ITracer aTracer, int aTyp, int aValue) {
		setValue(aTyp, aValue);
	}

	public CStructResu(ITracer aTracer, int aTyp, String aValue) {
		setValue(aTyp, aValue);
	}

	public static CStructResu getResuNull(ITracer aTracer) {
		// A new TYP_NULL instance on each call; the value 0 is ignored for that type.
		return new CStructResu(aTracer, TYP_NULL, 0);
	}

	// ============================================================ Types

	private static int indexOfTyp(int aTyp) {
		for (int wI = 0; wI < TYPS.length; wI++) {
			if (TYPS[wI] == aTyp)
				return wI;
		}
		return -1;
	}

	private static boolean isLob(int aTyp) {
		return aTyp == TYP_CLOB || aTyp == TYP_BLOB;
	}

	private static int getHeaderLength(int aTyp) {
		// A type byte and a one-byte length, or for clobs and blobs a type byte and a four-byte
		// length.
		return isLob(aTyp) ? 5 : 2;
	}

	/**
	 * The type of a Java class; an array gives the type of its elements, byte[] being a blob.
	 */
	public static int javaClassToX3Typ(Class<?> aClass) {
		// Arrays other than byte[] give their component class, so String[] gives TYP_STR and
		// byte[][] gives a blob. Primitive components other than byte are not Number subclasses
		// and reach the exception.
		Class<?> wClass = (aClass.isArray() && aClass != byte[].class) ? aClass.getComponentType() : aClass;
		if (Number.class.isAssignableFrom(wClass))
			return TYP_DCB;
		if (wClass == String.class)
			return TYP_STR;
		if (Date.class.isAssignableFrom(wClass))
			return TYP_DATE;
		if (wClass == byte[].class || wClass == CBlob.class)
			return TYP_BLOB;
		throw new IllegalArgumentException("not a typ of resu: " + aClass.getName());
	}

	public static boolean isAcceptedObject(Object aValue) {
		return aValue instanceof Number || aValue instanceof String || aValue instanceof Date
				|| aValue instanceof byte[] || aValue instanceof CBlob;
	}

	/**
	 * The size of a parameter holding aValue (or the elements of the array aValue): the longest text
	 * for a string, the size class of the longest text for a clob or a blob, else 0.
	 */
	public static int objectInstToX3Size(Object aValue, int aTyp) {
		int wLen = 0;
		// A byte[] is not an Object[], so it is measured as one value through its Base64 text.
		// Lengths count characters of the convertIn text.
		Object[] wValues = (aValue instanceof Object[]) ? (Object[]) aValue : new Object[] { aValue };
		for (Object wValue : wValues) {
			wLen = Math.max(wLen, convertIn(wValue).length());
		}
		if (aTyp == TYP_STR)
			return wLen;
		// Example: a clob whose longest text is 3000 characters gives size class 2, because 2048 <
		// 3000 <= 4096.
		return isLob(aTyp) ? lengthToResuSize(wLen) : 0;
	}

	/**
	 * Size classes of clobs and blobs: class n holds up to 1024 << n bytes.
	 */
	public static int resuSizeToLength(int aSize) {
		return 1024 << aSize;
	}

	public static int lengthToResuSize(int aLength) {
		int wSize = 0;
		// Finds the smallest class whose capacity reaches aLength, capped at 20; a length of 1024
		// or less gives 0.
		while (wSize < 20 && resuSizeToLength(wSize) < aLength)
			wSize++;
		return wSize;
	}

	/**
	 * The type and its label, e.g. "47|DCB".
	 */
	public static String x3typeToString(int aTyp) {
		int wIdx = indexOfTyp(aTyp);
		return aTyp + "|" + ((wIdx < 0) ? "?" : TYP_LIBS[wIdx]);
	}

	// ============================================================ Conversions

	/**
	 * The text of a Java value: a plain decimal for a number, "yyyyMMdd" for a date, Base64 for
	 * binary content.
	 */
	public static String convertIn(Object aValue) {
		// The date is taken in the system default zone, so the same instant can give a different
		// day on another host.
		if (aValue instanceof Date)
			return Instant.ofEpochMilli(((Date) aValue).getTime()).atZone(ZoneId.systemDefault()).toLocalDate()
					.format(DATE_FORMAT);
		if (aValue instanceof CBlob)
			return Base64.getEncoder().encodeToString(((CBlob) aValue).getValue());
		if (aValue instanceof byte[])
			return Base64.getEncoder().encodeToString((byte[]) aValue);
		// Going through toString and BigDecimal gives plain digits with no exponent, e.g. Double
		// 1.0E10 gives "10000000000".
		if (aValue instanceof Number)
			return new BigDecimal(aValue.toString()).toPlainString();
		return String.valueOf(aValue);
	}

	/**
	 * The value of class aClass (a number class, primitive or not, String, Date or byte[]) from a
	 * text or binary content. A null value gives 0, "", no date or no bytes.
	 */
	public static Object convertOut(Class<?> aClass, Object aValue) {
		// Raw bytes pass through untouched only when byte[] is asked for; every other case works
		// on the trimmed text.
		if (aValue instanceof byte[] && aClass == byte[].class)
			return aValue;
		String wText = (aValue == null) ? "" : aValue.toString().trim();
		if (aClass == byte[].class)
			return Base64.getDecoder().decode(wText);
		if (aClass == String.class)
			return wText;
		if (Date.class.isAssignableFrom(aClass))
			return wText.isEmpty() ? null
					: Date.from(LocalDate.parse(wText, DATE_FORMAT).atStartOfDay(ZoneId.systemDefault()).toInstant());
		// Empty text gives zero. The narrowing conversions below drop the fraction and keep the
		// low-order bits, e.g. "3.9" gives int 3.
		BigDecimal wNum = wText.isEmpty() ? BigDecimal.ZERO : new BigDecimal(wText);
		if (aClass == Integer.class || aClass == int.class)
			return wNum.intValue();
		if (aClass == Long.class || aClass == long.class)
			return wNum.longValue();
		if (aClass == Short.class || aClass == short.class)
			return wNum.shortValue();
		if (aClass == Double.class || aClass == double.class)
			return wNum.doubleValue();
		if (aClass == Float.class || aClass == float.class)
			return wNum.floatValue();
		if (aClass == BigDecimal.class)
			return wNum;
		throw new IllegalArgumentException("can't convert a resu to " + aClass.getName());
	}

	private static byte[] decimalToBytes(BigDecimal aValue) {
		// Zero is the single byte 0x80; getDecimal reads any data shorter than two bytes as zero.
		if (aValue.signum() == 0)
			return new byte[] { (byte) 0x80 };
		BigDecimal wAbs = aValue.abs().stripTrailingZeros();
		// precision - scale - 1 is the decimal exponent of the leading digit, and the floor
		// division by 2 turns it into a base-100 exponent. Example: 1234.5 has precision 5 and
		// scale 1, so 3 becomes 1, and the digits are 12, 34, 50 under exponent byte 0xC2.
		int wExp = Math.floorDiv(wAbs.precision() - wAbs.scale() - 1, 2);
		// This range keeps positive exponent bytes within 0x80..0xFF and negative ones within
		// 0x00..0x7F, which is how getDecimal reads the sign from the first byte.
		if (wExp < -65 || wExp > 62)
			throw new IllegalArgumentException("decimal out of range: " + aValue);
		BigDecimal wRest = wAbs.movePointLeft(2 * wExp);
		// Base-100 digits never outnumber the decimal digits, so this is enough room; the copy at
		// the end trims it.
		byte[] wDigits = new byte[1 + wAbs.precision()];
		int wNb = 0;
		// Each pass takes the integer part as a digit and shifts the remainder two places.
		// Example: 3.14 gives 3, then 14, then stops. Negative values store 99 - d.
		while (wRest.signum() != 0) {
			int wDigit = wRest.intValue();
			wDigits[++wNb] = (byte) ((aValue.signum() > 0) ? wDigit : 99 - wDigit);
			wRest = wRest.subtract(BigDecimal.valueOf(wDigit)).movePointRight(2);
		}
		// The last negative digit is 100 - d, so -3.14 stores 96 then 86 under exponent byte 0x3E.
		if (aValue.signum() < 0)
			wDigits[wNb]++;
		wDigits[0] = (byte) ((aValue.signum() > 0) ? 0xC1 + wExp : 0x3E - wExp);
		return Arrays.copyOf(wDigits, 1 + wNb);
	}

	private BigDecimal getDecimal() {
		if (pData.length < 2)
			return BigDecimal.ZERO;
		boolean wNeg = (pData[0] & 0xFF) < 0x80;
		// Example: C1 03 0E gives exponent 0 and digits "0314" with scale 2 * (2 - 1 - 0) = 2,
		// which is 3.14.
		int wExp = (wNeg ? 0xFF - (pData[0] & 0xFF) : pData[0] & 0xFF) - 0xC1;
		int wLast = pData.length - 1;
		StringBuilder wSB = new StringBuilder(2 * wLast);
		for (int wI = 1; wI <= wLast; wI++) {
			// Undoes the negative complement: 99 - b for every digit but the last, and 100 - b for
			// the last.
			int wDigit = wNeg ? ((wI == wLast) ? 100 : 99) - (pData[wI] & 0xFF) : pData[wI] & 0xFF;
			wSB.append((char) ('0' + wDigit / 10)).append((char) ('0' + wDigit % 10));
		}
		BigDecimal wValue = new BigDecimal(new BigInteger(wSB.toString()), 2 * (wLast - 1 - wExp));
		return wNeg ? wValue.negate() : wValue;
	}

	// ============================================================ Values

	/**
	 * Sets type and value from a text; TYP_DEC, TYP_TXT and TYP_DAT are held as TYP_DCB, TYP_STR and TYP_DATE. A null or empty text gives 0
	 * for a number and no date for a date or one before 1600.
	 */
	public void setValue(int aTyp, String aValue) {
		int wTyp = (aTyp == TYP_DEC) ? TYP_DCB : (aTyp == TYP_TXT) ? TYP_STR : (aTyp == TYP_DAT) ? TYP_DATE : aTyp;
		String wValue = (aValue == null) ? "" : aValue;
		// Numbers, dates and blobs use the trimmed text; strings and clobs keep their spaces.
		String wText = wValue.trim();
		byte[] wData;
		switch (wTyp) {
		case TYP_NULL:
			wData = new byte[0];
			break;
		case TYP_SHORT:
			int wShort = wText.isEmpty() ? 0 : Integer.parseInt(wText);
			// Big-endian low 16 bits, e.g. 300 gives 01 2C.
			wData = new byte[] { (byte) (wShort >> 8), (byte) wShort };
			break;
		case TYP_DCB:
			wData = decimalToBytes(wText.isEmpty() ? BigDecimal.ZERO : new BigDecimal(wText));
			break;
		case TYP_DATE:
			// Days since DAY_ZERO, floored at 0, so dates before 1600 become 0 and read back as no
			// date. For example, "16000102" gives 00 00 02.
			long wDays = wText.isEmpty() ? 0 : Math.max(0, LocalDate.parse(wText, DATE_FORMAT).toEpochDay() - DAY_ZERO);
			wData = new byte[] { (byte) (wDays >> 16), (byte) (wDays >> 8), (byte) wDays };
			break;
		case TYP_STR:
		case TYP_CLOB:
			wData = wValue.getBytes(StandardCharsets.UTF_8);
			// A string's byte length must fit its one-byte length header.
			if (wTyp == TYP_STR && wData.length > 255)
				throw new IllegalArgumentException("string resu longer than 255 bytes");
			break;
		case TYP_BLOB:
			wData = Base64.getDecoder().decode(wText);
			break;
		default:
			throw new IllegalArgumentException("not a typ of resu: " + aTyp);
		}
		// Any parse error or unknown type has thrown before this point, so a failed call leaves
		// the resu unchanged.
		pTyp = wTyp;
		pData = wData;
		pNbNullBytes = 0;
	}

	public void setValue(int aTyp, int aValue) {
		setValue(aTyp, String.valueOf(aValue));
	}

	public void setValue(String aValue) {
		// Keeps the current type; a TYP_NULL resu stays empty whatever the text.
		setValue(pTyp, aValue);
	}

	/**
	 * The text of the value: "" for no value, a plain decimal, "yyyyMMdd" for a date, Base64 for a
	 * blob.
	 */
	public String getValue() {
		switch (pTyp) {
		case TYP_SHORT:
			return String.valueOf(CBytesFacilities.bytesToShort(pData, 0));
		case TYP_DCB:
			// Trailing zeros are dropped, e.g. 1234.50 gives "1234.5".
			return getDecimal().stripTrailingZeros().toPlainString();
		case TYP_DATE:
			long wDays = ((pData[0] & 0xFF) << 16) | ((pData[1] & 0xFF) << 8) | (pData[2] & 0xFF);
			return (wDays == 0) ? "" : LocalDate.ofEpochDay(DAY_ZERO + wDays).format(DATE_FORMAT);
		case TYP_STR:
		case TYP_CLOB:
			return new String(pData, StandardCharsets.UTF_8);
		case TYP_BLOB:
			return Base64.getEncoder().encodeToString(pData);
		default:
			return "";
		}
	}

	public byte[] getBytesValue() {
		// A blob returns the held array itself, so changing it changes this resu.
		return (pTyp == TYP_BLOB) ? pData : getValue().getBytes(StandardCharsets.UTF_8);
	}

	public String getCDataValue() {
		return getValue();
	}

	/**
	 * This resu itself when it is a clob, its text being getValue(); else null.
	 */
	public CStructResu getClobValue() {
		return isClob() ? this : null;
	}

	public int getIntValue() {
		// Goes through the text, so a decimal 3.9 gives 3 and an empty value gives 0.
		return (Integer) convertOut(Integer.class, getValue());
	}

	public Object getJavaValue(Class<?> aClass) {
		// A blob hands over its raw bytes, so a byte[] request needs no Base64 round trip.
		return convertOut(aClass, (pTyp == TYP_BLOB) ? pData : getValue());
	}

	public int getResuTyp() {
		return pTyp;
	}

	public boolean hasValue() {
		// False for a null type, an empty string or a zero date. A decimal zero gives "0" and so
		// counts as a value.
		return getValue().length() > 0;
	}

	public boolean isClob() {
		return pTyp == TYP_CLOB;
	}

	public boolean isNotNullResu() {
		return pTyp != TYP_NULL;
	}

	/**
	 * The zero bytes that padded the value in the stream it was loaded from.
	 */
	public int getNbNullBytes() {
		return pNbNullBytes;
	}

	// ============================================================ Stream

	/**
	 * The size of the resu at aOffset, header included; -1 when aAvailable can't hold its header.
	 */
	public static int getStreamSize(byte[] aStream, int aOffset, int aAvailable) {
		// Only the header is checked against aAvailable. The data length comes from the stream and
		// may exceed it, e.g. a string with length byte 10 gives 12.
		if (aAvailable < 2)
			return -1;
		if (!isLob(aStream[aOffset] & 0xFF))
			return 2 + (aStream[aOffset + 1] & 0xFF);
		return (aAvailable < 5) ? -1 : 5 + CBytesFacilities.bytesToInt(aStream, aOffset + 1);
	}

	public int getSerializedLength() {
		// Uses the exact data length, so padding seen at load is not written back.
		return getHeaderLength(pTyp) + pData.length;
	}

	/**
	 * The buffer must hold getSerializedLength bytes from aOffset; returns the offset after the
	 * data.
	 */
	public int serialize(byte[] aStream, int aOffset) {
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, pTyp);
		if (isLob(pTyp))
			aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset, pData.length);
		else
			aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, pData.length);
		return CBytesFacilities.appendBytesInBuffer(aStream, aOffset, pData);
	}

	// ============================================================ Describers

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "typ", x3typeToString(pTyp));
		CStringFacilities.addInStringDescr(aSB, "val", getValue());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("typ", x3typeToString(pTyp));
		aTB.appendDescr("val", getValue());
		return aTB;
	}

	@Override
	public int getLengthOfDescr() {
		// Initial capacity guess: a fixed part plus two characters per data byte.
		return 32 + 2 * pData.length;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	@Override
	public String toString() {
		return toStringDescr();
	}

	/**
	 * A resu element holding the text of the value, with its type in the typ attribute.
	 */
	public Element toDomElement(Document aDocument) {
		Element wElement = aDocument.createElement("resu");
		wElement.setAttribute("typ", String.valueOf(pTyp));
		wElement.setTextContent(getValue());
		return wElement;
	}

	@Override
	public boolean equals(Object aObject) {
		// Compares type and data only, so a loaded resu with padding equals one built from the
		// same value.
		return (aObject instanceof CStructResu) && ((CStructResu) aObject).pTyp == pTyp
				&& Arrays.equals(((CStructResu) aObject).pData, pData);
	}

	@Override
	public int hashCode() {
		return 31 * pTyp + Arrays.hashCode(pData);
	}
}
