/*
 * Contract of a log that writes titles, lines tagged with the object or class that wrote them,
 * free or formatted texts, id/value descriptions, and errors given as text or as a Throwable; the
 * overloads differ only in the kinds of value they accept.
 */
package com.ixvodex.util;

/**
 * A log of titles, lines, texts, descriptions and errors.
 */
public interface IFormatedLog {

	void logDescr(String aId, boolean aValue);

	void logDescr(String aId, int aValue);

	void logDescr(String aId, long aValue);

	void logDescr(String aId, String aValue);

	void logErr(Object aWho, String aLine, String e);

	void logErr(Object aWho, String aLine, Throwable e);

	void logErr(String e);

	void logErr(Throwable e);

	void logLine(Object aWho, String aLine);

	void logLine(Object aWho, String aLine, String aText);

	void logLine(Object aWho, String aLine, Throwable e);

	void logText(String aText);

	void logText(String aFormat, Object... aArgs);

	void logTitle(Object aWho, String aTitle);
}
