/*
 * File name extension with value equality, and a test for extensions holding several parts.
 */
package com.ixvodex.util;

/**
 * A file name extension, like "txt" or "tar.gz" (a multiple one).
 */
class CExtension {

	private final String pExt;

	CExtension(String aExt) {
		pExt = aExt;
	}

	String getExt() {
		return pExt;
	}

	/**
	 * @return true when the extension holds a dot after its first character, like "tar.gz"
	 */
	boolean isMultiple() {
		// The search starts at index 1, so ".gz" is not multiple, while "tar.gz" (dot at 3) and
		// ".tar.gz" (dot at 4) are.
		return pExt.indexOf('.', 1) > 0;
	}

	@Override
	public boolean equals(Object aObject) {
		// Case-sensitive: "TXT" and "txt" differ.
		return aObject instanceof CExtension && pExt.equals(((CExtension) aObject).pExt);
	}

	@Override
	public int hashCode() {
		return pExt.hashCode();
	}
}
