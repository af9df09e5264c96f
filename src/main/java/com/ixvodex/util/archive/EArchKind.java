/*
 * Known archive kinds, each tied to a lower-cased file suffix; lookups walk values() in
 * declaration order and return the first match, or null.
 */
package com.ixvodex.util.archive;

public enum EArchKind
	{
	JAR(".jar"),
	TAR(".tar"),
	TGZ(".tar.gz"),
	ZIP(".zip");

	public static EArchKind extensionToKind(String aExt)
		{
		if (aExt == null) return null;
		if (aExt.length() <= 0) return null;

		for (EArchKind wArchKind : EArchKind.values()) if (wArchKind.matchExt(aExt)) return wArchKind;

		return null;
		}

	public static EArchKind getArchiveKind(String aPath)
		{
		if ((aPath == null) || (aPath.length() <= 0)) return null;

		for (EArchKind wArchKind : EArchKind.values()) if (wArchKind.match(aPath)) return wArchKind;

		return null;
		}

	public static boolean isArchive(String aPath)
		{
		return getArchiveKind(aPath) != null;
		}

	private String pExt;

	EArchKind(String aExt)
		{
		pExt = aExt.toLowerCase();
		}

	public String getExt() { return pExt; }

	public boolean match(String aPath)
		{
		if ((aPath == null) || (aPath.length() == 0)) return false;
		// Case-insensitive suffix test: "A.TAR.GZ" matches TGZ but not TAR, since it does not end
		// in ".tar".
		return aPath.toLowerCase().endsWith(getExt());
		}

	private boolean matchExt(String aExt)
		{
		if ((aExt == null) || (aExt.length() == 0)) return false;
		aExt = aExt.toLowerCase();

		// A leading dot is added, so "zip" and ".ZIP" both equal ".zip", while "gz" matches no
		// kind.
		if (aExt.charAt(0) != '.') aExt = '.'+aExt;

		return pExt.equals(aExt);
		}
	}
