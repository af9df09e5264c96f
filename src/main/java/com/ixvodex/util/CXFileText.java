package com.ixvodex.util;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * A text file, read whole or written line by line in its encoding (the platform's by default).
 */
public class CXFileText extends CXFile {

	private static final long serialVersionUID = 1L;

	private static final String LINE_SEP = System.getProperty("line.separator");

	private String pEncoding = null;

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
	 * The encoding named by the byte order mark that starts aData, else aDefaultEncoding, else the
	 * platform's.
	 */
	public static String readEncoding(byte[] aData, String aDefaultEncoding) {
		if (aData.length >= 3 && (aData[0] & 0xFF) == 0xEF && (aData[1] & 0xFF) == 0xBB && (aData[2] & 0xFF) == 0xBF) {
			return "UTF-8";
		}
		if (aData.length >= 2 && (aData[0] & 0xFF) == 0xFE && (aData[1] & 0xFF) == 0xFF) {
			return "UTF-16BE";
		}
		if (aData.length >= 2 && (aData[0] & 0xFF) == 0xFF && (aData[1] & 0xFF) == 0xFE) {
			return "UTF-16LE";
		}
		return (aDefaultEncoding != null) ? aDefaultEncoding : Charset.defaultCharset().name();
	}

	/** The whole content, without its byte order mark */
	public String readAll() throws Exception {
		byte[] wData = readAllBytes();
		String wText = new String(wData, readEncoding(wData, pEncoding));
		return (wText.length() > 0 && wText.charAt(0) == '\uFEFF') ? wText.substring(1) : wText;
	}

	/** Opens the file for writing, emptied */
	public void openWrite() throws Exception {
		close();
		FileOutputStream wFOS = new FileOutputStream(this);
		pWriter = (pEncoding == null) ? new OutputStreamWriter(wFOS) : new OutputStreamWriter(wFOS, pEncoding);
	}

	public void write(String aText) throws Exception {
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
