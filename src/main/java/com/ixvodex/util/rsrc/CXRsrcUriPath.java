/*
 * Pairs a folder with a file name; its text form is the path that providers resolve.
 */
package com.ixvodex.util.rsrc;

/**
 * A resource: a file name in a relative folder.
 */
public class CXRsrcUriPath {

	private final CXRsrcUriDir pDir;
	private final String pFileName;

	public CXRsrcUriPath(CXRsrcUriDir aDir, String aFileName) {
		pDir = aDir;
		pFileName = aFileName;
	}

	@Override
	public String toString() {
		// Dir "a/b" and name "f.txt" give "a/b/f.txt".
		return pDir + "/" + pFileName;
	}
}
