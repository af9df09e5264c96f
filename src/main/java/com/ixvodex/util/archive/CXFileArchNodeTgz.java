/*
 * Builds an entry that is itself a tgz archive, reusing CXFileArchNodeTar and so the kind
 * EArchNodeKind.ARCH.
 */
package com.ixvodex.util.archive;

/**
 * An entry of an archive that is itself a TGZ archive.
 */
public class CXFileArchNodeTgz
extends CXFileArchNodeTar
	{
	private static final long serialVersionUID = 1L;

	public CXFileArchNodeTgz(CXFileArch aParent, String aCompositePath, String aEntryPath)
		{
		super(aParent, aCompositePath, aEntryPath);
		}
	}
