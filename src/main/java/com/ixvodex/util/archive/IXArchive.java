/*
 * Declares what every archive offers: its kind and paths, its enclosing archive, an entry's data
 * as bytes, text or a stream, and extraction into a CXFileDir of one entry path, one entry under
 * it, or all entries.
 */
package com.ixvodex.util.archive;

import com.ixvodex.util.CXFileDir;

import java.io.InputStream;

/**
 * An archive: its kind and paths, the data of its entries, and their extraction in a folder.
 */
public interface IXArchive
	{
	public String getArchAbsolutePath();

	public EArchKind getArchKind();

	public String getArchKindName();

	public String getArchCompositePath();

	public IXArchive getParentArch();

	public byte[] getDataEntryInBytes(String aEntrySubPath) throws Exception;

	public String getDataEntryInString(String aEntrySubPath) throws Exception;

	public String getDataEntryInString(String aEntrySubPath, String aDefaultEncoding) throws Exception;

	public InputStream getInputStreamEntry(String aEntrySubPath) throws Exception;

	public void decompress(CXFileDir aDir, String aEntrySubPath) throws Exception;

	/**
	 * In CXFileArchTar, the entries extracted are those whose names start with aEntrySubPath
	 * followed by aEntry.
	 */
	public void decompress(CXFileDir aDir, String aEntrySubPath, String aEntry) throws Exception;

	public void decompressAll(CXFileDir aDir) throws Exception;
	}
