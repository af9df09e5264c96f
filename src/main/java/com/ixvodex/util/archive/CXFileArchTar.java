/*
 * Reads a tar archive by opening a fresh TarArchiveInputStream over the file on every call and
 * walking the entries in order. Lookups stop at the first entry whose name equals the sub-path
 * exactly, listing sorts accepted entries into file and folder nodes, and extraction copies
 * entries with a matching name prefix under a folder. getInternalIS and getTarInputStream are
 * protected, so a subclass can change where the bytes come from.
 */
package com.ixvodex.util.archive;

import com.ixvodex.util.CXFileDir;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * A tar archive, read sequentially from its file.
 */
public class CXFileArchTar
extends CXFileArch
	{
	private static final long serialVersionUID = 1L;

	public static final EArchKind ARCHKIND = EArchKind.TAR;

	public CXFileArchTar(CXFileDir parentDir, String fileName)
		{
		super(parentDir, fileName);
		}

	public CXFileArchTar(String aFullPath)
		{
		super(aFullPath);
		}

	@Override
	public EArchKind getArchKind()
		{
		return ARCHKIND;
		}

	@Override
	public byte[] getDataEntryInBytes(String aEntrySubPath) throws Exception
		{
		TarArchiveInputStream wTarIS = getTarInputStream();

		try
			{
			// Walks entries until a name matches; readOneFile gets the stream positioned on that
			// entry and the entry's declared size.
			for (TarArchiveEntry wTarEntry = wTarIS.getNextTarEntry(); wTarEntry != null; wTarEntry = wTarIS.getNextTarEntry())
				if (wTarEntry.getName().equals(aEntrySubPath)) return readOneFile(wTarIS, wTarEntry.getSize());
			}
		finally
			{
			// The finally closes the stream both after a found entry returns and when none is
			// found.
			wTarIS.close();
			}

		// Reached only when the walk ends without a match, so a missing entry throws instead of
		// returning null.
		throw new Exception("Entry [" + aEntrySubPath + "] not found in " + getAbsolutePath());
		}

	@Override
	public List<File> getFiles(List<File> wList, FileFilter aFilter, boolean aWithFiles, boolean aWithDirs, boolean aInstanciateTxtFiles) throws Exception
		{
		TarArchiveInputStream wTarIS = getTarInputStream();

		for (TarArchiveEntry wTarEntry = wTarIS.getNextTarEntry(); wTarEntry != null; wTarEntry = wTarIS.getNextTarEntry())
			{
			// Each entry is tested against the filter by isArchEntryAccepted before its kind is
			// checked.
			if (isArchEntryAccepted(wTarEntry, aFilter))
				{
				if (!wTarEntry.isDirectory())
					{
					// Non-folder entries go through newFileArchNode, which also gets the text-file
					// switch.
					if (aWithFiles) wList.add(newFileArchNode(wTarEntry.getName(), aInstanciateTxtFiles));
					}
				else
					{
					if (aWithDirs) wList.add(new CXFileArchNodeD(this, getArchCompositePath(), wTarEntry.getName()));
					}
				}
			}

		wTarIS.close();

		// Returns the list it was given with entries appended, so several archives can fill one
		// list.
		return wList;
		}

	@Override
	public InputStream getInputStreamEntry(String aEntrySubPath) throws Exception
		{
		// The stream returned is the open TarArchiveInputStream itself, so the caller owns it and
		// must close it; reading it gives the matched entry's bytes.
		TarArchiveInputStream wTarIS = getTarInputStream();

		for (TarArchiveEntry wTarEntry = wTarIS.getNextTarEntry(); wTarEntry != null; wTarEntry = wTarIS.getNextTarEntry())
			if (wTarEntry.getName().equals(aEntrySubPath)) break;

		return wTarIS;// Return stream positioned on the entry
		}

	/**
	 * Opens the archive file with buffering; each call gives a new stream that reads from the
	 * start.
	 */
	protected InputStream getInternalIS() throws Exception
		{
		return new BufferedInputStream(new FileInputStream(getAbsolutePath()));
		}

	/**
	 * Every lookup, listing and extraction starts here, so each one reads the archive from its
	 * first entry.
	 */
	protected TarArchiveInputStream getTarInputStream() throws Exception
		{
		return new TarArchiveInputStream(getInternalIS());
		}

	@Override
	public void decompress(CXFileDir aDir, String entrySubPath) throws Exception
		{
		// An empty third argument makes entrySubPath alone the name prefix tested.
		decompress(aDir, entrySubPath, "");
		}

	@Override
	public void decompressAll(CXFileDir aDir) throws Exception
		{
		// Empty prefixes match every name, so all entries are extracted.
		decompress(aDir, "", "");
		}

	/**
	 * Extracts the entries whose name starts with entrySubPath+entry; an entry that would land
	 * outside aDir is skipped.
	 */
	@Override
	public void decompress(CXFileDir aDir, String entrySubPath, String entry) throws Exception
		{
		TarArchiveInputStream wTarIS = getTarInputStream();

		try
			{
			for (TarArchiveEntry wTarEntry = wTarIS.getNextTarEntry(); wTarEntry != null; wTarEntry = wTarIS.getNextTarEntry())
				{
				// Prefix match on the raw name: with entrySubPath "doc/" and entry "", both
				// doc/a.txt and doc/b/c.txt are extracted.
				if (!wTarEntry.getName().startsWith(entrySubPath+entry)) continue;

				File wFile = new File(aDir.getCanonicalPath(), wTarEntry.getName());

				// Skips any entry whose canonical path falls outside aDir: under /out, "../x"
				// resolves to /x, and the added separator also rejects /outer/x; an entry
				// resolving to aDir itself is skipped as well.
				if (!wFile.getCanonicalPath().startsWith(aDir.getCanonicalPath()+File.separator)) continue;

				if (wTarEntry.isDirectory())
					{
					// Folder entries only create their folders; no data is copied for them.
					wFile.mkdirs();
					continue;
					}

				// Creates the parent folders, since a file entry may come before its folder entry
				// or have none.
				wFile.getParentFile().mkdirs();

				try
					{
					// The tar stream ends at the current entry's data, so only that entry is
					// copied; an existing file is overwritten.
					Files.copy(wTarIS, wFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				catch (IOException ioe)
					{
					// Deletes the partly written file before rethrowing, so a failed copy leaves
					// no truncated output.
					wFile.delete();

					throw ioe;
					}
				}
			}
		finally
			{
			wTarIS.close();
			}
		}
	}
