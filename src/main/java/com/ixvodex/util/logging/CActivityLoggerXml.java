/*
 * Configures CActivityLoggerStd with java.util.logging's XMLFormatter, so the files hold XML log
 * records; the constructor is private and instances come from newLogger.
 */
package com.ixvodex.util.logging;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.XMLFormatter;

/**
 * Activity logger writing java.util.logging's XML format in rotating files.
 */
public class CActivityLoggerXml extends CActivityLoggerStd {

	private CActivityLoggerXml(String aName, String aFilePattern, Level aLevel, int aFileLimit, int aFileCount)
			throws IOException {
		// Same settings as the plain logger; only the formatter differs.
		super(aName, aFilePattern, aLevel, aFileLimit, aFileCount, new XMLFormatter());
	}

	public static IActivityLogger newLogger(String aName, String aFilePattern, Level aLevel, int aFileLimit, int aFileCount)
			throws IOException {
		return new CActivityLoggerXml(aName, aFilePattern, aLevel, aFileLimit, aFileCount);
	}
}
