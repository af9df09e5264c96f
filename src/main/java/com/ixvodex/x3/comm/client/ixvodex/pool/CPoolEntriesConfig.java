/*
 * Builds the client configuration of a group from the standard time-outs, overlaid with every pool
 * parameter. It then reads the pool settings from those string parameters, each with a default
 * when the parameter is absent.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.util.CConfigBase;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;

import java.io.File;

/**
 * Configuration of a group: the client configuration, filled with all the parameters of the pool
 * configuration, and the settings of the pool read from them.
 */
public class CPoolEntriesConfig extends CIxvodexConfig {

	static final String INSTALL_APPROOT = "install.approot";
	static final String MAX_UNUSE_TIME = "entries.max.unuse.time";
	static final String NB_TRY_OPEN = "open.entry.nb.try";
	static final String RETRY_DELAY_OPEN = "open.entries.retry.delay";
	static final String WSVC_SERVER_DIR = "SERVERSLOGS/WAWSVCSERVER";

	private static final long serialVersionUID = 1L;

	public CPoolEntriesConfig(CPoolEntries aPoolEntries, String aId, CConfigBase aPoolConfig) {
		// The standard time-outs are set first, so that values copied next from the pool
		// configuration replace them.
		setStandardTimeOuts();
		if (aPoolConfig != null) {
			putAll(aPoolConfig);
		}
	}

	private long getLongParam(String aId, long aDefault) {
		String wValue = getParam(aId);
		// The value is trimmed before parsing; a value that is not a whole number throws
		// NumberFormatException instead of falling back to the default.
		return (wValue != null) ? Long.parseLong(wValue.trim()) : aDefault;
	}

	/**
	 * @return the time after which an unused entry closes itself; -1 (the default): never
	 */
	long getMaxUnuseTime() {
		// This default of -1 differs from the 0 that a group definition uses when it has no
		// maxunusetime.
		return getLongParam(MAX_UNUSE_TIME, -1);
	}

	int getNbTryOpen() {
		return (int) getLongParam(NB_TRY_OPEN, 3);
	}

	long getPoolSequenceTimeOut() {
		return getLongParam(PARAM_TIMEOUT_SEQUENCE, 60000);
	}

	long getRetryDelayOpen() {
		return getLongParam(RETRY_DELAY_OPEN, 60000);
	}

	/**
	 * @return the log folder of the web service server, under install.approot; null without it
	 */
	String getWSVCServerPath() {
		String wAppRoot = getParam(INSTALL_APPROOT);
		// Example: an install.approot of root gives root/SERVERSLOGS/WAWSVCSERVER, joined with the
		// platform separator.
		return (wAppRoot != null) ? new File(wAppRoot, WSVC_SERVER_DIR).getPath() : null;
	}
}
