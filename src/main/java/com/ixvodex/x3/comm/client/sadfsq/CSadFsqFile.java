/*
 * Holds a file server file either as one opaque full path or as four parts, and turns it into the
 * request text and a short display name. setParts turns null parts into empty strings, so
 * getCanonical can always join four fields. A non-null pFullPath selects the full path mode in
 * every method.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.util.CStringFacilities;

/**
 * A file of the file server: a full path, or a folder, a path, a name and an extension, sent to the
 * server in the canonical form "path,name,ext,folder" (an absent part is empty).
 */
public class CSadFsqFile {

	private String pFolder;
	private String pPath;
	private String pName;
	private String pExt;
	/**
	 * Non-null only in the full path mode; the four parts then stay null and are never read.
	 */
	private String pFullPath = null;

	/**
	 * @param aPathOrCanonical
	 *          a full path, or a canonical form such as "temp,test,txt,SUPERV"
	 */
	public CSadFsqFile(String aPathOrCanonical) {
		// The limit -1 keeps trailing empty fields, so "temp,test,txt," still gives four parts
		// with an empty folder. Any other count, including a path with no comma, keeps the whole
		// text as a full path.
		String[] wParts = aPathOrCanonical.split(",", -1);
		if (wParts.length == 4) {
			setParts(wParts[3], wParts[0], wParts[1], wParts[2]);
		} else {
			pFullPath = aPathOrCanonical;
		}
	}

	/**
	 * @param aFolder
	 *          the folder, null when none
	 */
	public CSadFsqFile(String aFolder, String aPath, String aName, String aExt) {
		setParts(aFolder, aPath, aName, aExt);
	}

	private void setParts(String aFolder, String aPath, String aName, String aExt) {
		pFolder = aFolder != null ? aFolder : "";
		pPath = aPath != null ? aPath : "";
		pName = aName != null ? aName : "";
		pExt = aExt != null ? aExt : "";
	}

	/**
	 * @return the full path, or the canonical form of the parts
	 */
	public String getCanonical() {
		if (pFullPath != null) {
			return pFullPath;
		}
		return pPath + ',' + pName + ',' + pExt + ',' + pFolder;
	}

	/**
	 * @return the name and the extension, e.g. "test.txt", or the last part of the full path
	 */
	public String getFileNameExt() {
		if (pFullPath != null) {
			// With no '/', lastIndexOf gives -1 and the whole path is returned.
			return pFullPath.substring(pFullPath.lastIndexOf('/') + 1);
		}
		// An empty extension adds no dot: name "test" with extension "" yields "test".
		return pExt.isEmpty() ? pName : pName + '.' + pExt;
	}

	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(128);
		if (pFullPath != null) {
			CStringFacilities.addInStringDescr(wSB, "FullPath", pFullPath);
		} else {
			CStringFacilities.addInStringDescr(wSB, "Folder", pFolder);
			CStringFacilities.addInStringDescr(wSB, "Path", pPath);
			CStringFacilities.addInStringDescr(wSB, "Name", pName);
			CStringFacilities.addInStringDescr(wSB, "Ext", pExt);
		}
		return CStringFacilities.addInStringDescr(wSB, "Canonical", getCanonical()).toString();
	}
}
