/*
 * Configures CActivityLoggerStd with a formatter that writes each record as one pipe-separated
 * line, so CActivityRequesterBasic can split it back into five columns. Instances come only from
 * the static newLogger methods, either from an IActivityConfig or from explicit values.
 */
package com.ixvodex.util.logging;

import java.io.IOException;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Activity logger writing one line a record, that CActivityRequesterBasic reads back:
 * <code>time|level|class|method|message[ : throwable]</code>.
 */
public class CActivityLoggerBasic extends CActivityLoggerStd {

	/**
	 * Shared with CActivityRequesterBasic, which splits on it with a limit of 5, so pipes inside
	 * the message stay in the last column.
	 */
	static final char SEP = '|';

	private static final class CBasicFormatter extends Formatter {
		@Override
		public String format(LogRecord aRecord) {
			StringBuilder wSB = new StringBuilder(128);
			// Date, time and milliseconds, formatted from the record's epoch milliseconds.
			wSB.append(String.format("%1$tF %1$tT.%1$tL", aRecord.getMillis())).append(SEP);
			wSB.append(aRecord.getLevel().getName()).append(SEP);
			wSB.append(aRecord.getSourceClassName()).append(SEP);
			wSB.append(aRecord.getSourceMethodName()).append(SEP);
			wSB.append(formatMessage(aRecord));
			if (aRecord.getThrown() != null) {
				// Appends the throwable's toString, not its stack trace, after the message.
				wSB.append(" : ").append(aRecord.getThrown());
			}
			// Line breaks become spaces to keep one record per line; the reader drops broken rows
			// that lack five columns.
			return wSB.toString().replace('\n', ' ').replace('\r', ' ') + '\n';
		}
	}

	private CActivityLoggerBasic(String aName, String aFilePattern, Level aLevel, int aFileLimit, int aFileCount)
			throws IOException {
		super(aName, aFilePattern, aLevel, aFileLimit, aFileCount, new CBasicFormatter());
	}

	public static IActivityLogger newLogger(IActivityConfig aConfig) throws IOException {
		return newLogger(aConfig.getName(), aConfig.getFilePattern(), aConfig.getLevel(), aConfig.getFileLimit(),
				aConfig.getFileCount());
	}

	public static IActivityLogger newLogger(String aName, String aFilePattern, Level aLevel, int aFileLimit, int aFileCount)
			throws IOException {
		return new CActivityLoggerBasic(aName, aFilePattern, aLevel, aFileLimit, aFileCount);
	}
}
