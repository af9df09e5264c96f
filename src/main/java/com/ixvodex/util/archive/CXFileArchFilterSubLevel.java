/*
 * Keeps only the archive entries at one depth below their archive, then hands those to an optional
 * nested filter.
 */
package com.ixvodex.util.archive;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the archive entries found at a given depth below the archive's composite path (1 for
 * the top entries), and that a nested filter, if any, accepts too.
 */
public class CXFileArchFilterSubLevel
implements FileFilter
	{
	private final int pLevel;

	private final FileFilter pNestedFilter;

	public CXFileArchFilterSubLevel(int aLevel)
		{
		this(aLevel, null);
		}

	public CXFileArchFilterSubLevel(int aLevel, FileFilter aNestedFilter)
		{
		pLevel = aLevel;
		pNestedFilter = aNestedFilter;
		}

	@Override
	public boolean accept(File aFile)
		{
		String wSep = CXFileArchNode.ARCHPATH_SEP + File.separator;
		String wPath = aFile.getPath();
		// Takes what follows the last "!" plus separator, so for /a/b.zip!/x/y.txt the entry path
		// is x/y.txt.
		String wEntryPath = wPath.substring(wPath.lastIndexOf(wSep) + wSep.length());

		// Counts the segments: x/y.txt splits into 2, so it passes only a level-2 filter.
		if (wEntryPath.split("\\" + File.separator).length != pLevel) return false;

		return (pNestedFilter == null) || pNestedFilter.accept(aFile);
		}
	}
