/*
 * A plain java.io.File subclass whose constructors pass straight through, so the file and folder
 * classes share its path handling and can be used wherever a File is expected.
 */
package com.ixvodex.util;

import java.io.File;

/**
 * Base of the files and folders of this package (and of the archive nodes): a java.io.File.
 */
public class CXFileBase extends File {

	private static final long serialVersionUID = 1L;

	public CXFileBase(String aPath) {
		super(aPath);
	}

	public CXFileBase(String aParentPath, String aName) {
		super(aParentPath, aName);
	}

	public CXFileBase(File aParent, String aName) {
		super(aParent, aName);
	}
}
