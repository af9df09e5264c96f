/*
 * Static helpers that build text: " id=[values]" descriptions and XML attributes appended to a
 * caller's StringBuilder, zero padding, left alignment, and times formatted through
 * SimpleDateFormat. The appending methods return the same builder so calls can be chained, and the
 * String variants wrap them around a fresh builder. All padding goes through buildStringFromChar
 * and buildStringFromString, which return an empty string for a count of zero or less, so a text
 * already at or past the width is left as it is.
 */
package com.ixvodex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String helpers: descriptions " id=[value]", XML attributes, padding, alignment and time strings.
 */
public class CStringFacilities {

	/**
	 * Appends " id=[value]", or " id=[v1,v2]" for several values.
	 */
	public static StringBuilder addInStringDescr(StringBuilder aSB, String aId, Object... aValues) {
		aSB.append(' ').append(aId).append("=[");
		// A null varargs array, as from a cast (Object[]) null, prints as "null"; a single null
		// element goes through the loop instead, where StringBuilder.append also prints "null".
		if (aValues == null) {
			aSB.append("null");
		} else {
			for (int wI = 0; wI < aValues.length; wI++) {
				// Example: values 1 and "a" give " id=[1,a]", and no values give " id=[]".
				if (wI > 0) {
					aSB.append(',');
				}
				aSB.append(aValues[wI]);
			}
		}
		return aSB.append(']');
	}

	public static String toStringDescr(String aId, Object... aValues) {
		return addInStringDescr(new StringBuilder(64), aId, aValues).toString();
	}

	/**
	 * Appends an XML attribute: " id="value"".
	 */
	public static StringBuilder addInStringAttributs(StringBuilder aSB, String aId, Object aValue) {
		return aSB.append(' ').append(aId).append("=\"").append(aValue).append('"');
	}

	public static String sprintf(String aFormat, Object... aValues) {
		return String.format(aFormat, aValues);
	}

	public static String getClasseName(Class<?> aClass) {
		return aClass.getSimpleName();
	}

	public static String stripRightWhiteAndControl(String aText) {
		int wEnd = aText.length();
		// Every char at or below the space is cut from the end, which covers tabs, CR, LF and the
		// other control characters; an all-blank text gives "".
		while (wEnd > 0 && aText.charAt(wEnd - 1) <= ' ') {
			wEnd--;
		}
		return aText.substring(0, wEnd);
	}

	private static String formatTime(String aPattern, long aTime) {
		// A formatter is built on each call because SimpleDateFormat instances are not thread
		// safe; it uses the default time zone and locale.
		return new SimpleDateFormat(aPattern).format(new Date(aTime));
	}

	public static String getTimeStringMMSSmmm() {
		return formatTime("mm:ss.SSS", System.currentTimeMillis());
	}

	public static String getValueTimeStringAAAAMMJJ() {
		return formatTime("yyyyMMdd", System.currentTimeMillis());
	}

	public static String time2StringSepHHMMSSmmm(long aTime, char aSep) {
		// The separator is quoted as a literal in the pattern so that a letter is not read as a
		// field; with ':' a time looks like "14:05:09:042", with HH on 24 hours.
		return formatTime("HH'" + aSep + "'mm'" + aSep + "'ss'" + aSep + "'SSS", aTime);
	}

	/**
	 * @return the day of the year then the time, like "123 14:05:09.042"
	 */
	public static String time2StringJJJHHMMSSmmm(long aTime) {
		return formatTime("DDD HH:mm:ss.SSS", aTime);
	}

	public static String timeToStringAAAAMMJJHHMMSS(long aTime) {
		return formatTime("yyyy/MM/dd HH:mm:ss", aTime);
	}

	/**
	 * Pads a number with zeros on the left: ("7", 3) gives "007".
	 */
	public static String padNum2String(String aNum, int aLen) {
		// Example: ("123", 2) returns "123" unchanged, so the text is never truncated.
		return aNum.length() >= aLen ? aNum : buildStringFromChar('0', aLen - aNum.length()) + aNum;
	}

	public static String padNumString(int aNum, int aLen) {
		return padNum2String(String.valueOf(aNum), aLen);
	}

	/**
	 * Appends the text padded with spaces on the right to the given width (longer texts are kept).
	 */
	public static StringBuilder addAlignStringToLeftInSB(StringBuilder aSB, String aText, int aLen) {
		aSB.append(aText);
		// Counting starts at the text length, so a text of aLen or more gets no space. Example:
		// ("ab", 4) appends "ab  ".
		for (int wI = aText.length(); wI < aLen; wI++) {
			aSB.append(' ');
		}
		return aSB;
	}

	public static String alignStringToLeft(String aText, int aLen) {
		return addAlignStringToLeftInSB(new StringBuilder(aLen), aText, aLen).toString();
	}

	public static String buildStringFromChar(char aChar, int aNb) {
		return buildStringFromString(String.valueOf(aChar), aNb);
	}

	public static String buildStringFromString(String aText, int aNb) {
		// String.repeat throws on a negative count, so the check turns a count of zero or less
		// into "".
		return aNb > 0 ? aText.repeat(aNb) : "";
	}
}
