package com.ixvodex.util;

/**
 * Integer facilities
 */
public class CIntFacilities {

	private static final char[] HEXA_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * @param aValue
	 *          an integer to convert
	 * @return chars a string of 10 chars with .x followed by 8 hexa digits, like: ".x1234ABCD"
	 */
	public static char[] int2HexaInChars(int aValue) {
		// Always 10 chars. For example, 255 gives ".x000000FF" and -1 gives ".xFFFFFFFF".
		char[] wResult = new char[10];
		wResult[0] = '.';
		wResult[1] = 'x';
		// The top nibble needs >>>. With >>, a value like 0x80000000 would shift to -8 and index
		// out of bounds. The lower masks are non-negative, so >> is fine there.
		wResult[2] = HEXA_DIGITS[((0xF0000000 & aValue) >>> 28)];
		wResult[3] = HEXA_DIGITS[((0x0F000000 & aValue) >> 24)];
		wResult[4] = HEXA_DIGITS[((0x00F00000 & aValue) >> 20)];
		wResult[5] = HEXA_DIGITS[((0x000F0000 & aValue) >> 16)];
		wResult[6] = HEXA_DIGITS[((0x0000F000 & aValue) >> 12)];
		wResult[7] = HEXA_DIGITS[((0x00000F00 & aValue) >> 8)];
		wResult[8] = HEXA_DIGITS[((0x000000F0 & aValue) >> 4)];
		wResult[9] = HEXA_DIGITS[(0x0000000F & aValue)];
		return wResult;
	}

	/**
	 * Fills a string builder with hexadecimal value of the given integer.
	 * Example: .x1234ABCD
	 * @param aSB
	 *          a stringbuilder to use
	 * @param aValue
	 *          an integer to convert
	 * @return the same aSB now with the hexa string added
	 */
	public static StringBuilder int2HexaInSB(StringBuilder aSB, int aValue) {
		aSB.append('.');
		aSB.append('x');
		// Unsigned shift for the sign nibble, as in int2HexaInChars.
		aSB.append(HEXA_DIGITS[((0xF0000000 & aValue) >>> 28)]);
		aSB.append(HEXA_DIGITS[((0x0F000000 & aValue) >> 24)]);
		aSB.append(HEXA_DIGITS[((0x00F00000 & aValue) >> 20)]);
		aSB.append(HEXA_DIGITS[((0x000F0000 & aValue) >> 16)]);
		aSB.append(HEXA_DIGITS[((0x0000F000 & aValue) >> 12)]);
		aSB.append(HEXA_DIGITS[((0x00000F00 & aValue) >> 8)]);
		aSB.append(HEXA_DIGITS[((0x000000F0 & aValue) >> 4)]);
		aSB.append(HEXA_DIGITS[(0x0000000F & aValue)]);
		return aSB;
	}

	/**
	 * @param aValue
	 *          integer to convert
	 * @return the string containing hexadecimal value of a.
	 */
	public static String int2HexaInString(int aValue) {
		// A capacity of 16 covers the 10 appended chars.
		return int2HexaInSB(new StringBuilder(16), aValue).toString();
	}

	/**
	 * @param aStr
	 *          to clean & parse (only digit in aStr will be used)
	 * @param aDefaultVal
	 *          , will be assigned when aStr is not ok for parse purpose.
	 * @return Int parsed from string.
	 */
	public static int cleandedStrToInt(String aStr, int aDefaultVal) {
		int wInt = aDefaultVal;
		if (aStr != null) {
			int wMax = aStr.length();
			if (wMax > 0) {
				// Every non-digit, including '-', is dropped, so "-12a3" gives 123. No digits, or
				// more than fit in an int, fall back to aDefaultVal.
				StringBuilder wSB = new StringBuilder(wMax);
				for (int wI = 0; wI < wMax; ++wI) {
					char wChar = aStr.charAt(wI);
					if (Character.isDigit(wChar)) {
						wSB.append(wChar);
					}
				}
				wInt = secureParseInt(wSB.toString(), aDefaultVal);
			}
		}
		return wInt;
	}

	/**
	 * "Secure" <code>Integer.parseInt()</code> which will NOT throw an exception.
	 * @param aStr
	 *          to parse
	 * @param aDefaultVal
	 *          , will be assigned when aStr not ok for parse purpose.
	 * @return Int parsed from string.
	 */
	public static int secureParseInt(String aStr, int aDefaultVal) {
		try {
			// Null, empty or out-of-range input such as "2147483648" returns aDefaultVal.
			return Integer.parseInt(aStr);
		} catch (Exception e) {
			return aDefaultVal;
		}
	}
}
