/*
 * Builds an entry that is itself a tar archive with the kind EArchNodeKind.ARCH; CXFileArchNodeTgz
 * extends it.
 */
package com.ixvodex.util.archive;

/**
 * An entry of an archive that is itself a TAR archive.
 */
public class CXFileArchNodeTar
extends CXFileArchNode
	{
	private static final long serialVersionUID = 1L;

	public CXFileArchNodeTar(CXFileArch aParent, String aCompositePath, String aEntryPath)
		{
		super(aParent, aCompositePath, aEntryPath, EArchNodeKind.ARCH);
		}
	}
