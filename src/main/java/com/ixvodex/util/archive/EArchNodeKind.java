/*
 * Kind of an archive node, where only DIR counts as a directory.
 */
package com.ixvodex.util.archive;

public enum EArchNodeKind
	{
	FILE, ARCH, DIR;

	public Boolean isDir()
		{
		if (this == DIR) return true;

		return false;
		}
	}
