/*
 * Writes trace lines into one file shared by all server threads. open creates or truncates the
 * file, writeLine appends a line and counts it, and close ends writing. Every method locks the
 * instance, so lines from concurrent clients never interleave.
 */
package com.ixvodex.trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * <CODE>CTraceMergerFile</CODE> fichier où le serveur de traces fusionne les lignes de tous ses clients<br>
 */
public class CTraceMergerFile
{
	private File			pFile		= null;
	private PrintWriter	pWriter		= null;
	private int				pNbLines	= 0;

	/**
	 * Constructeur.<br>
	 * @param aFile Fichier de merge
	 */
	public CTraceMergerFile(File aFile)
	{
		pFile = aFile;
	}

	/**
	 * Ouverture (le fichier est recréé).<br>
	 * @throws IOException Création impossible
	 */
	public synchronized void open() throws IOException
	{
		// FileOutputStream without append empties an existing file, and autoflush makes each
		// println reach the file at once.
		pWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(pFile), StandardCharsets.UTF_8), true);
	}

	/**
	 * Ecriture d'une ligne de trace.<br>
	 * @param aLine Ligne
	 */
	public synchronized void writeLine(String aLine)
	{
		// Before open or after close, a line is dropped and not counted.
		if (pWriter==null) return;
		pWriter.println(aLine);
		pNbLines++;
	}

	/**
	 * Fermeture.<br>
	 */
	public synchronized void close()
	{
		// Calling close twice is harmless, because the writer is null after the first call.
		if (pWriter!=null) pWriter.close();
		pWriter = null;
	}

	@Override
	public synchronized String toString()
	{
		return "file=[" + pFile.getAbsolutePath() + "] open=[" + (pWriter!=null) + "] lines=[" + pNbLines + "]";
	}
}
