/*
 * Logger of request outcomes; callers such as CPoolThreadExecutor check isInfoLoggable or
 * isErrorLoggable before building the line.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

/**
 * Activity log of the requests run by the entries of a group.
 */
public interface IPoolEntriesLogger {

	boolean isErrorLoggable();

	boolean isInfoLoggable();

	void logRequestError(Object aLogger, String aMethod, String aLine, Throwable e);

	void logRequestInfo(Object aLogger, String aMethod, String aLine);
}
