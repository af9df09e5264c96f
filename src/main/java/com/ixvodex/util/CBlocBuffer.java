/*
 * Growable byte array holding data in its first pLength bytes; capacity always grows by whole
 * blocs, and delete only resets the length so the array is reused.
 */
package com.ixvodex.util;

import java.util.Arrays;

/**
 * A bloc of bytes in memory that grows by whole blocs.
 */
public class CBlocBuffer {

	private static final int DEFAULT_BLOC_SIZE = 64 * 1024;

	private int pBlocSize;

	private byte[] pBuffer;

	private int pLength = 0;

	/**
	 * @param aAllocSize first size of the bloc; under aBlocSize, aBlocSize
	 * @param aBlocSize size by which the bloc grows; if <= 0 a default size
	 */
	public CBlocBuffer(long aAllocSize, int aBlocSize) {
		pBlocSize = (aBlocSize > 0) ? aBlocSize : DEFAULT_BLOC_SIZE;
		// Example: aAllocSize 100 with aBlocSize 1024 gives a 1024-byte array, since the first
		// size is never below one bloc.
		pBuffer = new byte[Math.max(toInt(aAllocSize), pBlocSize)];
	}

	public static int toInt(long aValue) {
		// Throws ArithmeticException for a value outside the int range rather than wrapping
		// around.
		return Math.toIntExact(aValue);
	}

	public long addBytes(byte[] aBuffer, int aOffset, int aLen) {
		// The long cast keeps the requested size from overflowing int before allocate checks it.
		allocate(pLength + (long) aLen);
		System.arraycopy(aBuffer, aOffset, pBuffer, pLength, aLen);
		pLength += aLen;
		return aLen;
	}

	/** Grows the bloc by whole blocs to hold aSize bytes */
	public void allocate(long aSize) {
		if (aSize > pBuffer.length) {
			// Rounds up to the next bloc: with blocs of 1024, 1500 gives (1500/1024+1)*1024 =
			// 2048; an exact multiple such as 2048 still adds a bloc and gives 3072.
			pBuffer = Arrays.copyOf(pBuffer, toInt((aSize / pBlocSize + 1) * pBlocSize));
		}
	}

	public void delete() {
		// The array and its capacity are kept; only the data length goes back to zero.
		pLength = 0;
	}

	/** The bloc itself: its first getLength() bytes are the data */
	public byte[] getBuffer() {
		return pBuffer;
	}

	public long getLength() {
		return pLength;
	}

	public boolean isEmpty() {
		return pLength == 0;
	}

	/** Whether aLen more bytes fit without growing */
	public boolean isLargeEnougth(int aLen) {
		return pLength + aLen <= pBuffer.length;
	}
}
