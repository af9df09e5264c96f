/*
 * Formats the current clock reading via CStringFacilities; each call reads the clock anew, so
 * consecutive stamps may differ.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.util.CStringFacilities;

/**
 * Time stamps of the comm layer's descriptions.
 */
public class CDuration {

	/**
	 * @return the current time as "yyyyMMddHHmmss"
	 */
	public static String getStampInStr() {
		return CStringFacilities.timeToStringAAAAMMJJHHMMSS(System.currentTimeMillis());
	}
}
