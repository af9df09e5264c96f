/*
 * Declares querying the last records of one level from activity log files, plus close and a
 * description.
 */
package com.ixvodex.util.logging;

/**
 * Reader of the files of an activity logger.
 */
public interface IActivityRequester {

	void close();

	/**
	 * @return the last aMaxResult records of the level aLevel, oldest first
	 */
	CActivityRequestReply getLogLevelRecords(String aLevel, int aMaxResult);

	String toStringDescr();
}
