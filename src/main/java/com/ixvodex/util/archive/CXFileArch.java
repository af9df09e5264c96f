/*
 * Base for archive files on disk: newArch picks a concrete subclass from the path suffix, and
 * subclasses supply entry listing, byte reading and entry streams. This class builds string
 * decoding, filtered listings and scans on top of those. Every listing goes through the abstract
 * getFiles, which fills a list the caller passes in; getMyFiles and the scan methods only choose
 * its flags and filter. Entries appear as File objects whose parent is getArchCompositePath, and
 * newFileArchNode picks the node type for each file entry, so nested archives become archive
 * nodes.
 */
package com.ixvodex.util.archive;

import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileBase;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXSortListFiles;
import com.ixvodex.util.IXFilesContainer;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.ArchiveEntry;

public abstract class CXFileArch
extends CXFile
implements IXFilesContainer, IXArchive
	{
	private static final long serialVersionUID = 5475030944661780215L;

	/**
	 * Named value for the aWithFiles argument of getFiles, so that calls read as including file
	 * entries.
	 */
	public final static boolean	WITH_FILES = true;

	public static CXFileArch newArch(File aFile) throws Exception
		{
		return newArch(aFile.getAbsolutePath());
		}

	public static CXFileArch newArch(String aPath) throws Exception
		{
		if ((aPath == null) || (aPath.length() == 0)) return null;

		// Suffixes are compared case-insensitively by EArchKind.match, so "B.ZIP" builds a zip.
		// "x.tar.gz" ends with ".tar.gz" and not ".tar", so it reaches the tgz branch; an
		// unmatched name such as "a.rar" falls through to null.
		if (CXFileArchZip.ARCHKIND.match(aPath)) return new CXFileArchZip(aPath);
		if (CXFileArchJar.ARCHKIND.match(aPath)) return new CXFileArchJar(aPath);
		if (CXFileArchTgz.ARCHKIND.match(aPath)) return new CXFileArchTgz(aPath);
		if (CXFileArchTar.ARCHKIND.match(aPath)) return new CXFileArchTar(aPath);

		return null;
		}

	/**
	 * Reads exactly aSize bytes into a new array and closes aIS in every case, including a zero
	 * size or a failure; a negative size throws before any read.
	 */
	static byte[] readOneFile(InputStream aIS, Long aSize) throws Exception
		{
		try
			{
			int wSize = aSize.intValue();// Security care for result

			if (wSize < 0) throw new Exception("Unable to read less than 0 byte !");

			byte [] wData = new byte [wSize];

			if (wSize != 0)
				{
				int wOffset = 0, wRead = 0, wLen = wSize;

				// read may return fewer bytes than asked, so the loop advances by what came back:
				// for size 10, a read of 4 leaves offset 4 and length 6. If the stream ends early,
				// the array keeps its full size with a zero tail.
				while (wLen > 0)
					{
					wRead = aIS.read(wData, wOffset, wLen);

					if (wRead < 0) return wData;// End of stream reached early

					wOffset += wRead;
					wLen -= wRead;
					}
				}

			return wData;
			}
		finally
			{
			aIS.close();
			}
		}


	protected CXFileArch(CXFileDir parentDir, String fileName)
		{
		super(parentDir, fileName);
		}

	protected CXFileArch(File aFile)
		{
		super(aFile);
		}

    protected CXFileArch(String aFullPath)
    	{
    	super(aFullPath);
    	}

	/* (non-Javadoc)
	 * @see com.ixvodex.util.archive.IXArchive#getArchAbsolutePath()
	 */
	@Override
	public String getArchAbsolutePath()
		{
		return getAbsolutePath();
		}

	/* (non-Javadoc)
	 * @see com.ixvodex.util.archive.IXArchive#getArchKind()
	 */
	@Override
	public abstract EArchKind getArchKind();

	/* (non-Javadoc)
	 * @see com.ixvodex.util.archive.IXArchive#getArchKindName()
	 */
	@Override
	public String getArchKindName()
		{
		return getArchKind().name();
		}

	/* (non-Javadoc)
	 * @see com.ixvodex.util.archive.IXArchive#getArchCompositePath()
	 */
	@Override
	public String getArchCompositePath()
		{
		// Entry Files use this string as their parent, so each entry name becomes a child of the
		// archive path joined by ARCHPATH_SEP.
		return getAbsolutePath()+CXFileArchNode.ARCHPATH_SEP;
		}

	/* (non-Javadoc)
	 * @see com.ixvodex.util.archive.IXArchive#getParentArch()
	 */
	@Override
	public IXArchive getParentArch()
		{
		return this;
		}

	/* (non-Javadoc)
	 * @see com.ixvodex.util.archive.IXArchive#getDataEntryInBytes(java.lang.String)
	 */
	@Override
	public abstract byte[] getDataEntryInBytes(String aEntrySubPath) throws Exception;

	@Override
	public String getDataEntryInString(String aEntrySubPath) throws Exception
		{
		return getDataEntryInString(aEntrySubPath, null);
		}

	@Override
	public String getDataEntryInString(String aEntrySubPath, String aDefaultEncoding) throws Exception
		{
		// The whole entry is loaded first so that CXFileText.readEncoding can inspect the bytes;
		// the one-argument overload passes a null default.
		byte [] wData = getDataEntryInBytes(aEntrySubPath);

		return new String(wData, CXFileText.readEncoding(wData, aDefaultEncoding));
		}
	
	public List<File> getFiles(FileFilter aFilter) throws Exception
		{
		return getFiles(new ArrayList<File>(), aFilter, WITH_FILES, true/*Dirs*/, false/*TXT*/);
		}

	/*
	 * Traverse node only for filtering. Instantiate the base object for eligible node. 
	 */
	public abstract List<File> getFiles(
		List<File>	wList,
		FileFilter 	aFilter,
		boolean		aWithFiles,
		boolean		aWithDirs,
		boolean 	aInstanciateTxtFiles
		) throws Exception;


	/*
	 * Returns an InputStream positioned on the requested entry
	 */
	@Override
	public abstract InputStream getInputStreamEntry(String aEntrySubPath) throws Exception;

	@Override
	public ArrayList<File> getMyFiles(FileFilter aFilter, boolean aWithDirs, boolean aInstanciateTxtFiles) throws Exception
		{
		List<File> wList = new ArrayList<File>();

		// The caller's filter, if any, is wrapped inside a CXFileArchFilterSubLevel(1) filter;
		// file entries are always requested.
		if (aFilter == null)
			aFilter = new CXFileArchFilterSubLevel(1);
		else
			aFilter = new CXFileArchFilterSubLevel(1, aFilter);// Nested filters 
			
		wList = getFiles(wList, aFilter, true, aWithDirs, aInstanciateTxtFiles);
		
		return (ArrayList<File>)wList;
		}

	protected boolean isArchEntryAccepted(ArchiveEntry aEntry, FileFilter aFilter)
		{
		// The filter sees a File under the composite path, such as "/d/a.zip" plus the separator
		// with child "x/y.txt"; a null filter accepts every entry.
		if (aFilter != null) if (!aFilter.accept(new File(getArchCompositePath(), aEntry.getName())))
			return false;

		return true;
		}

	protected CXFileBase newFileArchNode(String aFilePath, boolean aInstanciateTxtFiles)
		{
		// Text instantiation takes priority: every file entry becomes a CXFileText, even one named
		// like an archive.
		if (aInstanciateTxtFiles)
			return new CXFileText(getArchCompositePath(), aFilePath);

		// Otherwise a name ending in a known archive suffix becomes the matching nested-archive
		// node, so "lib/x.jar" becomes a jar node, and any other name becomes a plain file node.
		EArchKind wArchKind = EArchKind.getArchiveKind(aFilePath);

		if (wArchKind == null)
			return new CXFileArchNodeF(this, getArchCompositePath(), aFilePath);
			
		if (wArchKind == EArchKind.TAR)
			return new CXFileArchNodeTar(this, getArchCompositePath(), aFilePath);

		if (wArchKind == EArchKind.TGZ)
			return new CXFileArchNodeTgz(this, getArchCompositePath(), aFilePath);

		if (wArchKind == EArchKind.ZIP)
			return new CXFileArchNodeZip(this, getArchCompositePath(), aFilePath);

		if (wArchKind == EArchKind.JAR)
			return new CXFileArchNodeJar(this, getArchCompositePath(), aFilePath);

		return new CXFileArchNodeF(this, getArchCompositePath(), aFilePath);
		}

	@Override
	public CXSortListFiles scanAll(CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs, boolean aInstanciateTxtFiles) throws Exception
		{
		// getFiles adds the entries straight into aList, so the empty loop only drives that call;
		// this scan asks for both files and directories.
		if (aList == null) aList = new CXSortListFiles();

		for (File wF : getFiles(aList, aFilter, WITH_FILES, true/* Dir */, aInstanciateTxtFiles))
			{
			// Entries are already collected into aList
			}

		return aList;
		}

	@Override
	public CXSortListFiles scanAllDirs(CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs, boolean aInstanciateTxtFiles) throws Exception
		{
		if (aList == null) aList = new CXSortListFiles();

		// Directories only, no file entries.
		for (File wF : getFiles(aList, aFilter, false/* with Files */, true, aInstanciateTxtFiles))
			{
			// Entries are already collected into aList
			}

		return aList;
		}

	@Override
	public CXSortListFiles scanAllFiles(CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs, boolean aInstanciateTxtFiles) throws Exception
		{
		if (aList == null) aList = new CXSortListFiles();

		// Files only; directories are left out.
		for (File wF : getFiles(aList, aFilter, true/*with File */, false, aInstanciateTxtFiles))
			{
			// Entries are already collected into aList
			}

		return aList;
		}
	}
