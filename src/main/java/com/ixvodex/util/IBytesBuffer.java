/*
 * Contract for a byte buffer that grows by appending and can insert, delete ranges and give its
 * content back as bytes or decoded text; implementations may hold it in memory or in a file, and
 * close releases what they hold.
 */
package com.ixvodex.util;

/**
 * A growing buffer of bytes, in memory or in a file.
 */
public interface IBytesBuffer extends IDescriber {

	long addByte(int aByte) throws Exception;

	long addBytes(byte[] aBuffer) throws Exception;

	long addBytes(byte[] aBuffer, int aOffset, int aLen) throws Exception;

	void allocate(long aBufferSize) throws Exception;

	void close() throws Exception;

	long delete() throws Exception;

	long delete(long aOffset, long aLen) throws Exception;

	byte[] getBytes() throws Exception;

	long getLength();

	String getString(String aEncoding) throws Exception;

	long insertBytes(long aPos, byte[] aBuffer, int aOffset, int aSize) throws Exception;

	boolean isUTF8();
}
