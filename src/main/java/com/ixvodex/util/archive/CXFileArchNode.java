/*
 * Represents one entry of an archive as a File whose kind, fixed at construction, decides what
 * isDirectory and isFile answer.
 */
package com.ixvodex.util.archive;

import com.ixvodex.util.CXFileBase;

/**
 * An entry of an archive seen as a File: its path is the archive's composite path followed by
 * the entry path.
 */
public class CXFileArchNode
extends CXFileBase
	{
	private static final long serialVersionUID = 1L;

	/**
	 * Separator between the archive's composite path and the entry path; CXFileArchFilterSubLevel
	 * looks for it followed by File.separator.
	 */
	public static final String ARCHPATH_SEP = "!";

	private final EArchNodeKind pKind;

	/**
	 * The parent archive is accepted but not kept here.
	 */
	protected CXFileArchNode(CXFileArch aParent, String aCompositePath, String aEntryPath, EArchNodeKind aKind)
		{
		super(aCompositePath, aEntryPath);
		pKind = aKind;
		}

	@Override
	public boolean isDirectory()
		{
		return pKind.isDir();
		}

	@Override
	public boolean isFile()
		{
		return !pKind.isDir();
		}
	}
