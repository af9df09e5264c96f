/*
 * A folder that can create itself with its missing ancestors and collect the files whose names
 * match a set of extensions into a sortable list, recursing into sub folders on request.
 */
package com.ixvodex.util;

import java.io.File;

/**
 * A folder: creates its hierarchy and lists its text files.
 */
public class CXFileDir extends CXFileBase {

	private static final long serialVersionUID = 1L;

	public CXFileDir(CXFileDir aParent, String aName) {
		super(aParent, aName);
	}

	public CXFileDir(String aParentPath, String aName) {
		super(aParentPath, aName);
	}

	public CXFileDir(String aPath) {
		super(aPath);
	}

	public void createHierarchy() {
		mkdirs();
	}

	/**
	 * Lists the files of the folder (and of its sub folders if aSubDirs) whose name ends with one
	 * of the extensions of aExt (separated by ';') as CXFileText.
	 */
	public CXSortListFiles scanAllTextFiles(String aExt, boolean aSubDirs) throws Exception {
		return scanTextFiles(new CXSortListFiles(), this, new CExtensions(aExt, ";"), aSubDirs);
	}

	private static CXSortListFiles scanTextFiles(CXSortListFiles aList, File aDir, CExtensions aExts, boolean aSubDirs) {
		// listFiles returns null when the folder does not exist or cannot be read, which leaves
		// the list unchanged instead of failing.
		File[] wFiles = aDir.listFiles();
		if (wFiles != null) {
			for (File wFile : wFiles) {
				if (wFile.isDirectory()) {
					if (aSubDirs) {
						scanTextFiles(aList, wFile, aExts, aSubDirs);
					}
				} else if (aExts.match(wFile.getName())) {
					// Each match is rebuilt as a CXFileText from its folder path and name; the
					// list's add places it by its comparator, natural File (path) order until
					// sortByDateAsc is called.
					aList.add(new CXFileText(aDir.getPath(), wFile.getName()));
				}
			}
		}
		return aList;
	}
}
