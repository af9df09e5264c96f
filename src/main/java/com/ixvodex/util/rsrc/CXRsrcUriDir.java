/*
 * Immutable relative folder; concat builds a longer folder without changing either side.
 */
package com.ixvodex.util.rsrc;

/**
 * A relative folder of resources, its parts separated by '/'.
 */
public class CXRsrcUriDir {

	private final String pPath;

	public CXRsrcUriDir(String aPath) {
		pPath = aPath;
	}

	/**
	 * @return a new folder: this one, then aSubDir
	 */
	public CXRsrcUriDir concat(CXRsrcUriDir aSubDir) {
		// Joins the two paths with one '/': "a" and "b/c" give "a/b/c". No separator is removed,
		// so "a/" and "b" give "a//b".
		return new CXRsrcUriDir(pPath + '/' + aSubDir.pPath);
	}

	@Override
	public String toString() {
		return pPath;
	}
}
