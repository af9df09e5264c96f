/*
 * Abstract source of text resources; each subclass decides where rsrcReadTxt reads a relative path
 * from.
 */
package com.ixvodex.util.rsrc;

/**
 * Reads resources given by their relative path.
 */
public abstract class CXRsrcProvider {

	public abstract CXRsrcTxt rsrcReadTxt(CXRsrcUriPath aPath) throws Exception;
}
