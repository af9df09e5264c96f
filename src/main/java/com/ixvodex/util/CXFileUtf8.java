/*
 * Sets UTF-8 after construction, so reading and writing use it instead of the platform default; on
 * reading, a byte order mark still wins.
 */
package com.ixvodex.util;

/**
 * A text file in UTF-8.
 */
public class CXFileUtf8 extends CXFileText {

	private static final long serialVersionUID = 1L;

	public CXFileUtf8(CXFileDir aDir, String aName) {
		super(aDir, aName);
		setEncoding("UTF-8");
	}
}
