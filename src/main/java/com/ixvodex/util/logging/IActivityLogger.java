/*
 * Declares the activity logging a caller sees: level checks before building lines, error, info and
 * warning writes, close and a description.
 */
package com.ixvodex.util.logging;

import java.util.logging.Level;

/**
 * Activity log written to rotating files.
 */
public interface IActivityLogger {

	Level ALL = Level.ALL;

	void close();

	boolean isErrorLoggable();

	boolean isInfoLoggable();

	boolean isWarnLoggable();

	void logError(Object aWho, String aMethod, String aLine, Throwable e);

	void logInfo(Object aWho, String aMethod, String aLine);

	void logWarn(Object aWho, String aMethod, String aLine);

	String toStringDescr();
}
