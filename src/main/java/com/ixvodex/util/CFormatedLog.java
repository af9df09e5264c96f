/*
 * A log built on CTraceFacility; every constructor turns file tracing on right after the
 * superclass is built, so output goes to the file from creation. Each IFormatedLog method maps
 * onto the inherited addText, addLine, addErr or addThrowable. The logDescr overloads first format
 * the id and value through CStringFacilities.toStringDescr. The error variants that take a who and
 * a line write that line before the error.
 */
package com.ixvodex.util;

/**
 * <code>CFormatedLog</code> defines a log which is automatically open.
 * @see CTraceFacility
 */
public class CFormatedLog extends CTraceFacility implements IFormatedLog {

	protected final static String DEFAULT_LOGNAME_PREFIX = "Log";

	/**
	 * Log kind values passed as aLogKind to the three-argument constructor.
	 */
	public static final int LOG_HTML = 1;
	public static final int LOG_TEXT = 0;

	public CFormatedLog(String aFileId) {
		super(aFileId);
		traceFileOn();
	}

	public CFormatedLog(String aFileId, String aRootPath) {
		super(aFileId, aRootPath);
		traceFileOn();
	}

	public CFormatedLog(String aFileId, String aRootPath, int aLogKind) {
		super(aFileId, aRootPath, aLogKind);
		traceFileOn();
	}

	@Override
	protected String getPrefixFileName() {
		return DEFAULT_LOGNAME_PREFIX;
	}

	@Override
	public void logDescr(String aId, boolean aValue) {
		addText(CStringFacilities.toStringDescr(aId, aValue));
	}

	@Override
	public void logDescr(String aId, int aValue) {
		addText(CStringFacilities.toStringDescr(aId, aValue));
	}

	@Override
	public void logDescr(String aId, long aValue) {
		addText(CStringFacilities.toStringDescr(aId, aValue));
	}

	@Override
	public void logDescr(String aId, String aValue) {
		addText(CStringFacilities.toStringDescr(aId, aValue));
	}

	@Override
	public void logErr(Object aWho, String aLine, String e) {
		addLine(aWho, aLine);
		addErr(e);
	}

	@Override
	public void logErr(Object aWho, String aLine, Throwable e) {
		addLine(aWho, aLine);
		addThrowable(e);
	}

	@Override
	public void logErr(String e) {
		addErr(e);
	}

	@Override
	public void logErr(Throwable e) {
		addThrowable(e);
	}

	@Override
	public void logLine(Object aWho, String aLine) {
		addLine(aWho, aLine);
	}

	@Override
	public void logLine(Object aWho, String aLine, String aText) {
		addLine(aWho, aLine);
		addText(aText);
	}

	@Override
	public void logLine(Object aWho, String aLine, Throwable e) {
		addLine(aWho, aLine);
		addThrowable(e);
	}

	@Override
	public void logText(String aText) {
		addText(aText);
	}

	@Override
	public void logText(String aFormat, Object... aArgs) {
		// aArgs are applied by String.format before the text reaches addText, so a format that
		// does not fit the arguments throws there and nothing is logged.
		logText(String.format(aFormat, aArgs));
	}

	@Override
	public void logTitle(Object aWho, String aTitle) {
		// A null title becomes empty, and char 0xA7 is always appended, so logTitle(w, null) logs
		// a line holding only that one character.
		logLine(aWho, new StringBuilder((aTitle == null) ? "" : aTitle).append((char) 0xA7).toString());
	}
}
