/*
 * Builds an entry that is itself a zip archive with the kind EArchNodeKind.ARCH; CXFileArchNodeJar
 * extends it.
 */
package com.ixvodex.util.archive;

/**
 * An entry of an archive that is itself a ZIP archive.
 */
public class CXFileArchNodeZip
extends CXFileArchNode
	{
	private static final long serialVersionUID = 1L;

	public CXFileArchNodeZip(CXFileArch aParent, String aCompositePath, String aEntryPath)
		{
		super(aParent, aCompositePath, aEntryPath, EArchNodeKind.ARCH);
		}
	}
