/*
 * Reads the retry limits of pool requests from the configuration once, in the constructor. For a
 * failure, findWhy picks the key of socket.err.retry that names it. getMaxRetry then turns that
 * key into a retry count capped by socket.maxretry.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CException;
import com.ixvodex.util.IFormatedLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Retry rules of the pool requests: socket.maxretry, socket.err.default.maxretry and
 * socket.err.retry (a JSON map from an exception class or why code to its retries).
 */
class CPoolRequestTryConfig {

	static final String DEFAULT = "default";
	static final String ERR_DEFAULT_MAXRETRY = "socket.err.default.maxretry";
	static final String ERR_RETRY = "socket.err.retry";
	static final String MAXRETRY = "socket.maxretry";

	private static int getIntParam(CConfigBase aConfig, String aId) {
		String wValue = aConfig.getParam(aId);
		// A missing setting counts as 0; a value that is not an integer throws
		// NumberFormatException.
		return (wValue != null) ? Integer.parseInt(wValue.trim()) : 0;
	}

	/**
	 * Logs the rules, and so checks them.
	 */
	static void initPoolRequestConfigTry(IFormatedLog aLogger, CConfigBase aConfig) {
		aLogger.logLine(CPoolRequestTryConfig.class, "Request retries: " + new CPoolRequestTryConfig(aConfig));
	}

	private final int pDefaultMaxRetry;
	private final Map<String, Integer> pErrRetry = new HashMap<String, Integer>();
	private final int pMaxRetry;

	CPoolRequestTryConfig(CConfigBase aConfig) {
		pMaxRetry = getIntParam(aConfig, MAXRETRY);
		pDefaultMaxRetry = getIntParam(aConfig, ERR_DEFAULT_MAXRETRY);
		String wErrRetry = aConfig.getParam(ERR_RETRY);
		if (wErrRetry != null) {
			// The map is not parsed as real JSON: braces, quotes and whitespace are stripped, then
			// the text is split on commas and colons. For example {"IOException": 3, "12":
			// "default"} gives IOException mapped to 3, and 12 mapped to the value of
			// socket.err.default.maxretry. A pair without exactly one colon is skipped.
			for (String wPair : wErrRetry.replaceAll("[{}\"\\s]", "").split(",")) {
				String[] wKeyValue = wPair.split(":");
				if (wKeyValue.length == 2) {
					pErrRetry.put(wKeyValue[0], DEFAULT.equals(wKeyValue[1]) ? pDefaultMaxRetry : Integer.valueOf(wKeyValue[1]));
				}
			}
		}
	}

	/**
	 * @return the first cause of aThrowable named in socket.err.retry (its class or its why), else
	 *         the simple name of aThrowable
	 */
	String findWhy(Throwable aThrowable) {
		// The cause chain is walked from the outermost throwable. At each level the class simple
		// name is checked before the why code, so the match nearest the top wins.
		for (Throwable wCause = aThrowable; wCause != null; wCause = wCause.getCause()) {
			if (pErrRetry.containsKey(wCause.getClass().getSimpleName())) {
				return wCause.getClass().getSimpleName();
			}
			if (wCause instanceof CException && pErrRetry.containsKey(String.valueOf(((CException) wCause).getWhy()))) {
				return String.valueOf(((CException) wCause).getWhy());
			}
		}
		return (aThrowable != null) ? aThrowable.getClass().getSimpleName() : null;
	}

	/**
	 * @return the most retries of a request failed for aWhy: that of socket.err.retry within
	 *         socket.maxretry, 0 for another cause
	 */
	int getMaxRetry(String aWhy) {
		Integer wMax = pErrRetry.get(aWhy);
		// A why that is not listed gets 0 retries; for example a key set to 5 with socket.maxretry
		// at 3 yields 3.
		return (wMax != null) ? Math.min(wMax, pMaxRetry) : 0;
	}

	@Override
	public String toString() {
		return MAXRETRY + '=' + pMaxRetry + ' ' + ERR_DEFAULT_MAXRETRY + '=' + pDefaultMaxRetry + ' ' + ERR_RETRY + '=' + pErrRetry;
	}
}
