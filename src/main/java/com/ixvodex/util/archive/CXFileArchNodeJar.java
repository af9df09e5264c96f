/*
 * Builds an entry that is itself a jar archive, reusing CXFileArchNodeZip and so the kind
 * EArchNodeKind.ARCH.
 */
package com.ixvodex.util.archive;

/**
 * An entry of an archive that is itself a JAR archive.
 */
public class CXFileArchNodeJar
extends CXFileArchNodeZip
	{
	private static final long serialVersionUID = 1L;

	public CXFileArchNodeJar(CXFileArch aParent, String aCompositePath, String aEntryPath)
		{
		super(aParent, aCompositePath, aEntryPath);
		}
	}
