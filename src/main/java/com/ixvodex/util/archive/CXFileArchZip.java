/*
 * Reads zip archives from disk with Apache Commons Compress. Listing, extraction and positioned
 * entry streams each open a new streaming ZipArchiveInputStream through getZipInputStream over
 * getInternalIS and walk the entries in stored order. Reading one entry's bytes uses a
 * random-access ZipFile instead. The class holds no state beyond the file path, so each call opens
 * its own reader; listings use the base class filter and node factory, and extraction writes the
 * selected entries under a target directory.
 */
package com.ixvodex.util.archive;

import com.ixvodex.util.CXFileDir;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;

public class CXFileArchZip
	extends CXFileArch
	{
	private static final long serialVersionUID = 7968691218803793772L;

	public static final EArchKind ARCHKIND = EArchKind.ZIP;

	public CXFileArchZip(CXFileDir parentDir, String fileName)
		{
		super(parentDir, fileName);
		}

	public CXFileArchZip(File aFile)
		{
		super(aFile);
		}

	public CXFileArchZip(String aFullPath)
		{
		super(aFullPath);
		}

	@Override
	public void decompress(CXFileDir aDir, String entrySubPath) throws Exception
		{
		throw new Exception("not implemented");
		}

	@Override
	public void decompressAll(CXFileDir aDir) throws Exception
		{
		ZipArchiveInputStream wZipIS = getZipInputStream();

		try
			{
			ZipArchiveEntry wZipEntry;

			while ((wZipEntry = wZipIS.getNextZipEntry()) != null)
				{
				// Entry names are resolved against the canonical target dir, and the check below
				// drops names that escape it: "../x" resolves beside the dir and is skipped.
				File wFile = new File(aDir.getCanonicalPath(), wZipEntry.getName());

				// Skip entries that would land outside the target dir
				if (!wFile.getCanonicalPath().startsWith(aDir.getCanonicalPath()+File.separator)) continue;

				// If the file already exists it is deleted
				if (wFile.exists()) wFile.delete();

				if (wZipEntry.isDirectory())
					{
					wFile.mkdirs();
					}
				else
					{
					//Ensure parent dir path availability
					wFile.getParentFile().mkdirs();

					// Writing on disk the ZipEntry
					OutputStream wFileOS = new BufferedOutputStream(new FileOutputStream(wFile));

					try
						{
						try
							{
						    byte[] buf = new byte[8192]; 
						    int bytesRead; 

						    // The entry stream reports -1 at the end of the current entry, not of
						    // the archive, so each copy stops at that entry's bytes.
						    while(-1 != (bytesRead = wZipIS.read(buf))) { 
						        wFileOS.write(buf, 0, bytesRead); 
						        } 
							}
						finally
							{
							wFileOS.close();
							}
						}
					catch (IOException ioe)
						{
						// A failed copy removes the partial file before rethrowing, so no
						// truncated entry is left on disk.
						wFile.delete();

						throw ioe;
						}
					}
				}
			}
		finally
			{
			wZipIS.close();
			}
		}

	@Override
	public EArchKind getArchKind()
		{
		return ARCHKIND;
		}

	@Override
	public byte[] getDataEntryInBytes(String aEntrySubPath) throws Exception
		{
		// ZipFile looks the entry up by name without walking the stream, and the finally closes it
		// once readOneFile has copied the bytes out.
		ZipFile wZipeFile = new ZipFile(this);

		try
			{
			ZipArchiveEntry wZipEntry = wZipeFile.getEntry(aEntrySubPath);

			InputStream wZipIS = wZipeFile.getInputStream(wZipEntry);

			// The declared size sets the buffer length in readOneFile; a negative size makes it
			// throw.
			Long wReadSize = wZipEntry.getSize();// Security care for result

			return readOneFile(wZipIS, wReadSize);
			}
		finally
			{
			wZipeFile.close();
			}
		}

	@Override
	public List<File> getFiles(List<File> wList, FileFilter aFilter, boolean aWithFiles, boolean aWithDirs, boolean aInstanciateTxtFiles) throws Exception
		{
		ZipArchiveInputStream wZipIS = getZipInputStream();

		for(ZipArchiveEntry wZipEntry = wZipIS.getNextZipEntry(); wZipEntry != null; wZipEntry = wZipIS.getNextZipEntry())
			{
			// Each entry must pass the base filter first. File entries are then built by
			// newFileArchNode and directory entries as CXFileArchNodeD, each only when its flag is
			// set.
			if (isArchEntryAccepted(wZipEntry, aFilter))
				{
				if (wZipEntry.isDirectory() == false)
					{
					if (aWithFiles)
						{
						wList.add(newFileArchNode(wZipEntry.getName(), aInstanciateTxtFiles));
						}
					}
				else
					{
					if (aWithDirs) wList.add(new CXFileArchNodeD(this, getArchCompositePath(), wZipEntry.getName()));
					}
				}
			}

		// The list the caller passed is filled in place and returned.
		wZipIS.close();

		return wList;
		}

	@Override
	public InputStream getInputStreamEntry(String aEntrySubPath) throws Exception
		{
		ZipArchiveInputStream wZipIS = getZipInputStream();

		// Stops on the first entry whose full name equals aEntrySubPath, leaving the stream at
		// that entry's data; with no match, the stream is returned after all entries have been
		// read.
		for (ZipArchiveEntry wZipEntry = wZipIS.getNextZipEntry(); wZipEntry != null; wZipEntry = wZipIS.getNextZipEntry())
			if (wZipEntry.getName().equals(aEntrySubPath)) break;

		return wZipIS;// Return stream positioned on the entry
		}

	/**
	 * Buffered raw file bytes that getZipInputStream wraps; each call opens a new file handle.
	 */
	protected InputStream getInternalIS() throws Exception
		{
		return new BufferedInputStream(new FileInputStream(getAbsolutePath()));
		}

	protected ZipArchiveInputStream getZipInputStream() throws Exception
		{
		return new ZipArchiveInputStream(getInternalIS());
		}

	/**
	 * Dir name must be distinct in Length, empty if root, or trailed with "/"
	 * Entry name can be empty if whole arch is decompressed. 
	 */
	@Override
	public void decompress(CXFileDir aDir, String entrySubPath, String entry) throws Exception
		{
		ZipArchiveInputStream wZipIS = getZipInputStream();

		try
			{
			ZipArchiveEntry wZipEntry;

			while ((wZipEntry = wZipIS.getNextZipEntry()) != null)
				{
				// Plain prefix match on full entry names: entrySubPath "docs/" with entry ""
				// selects everything under docs/, while "docs/a" also selects "docs/ab.txt".
				if (wZipEntry.getName().startsWith(entrySubPath+entry))// Do filter
					{
					// Same per-entry extraction as decompressAll, applied only to the selected
					// entries.
					File wFile = new File(aDir.getCanonicalPath(), wZipEntry.getName());

					// Skip entries that would land outside the target dir
					if (!wFile.getCanonicalPath().startsWith(aDir.getCanonicalPath()+File.separator)) continue;

					// If the file already exists it is deleted
					if (wFile.exists()) wFile.delete();

					if (wZipEntry.isDirectory())
						{
						wFile.mkdirs();
						}
					else
						{
						// Ensure parent dir path availability
						wFile.getParentFile().mkdirs();

						// Writing on disk the ZipEntry
						OutputStream wFileOS = new BufferedOutputStream(new FileOutputStream(wFile));

						try
							{
							try
								{
							    byte[] buf = new byte[8192]; 
							    int bytesRead; 

							    while(-1 != (bytesRead = wZipIS.read(buf))) { 
							        wFileOS.write(buf, 0, bytesRead); 
							        } 
								}
							finally
								{
								wFileOS.close();
								}
							}
						catch (IOException ioe)
							{
							wFile.delete();

							throw ioe;
							}
						}
					}
				}
			}
		finally
			{
			wZipIS.close();
			}
		}
	}
