/*
 * Declares the writing calls of a log: plain, formatted and throwable lines, boolean descriptions,
 * titles, and steps that begin and then end.
 */
package com.ixvodex.util;

/**
 * Writing in a log: lines, formatted lines, exceptions, titles, descriptions and steps.
 */
public interface IXLogBase {

	void logBeginStep(String aStep);

	String logEndStep();

	void logWrite(String aString);

	void logWrite(String aFormat, Object... aArgs);

	void logWrite(Throwable e);

	void logWriteDescr(String aKey, boolean aValue);

	void logWriteTitle(String aString);
}
