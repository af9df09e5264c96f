/*
 * Holds the name, size and folder flag of one remote entry, and each setter parses one server
 * type's listing line into them. A setter leaves untouched the fields it does not assign, so
 * results rely on a new instance per line, which starts with name "", size 0 and not a folder.
 */
package com.ixvodex.trace.ftp;

/**
* One entry of a remote listing, parsed from a LIST line of a UNIX, VM, MVS or OS/400 server.
*/
public class FileInfo {

	private String pName = "";

	private long pSize = 0;

	private boolean pDirectory = false;

	/**
	 * UNIX form: "drwxr-xr-x 2 owner group 4096 Mar 13 10:00 name", a link name ends before " -> ".
	 */
	public void setRemoteDescriptionUNIX(String aLine) {
		// At most 9 tokens are taken, so the ninth keeps any spaces in the name. A shorter line
		// such as "total 12" becomes the name, with size 0.
		String[] wTokens = aLine.trim().split("\\s+", 9);
		if (wTokens.length < 9) {
			pName = aLine.trim();
			return;
		}
		pDirectory = wTokens[0].startsWith("d");
		pSize = toLong(wTokens[4]);
		// Example: "lrwxrwxrwx 1 u g 7 Mar 13 10:00 cur -> v2" gives the name cur and the size 7.
		int wArrow = wTokens[0].startsWith("l") ? wTokens[8].indexOf(" -> ") : -1;
		pName = (wArrow < 0) ? wTokens[8] : wTokens[8].substring(0, wArrow);
	}

	/**
	 * VM form: "fname ftype format lrecl records blocks date time label", a folder has the type DIR.
	 */
	public void setRemoteDescriptionVM(String aLine) {
		String[] wTokens = aLine.trim().split("\\s+");
		pDirectory = wTokens.length > 1 && wTokens[1].equals("DIR");
		pName = (wTokens.length < 2 || pDirectory) ? wTokens[0] : wTokens[0] + "." + wTokens[1];
		if (wTokens.length >= 8) {
			// The size is the fourth token times the fifth: 80 and 12 give 960. A line with fewer
			// than 8 tokens keeps size 0.
			pSize = toLong(wTokens[3]) * toLong(wTokens[4]);
		}
	}

	/**
	 * MVS form: "volume unit referred ext used recfm lrecl blksz dsorg dsname", a partitioned (PO) data set
	 * is a folder; a migrated data set gives its name alone.
	 */
	public void setRemoteDescriptionMVS(String aLine) {
		String[] wTokens = aLine.trim().split("\\s+");
		// The name is the last token, which the migrated form also ends with. The size is never
		// set by this form.
		pName = wTokens[wTokens.length - 1];
		if (wTokens.length >= 10) {
			pDirectory = wTokens[8].equals("PO");
		}
	}

	/**
	 * OS/400 form: "owner size date time type name", a member line has "owner type name"; a folder name ends with '/'.
	 */
	public void setRemoteDescriptionOS400(String aLine) {
		String[] wTokens = aLine.trim().split("\\s+");
		pName = wTokens[wTokens.length - 1];
		pDirectory = pName.endsWith("/");
		// Example: a last token "LIB/" gives a folder named LIB.
		if (pDirectory) pName = pName.substring(0, pName.length() - 1);
		if (wTokens.length >= 6) {
			pSize = toLong(wTokens[1]);
		}
	}

	private static long toLong(String aValue) {
		try {
			return Long.parseLong(aValue);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getName() {
		return pName;
	}

	public long getSize() {
		return pSize;
	}

	public boolean isDirectory() {
		return pDirectory;
	}
}
