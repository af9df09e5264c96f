/*
 * Wraps a java.util.logging Logger with one rotating FileHandler built from a name, file pattern,
 * level, size limit and file count; the caller chooses the formatter, SimpleFormatter in this
 * class and others in subclasses. The log calls pass the caller's class name and method explicitly
 * through logp. close detaches and closes the handler, after which nothing more reaches the files.
 */
package com.ixvodex.util.logging;

import com.ixvodex.util.CStringFacilities;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Activity logger writing java.util.logging's plain text format in rotating files.
 */
public class CActivityLoggerStd implements IActivityLogger {

	private final Logger pLogger;
	private final FileHandler pHandler;
	private final String pFilePattern;
	private final int pFileLimit;
	private final int pFileCount;

	/**
	 * Creates the folder of the files when missing and appends to the existing files.
	 */
	protected CActivityLoggerStd(String aName, String aFilePattern, Level aLevel, int aFileLimit, int aFileCount,
			Formatter aFormatter) throws IOException {
		// The pattern is made absolute so that even a bare file name has a parent folder to
		// create, since FileHandler does not create folders.
		File wDir = new File(aFilePattern).getAbsoluteFile().getParentFile();
		if (wDir != null) {
			wDir.mkdirs();
		}
		pFilePattern = aFilePattern;
		pFileLimit = aFileLimit;
		pFileCount = aFileCount;
		// The final true appends to existing files instead of truncating them; a limit of 0 means
		// no size limit, and a count below 1 is rejected by FileHandler.
		pHandler = new FileHandler(aFilePattern, aFileLimit, aFileCount, true);
		// UTF-8 is also the charset CActivityRequesterBasic reads with.
		pHandler.setEncoding("UTF-8");
		pHandler.setFormatter(aFormatter);
		// Logger.getLogger returns the same logger for the same name, so two instances with one
		// name share a logger and both handlers.
		pLogger = Logger.getLogger(aName);
		// Stops records from also reaching the handlers of the parent loggers, such as the root
		// console handler.
		pLogger.setUseParentHandlers(false);
		// The level set here decides the is...Loggable answers and which records are written.
		pLogger.setLevel(aLevel);
		pLogger.addHandler(pHandler);
	}

	public static IActivityLogger newLogger(String aName, String aFilePattern, Level aLevel, int aFileLimit, int aFileCount)
			throws IOException {
		return new CActivityLoggerStd(aName, aFilePattern, aLevel, aFileLimit, aFileCount, new SimpleFormatter());
	}

	public void close() {
		// The handler is removed before it is closed, so later log calls no longer reach it.
		pLogger.removeHandler(pHandler);
		pHandler.close();
	}

	/**
	 * Answers from the logger's level, so callers can skip building lines that would be dropped.
	 */
	public boolean isErrorLoggable() {
		return pLogger.isLoggable(Level.SEVERE);
	}

	public boolean isInfoLoggable() {
		return pLogger.isLoggable(Level.INFO);
	}

	public boolean isWarnLoggable() {
		return pLogger.isLoggable(Level.WARNING);
	}

	public void logError(Object aWho, String aMethod, String aLine, Throwable e) {
		// aWho must not be null, since its class gives the source class column.
		pLogger.logp(Level.SEVERE, aWho.getClass().getName(), aMethod, aLine, e);
	}

	public void logInfo(Object aWho, String aMethod, String aLine) {
		pLogger.logp(Level.INFO, aWho.getClass().getName(), aMethod, aLine);
	}

	public void logWarn(Object aWho, String aMethod, String aLine) {
		pLogger.logp(Level.WARNING, aWho.getClass().getName(), aMethod, aLine);
	}

	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(128);
		CStringFacilities.addInStringDescr(wSB, "Name", pLogger.getName());
		CStringFacilities.addInStringDescr(wSB, "Level", pLogger.getLevel().getName());
		CStringFacilities.addInStringDescr(wSB, "FilePattern", pFilePattern);
		CStringFacilities.addInStringDescr(wSB, "FileLimit", pFileLimit);
		CStringFacilities.addInStringDescr(wSB, "FileCount", pFileCount);
		return wSB.toString();
	}
}
