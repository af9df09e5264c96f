/*
 * Marks a jar archive with the kind JAR and inherits all of its reading and extraction from
 * CXFileArchZip.
 */
package com.ixvodex.util.archive;

/**
 * A jar archive, read as a zip.
 */
public class CXFileArchJar
extends CXFileArchZip
	{
	private static final long serialVersionUID = 1L;

	public static final EArchKind ARCHKIND = EArchKind.JAR;

	public CXFileArchJar(String aFullPath)
		{
		super(aFullPath);
		}

	@Override
	public EArchKind getArchKind()
		{
		return ARCHKIND;
		}
	}
