/*
 * Memory byte buffer backed by a single CBlocBuffer. Appends go straight to the bloc, while
 * deletes and inserts in the middle rebuild the whole content through replace.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.ITracer;

import java.util.Arrays;

/**
 * Byte buffer kept in memory, in one bloc.
 */
class CBytesBufferMemory extends CBytesBuffer {

	private CBlocBuffer pBloc;

	CBytesBufferMemory(ITracer aTracer, long aAllocSize, int aBlocSize) {
		super(aTracer);
		pBloc = new CBlocBuffer(aAllocSize, aBlocSize);
	}

	@Override
	public long addBytes(byte[] aBuffer, int aOffset, int aLen) {
		traceAddBytes(aBuffer, aOffset, aLen);
		return pBloc.addBytes(aBuffer, aOffset, aLen);
	}

	@Override
	public void allocate(long aBufferSize) {
		pBloc.allocate(aBufferSize);
	}

	@Override
	public void close() {
	}

	@Override
	public long delete() {
		traceDelete();
		pBloc.delete();
		// Always 0 here, as the bloc length was just reset.
		return getLength();
	}

	@Override
	public long delete(long aOffset, long aLen) throws Exception {
		traceDelete(aOffset, aLen);
		// Rejects a range running past the end before any data is touched; for example offset 8
		// with length 5 on 10 bytes fails.
		if (aOffset + aLen > getLength()) {
			throw new CException(1, String.format("Unable to delete [%d] bytes from the offset [%d] of [%d] bytes.", aLen, aOffset, getLength()));
		}
		return replace(CBlocBuffer.toInt(aOffset), CBlocBuffer.toInt(aLen), null, 0, 0);
	}

	@Override
	public byte[] getBytes() {
		// A trimmed copy, so callers never see the bloc's spare capacity.
		return Arrays.copyOf(pBloc.getBuffer(), CBlocBuffer.toInt(getLength()));
	}

	@Override
	public long getLength() {
		return pBloc.getLength();
	}

	@Override
	public long insertBytes(long aPos, byte[] aBuffer, int aOffset, int aSize) {
		return replace(CBlocBuffer.toInt(aPos), 0, aBuffer, aOffset, aSize);
	}

	@Override
	public boolean isUTF8() {
		byte[] wData = pBloc.getBuffer();
		// Tests for the UTF-8 byte order mark EF BB BF, which needs at least three bytes of data.
		return getLength() > 2 && wData[0] == (byte) 0xEF && wData[1] == (byte) 0xBB && wData[2] == (byte) 0xBF;
	}

	/** Puts aSize bytes of aBuffer in place of the aLen bytes at aPos */
	private long replace(int aPos, int aLen, byte[] aBuffer, int aOffset, int aSize) {
		// Takes a copy, empties the bloc, then appends the prefix, the new bytes and the suffix.
		// Example: "ABCDE" with aPos 1, aLen 2 and "xy" gives "A", then "xy", then "DE" from index
		// 3, that is "AxyDE"; a null aBuffer turns this into a plain delete.
		byte[] wData = getBytes();
		pBloc.delete();
		pBloc.addBytes(wData, 0, aPos);
		if (aBuffer != null) {
			pBloc.addBytes(aBuffer, aOffset, aSize);
		}
		pBloc.addBytes(wData, aPos + aLen, wData.length - aPos - aLen);
		return getLength();
	}
}
