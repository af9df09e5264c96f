/*
 * Builds a file entry of an archive with the kind EArchNodeKind.FILE, from which CXFileArchNode
 * answers isFile.
 */
package com.ixvodex.util.archive;

/**
 * A file entry of an archive.
 */
public class CXFileArchNodeF
extends CXFileArchNode
	{
	private static final long serialVersionUID = 1L;

	public CXFileArchNodeF(CXFileArch aParent, String aCompositePath, String aEntryPath)
		{
		super(aParent, aCompositePath, aEntryPath, EArchNodeKind.FILE);
		}
	}
