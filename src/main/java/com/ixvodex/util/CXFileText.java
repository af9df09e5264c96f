/*
 * A file read whole, or written as text through a Writer kept open between calls. openWrite must
 * come before write and writeLine, and close releases the writer; every write flushes, so content
 * reaches the file at once. Reading takes all the bytes, drops a leading byte order mark and
 * decodes with the encoding the mark names, or else with the file's own encoding.
 */
package com.ixvodex.util;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * A text file, read whole or written line by line in its encoding, the platform's by default (in
 * reading, a byte order mark wins).
 */
public class CXFileText extends CXFile {

	private static final long serialVersionUID = 1L;

	/**
	 * Lines end with the platform separator, CRLF on Windows and LF elsewhere.
	 */
	private static final String LINE_SEP = System.getProperty("line.separator");

	private String pEncoding = Charset.defaultCharset().name();

	/**
	 * Transient so an open writer is never serialized with the File.
	 */
	private transient Writer pWriter = null;

	public CXFileText(CXFileDir aDir, String aName) {
		super(aDir, aName);
	}

	public CXFileText(String aDirPath, String aName) {
		super(aDirPath, aName);
	}

	protected void setEncoding(String aEncoding) {
		pEncoding = aEncoding;
	}

	/**
	 * The encoding named by the byte order mark that starts aData, else aDefaultEncoding, else
	 * UTF-8.
	 */
	public static String readEncoding(byte[] aData, String aDefaultEncoding) {
		// removeBom returning a different array is taken as the sign that a mark was found.
		boolean wHasBom = CBytesFacilities.removeBom(aData) != aData;
		// Without a mark, a given default wins; getEncoding is consulted only when a mark is
		// present or no default is given.
		return (wHasBom || aDefaultEncoding == null) ? CBytesFacilities.getEncoding(aData) : aDefaultEncoding;
	}

	/** The whole content, without its byte order mark */
	public String readAll() throws Exception {
		byte[] wData = readAllBytes();
		return new String(CBytesFacilities.removeBom(wData), readEncoding(wData, pEncoding));
	}

	/** Opens the file for writing, emptied */
	public void openWrite() throws Exception {
		// Any writer still open is closed first so reopening does not leave it open;
		// FileOutputStream then truncates the file.
		close();
		FileOutputStream wFOS = new FileOutputStream(this);
		pWriter = new OutputStreamWriter(wFOS, pEncoding);
	}

	public void write(String aText) throws Exception {
		// Requires openWrite first, since pWriter is null before it and after close.
		pWriter.write(aText);
		pWriter.flush();
	}

	public void writeLine(String aLine) throws Exception {
		write(aLine + LINE_SEP);
	}

	public void close() throws Exception {
		if (pWriter != null) {
			pWriter.close();
			pWriter = null;
		}
	}
}
