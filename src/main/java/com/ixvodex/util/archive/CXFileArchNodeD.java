/*
 * Builds a folder entry of an archive with the kind EArchNodeKind.DIR, from which CXFileArchNode
 * answers isDirectory.
 */
package com.ixvodex.util.archive;

/**
 * A folder entry of an archive.
 */
public class CXFileArchNodeD
extends CXFileArchNode
	{
	private static final long serialVersionUID = 1L;

	public CXFileArchNodeD(CXFileArch aParent, String aCompositePath, String aEntryPath)
		{
		super(aParent, aCompositePath, aEntryPath, EArchNodeKind.DIR);
		}
	}
