/*
 * Formats the current date or time with SimpleDateFormat patterns in the default time zone, any
 * separator quoted as a literal; each call builds its own formatter, so threads share nothing.
 */
package com.ixvodex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Current date and time as strings.
 */
class CXDateTime {

	private static String now(String aPattern) {
		return new SimpleDateFormat(aPattern).format(new Date());
	}

	static String time2StrJJMMAAAA(char aSep) {
		return now("dd'" + aSep + "'MM'" + aSep + "'yyyy");
	}

	static String time2StrHHMMSS(char aSep) {
		return now("HH'" + aSep + "'mm'" + aSep + "'ss");
	}

	static String time2StrHHMMSS() {
		return now("HHmmss");
	}

	static String time2StrAAAAMMJJ() {
		return now("yyyyMMdd");
	}
}
