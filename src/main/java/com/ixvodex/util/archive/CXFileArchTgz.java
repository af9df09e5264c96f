package com.ixvodex.util.archive;

import com.ixvodex.util.CXFileDir;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * Reuses the tar handling over a gzip-decompressed stream.
 */
public class CXFileArchTgz
extends CXFileArchTar
	{
	private static final long serialVersionUID = 7968691218803793772L;

	public static final EArchKind ARCHKIND = EArchKind.TGZ;

	public CXFileArchTgz(CXFileDir parentDir, String fileName) throws Exception
		{
		super(parentDir, fileName);
		}

	public CXFileArchTgz(String aPath) throws Exception
		{
		super(aPath);
		}

	@Override
	public EArchKind getArchKind()
		{
		return ARCHKIND;
		}


	@Override
	protected InputStream getInternalIS() throws Exception
		{
		// Wrapping the raw file stream in gzip makes the inherited tar reading work on
		// decompressed bytes.
		return new GZIPInputStream(super.getInternalIS());
		}
	/**
	 * Dir name must be distinct in Length, empty if root, or ending with "/"
	 * Entry name can be empty if whole arch is decompressed. 
	 */
	@Override
	public void decompress(CXFileDir aDir, String entrySubPath, String entry) throws Exception
		{
		TarArchiveInputStream wTarIS = getTarInputStream();

		try
			{
			TarArchiveEntry wTarEntry;

			while ((wTarEntry = wTarIS.getNextTarEntry()) != null)
				{
				// This is a plain prefix test: "conf/" + "a" also keeps "conf/abc/x". When both
				// are empty, every entry is kept.
				if (wTarEntry.getName().startsWith(entrySubPath+entry))// Do filter
					{
					// Canonical paths resolve "..", so an entry like "../x" fails the prefix test
					// below.
					File wFile = new File(aDir.getCanonicalPath(), wTarEntry.getName());

					// Skip entries that would land outside the target dir
					if (!wFile.getCanonicalPath().startsWith(aDir.getCanonicalPath()+File.separator)) continue;

					// If the file already exists it is deleted
					if (wFile.exists()) wFile.delete();

					if (wTarEntry.isDirectory())
						{
						wFile.mkdirs();
						}
					else
						{
						// Ensure parent dir path availability
						wFile.getParentFile().mkdirs();

						// Writing on disk the TarEntry
						OutputStream wFileOS = new BufferedOutputStream(new FileOutputStream(wFile));

						try
							{
							try
								{
							    byte[] buf = new byte[8192]; 
							    int bytesRead; 

							    // read returns -1 at the end of the current entry, so only this
							    // entry's bytes are copied.
							    while(-1 != (bytesRead = wTarIS.read(buf))) { 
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
							// A partly written file is removed before the error is rethrown.
							wFile.delete();

							throw ioe;
							}
						}
					}
				}
			}
		finally
			{
			wTarIS.close();
			}
		}
	}
