/*
 * Writes trace lines to a text file whose name is made of a prefix, the file id and a .log or
 * .html extension. Nothing is written until traceFileOn sets the on flag; the first write after
 * that creates the parent folders, opens the file emptied and, in HTML mode, writes the opening
 * tags. Every output method ends in the synchronized write, so lines from several threads do not
 * interleave. A line may carry a detail part after SEP_TEXT, which addLine writes as tab-indented
 * lines under its head.
 */
package com.ixvodex.util;

/**
 * Trace file "prefix_fileId" under a root folder (the user folder by default), created at its
 * first line once traceFileOn() is called; each line starts with the time and its writer's class.
 */
public class CTraceFacility {

	/**
	 * Splits a line into its head and a detail text; addErr puts it right after "ERROR" so the
	 * error text goes under that head line.
	 */
	private static final char SEP_TEXT = (char) 0xA7;

	private CXFileText pFile;

	private boolean pHtml;

	private boolean pOn = false;

	private boolean pOpen = false;

	public CTraceFacility(String aFileId) {
		this(aFileId, COsFacilities.getUserDirPath());
	}

	public CTraceFacility(String aFileId, String aRootPath) {
		this(aFileId, aRootPath, 0);
	}

	public CTraceFacility(String aFileId, String aRootPath, int aLogKind) {
		// Log kind 1 selects HTML; any other value gives plain text.
		pHtml = (aLogKind == 1);
		StringBuilder wName = new StringBuilder(getPrefixFileName());
		if (aFileId != null && aFileId.length() > 0) {
			wName.append('_').append(aFileId);
		}
		// An id that already contains a dot is taken as carrying its own extension. Example: id
		// "run" gives "Trace_run.log", id "run.txt" gives "Trace_run.txt", and a null id gives
		// "Trace.log".
		if (aFileId == null || aFileId.indexOf('.') == -1) {
			wName.append(pHtml ? ".html" : ".log");
		}
		pFile = new CXFileText(aRootPath, wName.toString());
	}

	public void addErr(String e) {
		addLine(null, "ERROR" + SEP_TEXT + e);
	}

	public void addLine(Object aWho, String aLine) {
		int wPos = aLine.indexOf(SEP_TEXT);
		// aWho may be a Class, used as is, or an instance whose class is used; null gives an empty
		// name.
		String wWho = (aWho == null) ? "" : (aWho instanceof Class ? (Class<?>) aWho : aWho.getClass()).getSimpleName();
		// %tT.%<tL prints HH:mm:ss and then the milliseconds of the same argument, as in
		// "14:05:09.042 CMyClass head".
		write(String.format("%tT.%<tL %s %s", System.currentTimeMillis(), wWho, (wPos == -1) ? aLine : aLine.substring(0, wPos)));
		if (wPos != -1) {
			addText(aLine.substring(wPos + 1));
		}
	}

	public void addText(String aText) {
		for (String wLine : aText.split("\n")) {
			// Blank lines are dropped, and trailing spaces and control characters, such as a CR
			// left by splitting CRLF text on "\n", are removed.
			if (wLine.trim().length() > 0) {
				write("\t" + CStringFacilities.stripRightWhiteAndControl(wLine));
			}
		}
	}

	public void addThrowable(Throwable e) {
		addErr(CException.eInString(e));
	}

	public String getFilePath() {
		return pFile.getAbsolutePath();
	}

	protected String getPrefixFileName() {
		return "Trace";
	}

	public void trace(Object aWho, int aLevel, String aLine) {
		addLine(aWho, aLine);
	}

	public void traceFileOn() {
		pOn = true;
	}

	private synchronized void write(String aLine) {
		if (!pOn) {
			return;
		}
		try {
			if (!pOpen) {
				// The folders are made before opening so that a missing root folder does not fail
				// the first write.
				pFile.getAbsoluteFile().getParentFile().mkdirs();
				pFile.openWrite();
				pOpen = true;
				if (pHtml) {
					pFile.writeLine("<html><body><pre>");
				}
			}
			// '&' is escaped first so the entity added for '<' is not escaped a second time.
			pFile.writeLine(pHtml ? aLine.replace("&", "&amp;").replace("<", "&lt;") : aLine);
		} catch (Exception e) {
			// A file that can't be written turns the trace off rather than failing its caller.
			pOn = false;
		}
	}
}
