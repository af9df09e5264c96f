/*
 * Static text helpers, mostly thin wrappers over String and CStringFacilities, that cut at
 * separators, pad on the left, read booleans and integers and print exception stacks.
 */
package com.ixvodex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * String helpers: repeat, cut at the last separator, right alignment, conversions.
 */
public class CXStringUtils {

	public static String strFromChar(char aChar, int aNb) {
		return CStringFacilities.buildStringFromChar(aChar, aNb);
	}

	/**
	 * @return the text after the last aSep, or the whole text without one
	 */
	public static String strRightBack(String aText, char aSep) {
		// lastIndexOf gives -1 without the separator, so substring(0) keeps the whole text.
		// Example: ("a/b/c", '/') gives "c".
		return aText.substring(aText.lastIndexOf(aSep) + 1);
	}

	/**
	 * @return the text before the last aSep, or the whole text without one
	 */
	public static String strLeftBack(String aText, char aSep) {
		int wPos = aText.lastIndexOf(aSep);
		// Example: ("a/b/c", '/') gives "a/b".
		return wPos < 0 ? aText : aText.substring(0, wPos);
	}

	/**
	 * @return the text padded on the left with aChar to aLen characters
	 */
	public static String strAdjustRight(String aText, int aLen, char aChar) {
		// A text longer than aLen is kept whole, since a negative count gives no padding. Example:
		// ("42", 5, '0') gives "00042".
		return strFromChar(aChar, aLen - aText.length()) + aText;
	}

	public static String strAdjustRight(long aValue, int aLen) {
		// The sign counts in the width: -7 at width 4 gives "  -7".
		return strAdjustRight(String.valueOf(aValue), aLen, ' ');
	}

	public static String boolToYesNo(boolean aValue) {
		return aValue ? "yes" : "no";
	}

	public static String getExceptionStack(Throwable aThrowable) {
		StringWriter wSW = new StringWriter();
		// The stack, with any causes, is printed into memory rather than to the error stream.
		aThrowable.printStackTrace(new PrintWriter(wSW));
		return wSW.toString();
	}

	/**
	 * @return "" for null, else the text, trimmed if aTrim
	 */
	public static String notEmpty(String aText, boolean aTrim) {
		return aText == null ? "" : aTrim ? aText.trim() : aText;
	}

	public static String strReplaceAll(String aText, String aWhat, String aBy) {
		return aText.replace(aWhat, aBy);
	}

	/**
	 * @return true for "true", "yes" or "1", case ignored
	 */
	public static boolean strToBoolean(String aText) {
		// Any other text, such as "on", "y" or null, gives false.
		return "true".equalsIgnoreCase(aText) || "yes".equalsIgnoreCase(aText) || "1".equals(aText);
	}

	public static int strToInt(String aText, int aDefault) {
		// Trimmed first so " 12 " parses; a null text is passed on as null.
		return CIntFacilities.secureParseInt(aText != null ? aText.trim() : null, aDefault);
	}
}
