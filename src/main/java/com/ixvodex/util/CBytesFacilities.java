/*
 * Static byte helpers: big-endian numbers read and written at an offset, an array that doubles
 * until data fits, ".xHH" hexa dumps and their reverse, and byte order mark detection. The append
 * methods return the offset just past what they wrote, so calls can be chained by feeding each
 * result into the next.
 */
package com.ixvodex.util;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Byte helpers: big-endian numbers in buffers, ".xHH" hexa dumps, BOM detection.
 */
public class CBytesFacilities {

	public static final int LEN_OF_SHORT = 2;

	private static final byte[][] BOMS = { { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, { (byte) 0xFE, (byte) 0xFF }, { (byte) 0xFF, (byte) 0xFE } };

	private static final String[] BOM_ENCODINGS = { "UTF-8", "UTF-16BE", "UTF-16LE" };

	/**
	 * @return the offset after the appended short
	 */
	public static int appendShortInBuffer(byte[] aBuffer, int aOffset, int aValue) {
		// A wrapped ByteBuffer is big-endian, so 0x1234 becomes 12 then 34; only the low 16 bits
		// of aValue are kept.
		ByteBuffer.wrap(aBuffer).putShort(aOffset, (short) aValue);
		return aOffset + LEN_OF_SHORT;
	}

	public static int appendIntInBuffer(byte[] aBuffer, int aOffset, int aValue) {
		ByteBuffer.wrap(aBuffer).putInt(aOffset, aValue);
		return aOffset + 4;
	}

	public static int appendByteInBuffer(byte[] aBuffer, int aOffset, int aValue) {
		aBuffer[aOffset] = (byte) aValue;
		return aOffset + 1;
	}

	public static int appendBytesInBuffer(byte[] aBuffer, int aOffset, byte[] aBytes) {
		System.arraycopy(aBytes, 0, aBuffer, aOffset, aBytes.length);
		return aOffset + aBytes.length;
	}

	/**
	 * Copies aLen bytes of aSrc at aDestOffset in aDest, which is first doubled as long as it is
	 * too short.
	 * @return aDest or the larger copy of it
	 */
	public static byte[] appendInExpendableBuffer(byte[] aDest, int aDestOffset, byte[] aSrc, int aSrcOffset, int aLen) {
		// Example: a 4-byte aDest, aDestOffset 3 and aLen 6 need 9 bytes, so the size goes 4, 8,
		// 16; the max with 1 lets an empty array grow instead of doubling 0 forever.
		int wSize = Math.max(aDest.length, 1);
		while (wSize < aDestOffset + aLen) {
			wSize *= 2;
		}
		// When the array is already large enough it is written in place and returned, so callers
		// must always use the returned array.
		byte[] wDest = wSize > aDest.length ? Arrays.copyOf(aDest, wSize) : aDest;
		System.arraycopy(aSrc, aSrcOffset, wDest, aDestOffset, aLen);
		return wDest;
	}

	/**
	 * @return the signed short at aOffset
	 */
	public static int bytesToShort(byte[] aBuffer, int aOffset) {
		// The short is sign-extended: bytes FF FE give -2.
		return ByteBuffer.wrap(aBuffer).getShort(aOffset);
	}

	public static int bytesToInt(byte[] aBuffer, int aOffset) {
		return ByteBuffer.wrap(aBuffer).getInt(aOffset);
	}

	public static int bytesToInt(byte[] aBuffer) {
		return bytesToInt(aBuffer, 0);
	}

	public static long bytesToLong(byte[] aBuffer) {
		return ByteBuffer.wrap(aBuffer).getLong(0);
	}

	public static byte[] intToBytes(int aValue) {
		return ByteBuffer.allocate(4).putInt(aValue).array();
	}

	public static byte[] longToBytes(long aValue) {
		return ByteBuffer.allocate(8).putLong(aValue).array();
	}

	/**
	 * @return ".xHH"
	 */
	public static String byte2Hexa(byte aByte) {
		// Masking with 0xFF prints byte -1 as ".xFF" rather than a sign-extended value.
		return String.format(".x%02X", aByte & 0xFF);
	}

	/**
	 * @return ".xHH" for each byte, like ".x2F.x07"
	 */
	public static String byteBufferBin2Hexa(byte[] aBuffer) {
		StringBuilder wSB = new StringBuilder(aBuffer.length * 4);
		for (byte wByte : aBuffer) {
			wSB.append(byte2Hexa(wByte));
		}
		return wSB.toString();
	}

	/**
	 * @param aHexa a ".xHH.xHH..." dump
	 */
	public static byte[] hexaBufferToBytes(String aHexa) {
		// Each byte takes four characters, and characters 2 and 3 of each group are read as hexa,
		// skipping the ".x" without checking it; a trailing partial group is ignored.
		byte[] wBuffer = new byte[aHexa.length() / 4];
		for (int wI = 0; wI < wBuffer.length; wI++) {
			wBuffer[wI] = (byte) Integer.parseInt(aHexa.substring(wI * 4 + 2, wI * 4 + 4), 16);
		}
		return wBuffer;
	}

	private static int indexOfBom(byte[] aBuffer) {
		for (int wI = 0; wI < BOMS.length; wI++) {
			// Marks are tested in table order and BOM_ENCODINGS follows the same order, so the
			// returned index picks the encoding.
			if (aBuffer.length >= BOMS[wI].length && Arrays.equals(BOMS[wI], 0, BOMS[wI].length, aBuffer, 0, BOMS[wI].length)) {
				return wI;
			}
		}
		return -1;
	}

	/**
	 * @return the encoding given by the byte order mark, UTF-8 without one
	 */
	public static String getEncoding(byte[] aBuffer) {
		int wIdx = indexOfBom(aBuffer);
		return wIdx < 0 ? "UTF-8" : BOM_ENCODINGS[wIdx];
	}

	public static byte[] removeBom(byte[] aBuffer) {
		int wIdx = indexOfBom(aBuffer);
		// Without a mark the same array is returned, not a copy.
		return wIdx < 0 ? aBuffer : Arrays.copyOfRange(aBuffer, BOMS[wIdx].length, aBuffer.length);
	}
}
