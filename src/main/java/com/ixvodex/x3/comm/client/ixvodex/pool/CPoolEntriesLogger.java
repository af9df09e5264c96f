/*
 * Wraps an activity logger for one pool-entries alias. The constructor opens it, and request info
 * and error lines are forwarded only while it is open. The logger name and file pattern come from
 * the alias plus either a configured absolute path or the server path. These values fill any gaps
 * in a copy of the supplied config. Disposal closes the logger and reports the close to the father
 * pool.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.logging.CActivityLoggerBasic;
import com.ixvodex.util.logging.IActivityConfig;
import com.ixvodex.util.logging.IActivityLogger;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.File;

public class CPoolEntriesLogger extends CPoolObjectBase implements IPoolEntriesLogger {
	static final String LABEL_LOGGER_NAME = "LoggerName";
	static final String LABEL_PATH = "PathPattern";

	/**
	 * Rotation settings used only for the default logger opened when no config is given.
	 */
	private static final int FILECOUNT = 10;
	private static final int FILELIMIT = 1_000_000;
	private static final String FILENAME_EXT = ".txt";
	private static final String FILENAME_NUM = ".%g";
	private static final String FILENAME_PREFIX = "Entries.";

	private IActivityLogger pLogger;
	private final CPoolEntries pPoolEntries;

	protected CPoolEntriesLogger(CPoolEntries aPoolEntries, IActivityConfig actCfg) throws CException {
		super(aPoolEntries);
		pPoolEntries = aPoolEntries;

		if (actCfg != null) {
			// Filling defaults on a clone leaves the caller's config object unchanged.
			actCfg = actCfg.clone();
			if (actCfg.getFilePattern() == null)
				actCfg.setFilePattern(buildFilePathPattern());
			if (actCfg.getName() == null)
				actCfg.setName(buildLoggerName());
		}

		// A null config still opens a logger, built from the defaults.
		open(actCfg);
		return;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		// The description rebuilds name and path from the defaults, so it can differ from values a
		// supplied config set itself.
		CStringFacilities.addInStringDescr(aSB, LABEL_LOGGER_NAME, buildLoggerName());
		CStringFacilities.addInStringDescr(aSB, LABEL_PATH, buildFilePathPattern());
		return aSB;
	}

	private String buildFileNamePattern() {
		final StringBuilder wSB = new StringBuilder();
		wSB.append(FILENAME_PREFIX);
		wSB.append(pPoolEntries.getAlias());
		wSB.append(FILENAME_NUM);
		wSB.append(FILENAME_EXT);
		return wSB.toString();
	}

	private String buildFilePathPattern() {
		// With alias "A1" and no such parameter but a server path "/srv", the result is
		// "/srv/Entries.A1.%g.txt", made absolute.
		String wPath = pPoolEntries.getConfig().getParam("entries.log.absolutepath");

		if (wPath == null) {
			wPath = pPoolEntries.getConfig().getWSVCServerPath();
		}

		final File wFile = new File(wPath, buildFileNamePattern());
		return wFile.getAbsolutePath();
	}

	private String buildLoggerName() {
		final StringBuilder wSB = new StringBuilder();
		wSB.append(getClass().getSimpleName());
		wSB.append(pPoolEntries.getAlias());
		return wSB.toString();
	}

	@Override
	protected void dispose() {
		super.traceStartDispose();
		if (isOpened()) {
			pLogger.close();
			pLogger = null;
		}
		// The close is reported to the father pool even when no logger was ever opened.
		pPoolEntries.getFatherPool()
				.logPoolAction(getPoolResources().getLabel("log.pool.alogger.close", pPoolEntries.getAlias()));
		return;
	}

	@Override
	public boolean isErrorLoggable() {
		if (isOpened()) {
			if (pLogger.isErrorLoggable())
				return true;
		}
		return false;
	}

	@Override
	public boolean isInfoLoggable() {
		if (isOpened()) {
			if (pLogger.isInfoLoggable())
				return true;
		}
		return false;
	}

	/**
	 * A null logger means the config was off or opening failed, so the log and check methods do
	 * nothing or return false.
	 */
	private boolean isOpened() {
		if (pLogger != null)
			return true;
		return false;
	}

	boolean isWarnLoggable() {
		if (isOpened()) {
			if (pLogger.isWarnLoggable())
				return true;
		}
		return false;
	}

	@Override
	public void logRequestError(Object aLogger, String aMethod, String aLine, Throwable e) {
		if (isOpened()) {
			pLogger.logError(aLogger, aMethod, aLine, e);
		}
	}

	@Override
	public void logRequestInfo(Object aLogger, String aMethod, String aLine) {
		if (isOpened()) {
			pLogger.logInfo(aLogger, aMethod, aLine);
		}
	}

	private void open(IActivityConfig actCfg) throws CException {
		try {
			// without a config, a default logger is always opened; otherwise only when switched on
			if (actCfg == null)
				pLogger = CActivityLoggerBasic.newLogger(buildLoggerName(), buildFilePathPattern(),
						IActivityLogger.ALL, FILELIMIT, FILECOUNT);
			else if (actCfg != null && actCfg.isOn()) {
				// Only this config path reports the open to the father pool; the default path does
				// not.
				pLogger = CActivityLoggerBasic.newLogger(actCfg);
				pPoolEntries.getFatherPool()
						.logPoolAction(
								getPoolResources().getLabel("log.pool.alogger.open", pPoolEntries.getAlias()),
								toStringDescr());
			}
		} catch (final Throwable e) {
			// The message names the logger and pattern that were actually tried, from the config
			// when one was given.
			final String wMess = getPoolResources().getMessage("error.cant.open.logger",
					(actCfg == null) ? buildLoggerName() : actCfg.getName(),
					(actCfg == null) ? buildFilePathPattern() : actCfg.getFilePattern());
			// Cleared before rethrowing so the object reports itself as not opened.
			pLogger = null;
			throw new CCommException(2, e, wMess);
		}
		return;
	}
}
