/*
 * Parses a query string of key=value pairs joined by '&' and hands each decoded pair to the
 * subclass, which owns the store: parseInit runs first to reset it, then parseAdd once per pair in
 * order. Keys and values are URL decoded as UTF-8 and may be lower cased. encodeQs does the
 * reverse encoding for one text.
 */
package com.ixvodex.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Base of the query strings "k=v&k=v": parses (URL decoding, case options) into the subclass's
 * store and encodes back.
 */
public abstract class CXQsAbstract<K, V> {

	public CXQsAbstract<K, V> parse(String aStr) {
		return parse(aStr, ' ', ' ');
	}

	/**
	 * @param aKeyCase
	 *          '-' puts the keys in lower case, ' ' keeps them
	 * @param aValCase
	 *          the same for the values
	 */
	public CXQsAbstract<K, V> parse(String aStr, char aKeyCase, char aValCase) {
		parseInit();
		if (aStr != null) {
			// Empty pieces, as in "a=1&&b=2", are skipped; a piece without '=' gives an empty
			// value, and only the first '=' splits, so "a=b=c" gives key "a" and value "b=c".
			for (String wPair : aStr.split("&")) {
				if (wPair.length() != 0) {
					int wPos = wPair.indexOf('=');
					String wKey = decodeQs(wPos < 0 ? wPair : wPair.substring(0, wPos));
					String wValue = wPos < 0 ? "" : decodeQs(wPair.substring(wPos + 1));
					parseAdd(aKeyCase == '-' ? wKey.toLowerCase() : wKey, aValCase == '-' ? wValue.toLowerCase() : wValue);
				}
			}
		}
		return this;
	}

	/** URL decoding; a text with a '%' not followed by two hex digits is kept as is */
	private static String decodeQs(String aStr) {
		try {
			// The decoder also turns '+' into a space.
			return URLDecoder.decode(aStr, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return aStr;
		}
	}

	public String encodeQs(String aStr) {
		return URLEncoder.encode(aStr, StandardCharsets.UTF_8);
	}

	protected abstract void parseInit();

	protected abstract void parseAdd(String aKey, String aValue);
}
