/*
 * Comparator for property entries that compares keys or values by their string forms, with the
 * result negated for descending order.
 */
package com.ixvodex.util;

import java.util.Comparator;
import java.util.Map;

/**
 * Compares properties entries by key or by value, as strings, ascending or descending.
 */
public class CPropertiesComparator<T extends Map.Entry<Object, Object>> implements Comparator<T> {

	private final boolean pAsc;

	private final boolean pByKey;

	public CPropertiesComparator(boolean aAsc, boolean aByKey) {
		pAsc = aAsc;
		pByKey = aByKey;
	}

	public int compare(T aA, T aB) {
		// Compared as text, so "10" sorts before "9" and a null becomes "null".
		int wResult = pByKey ? String.valueOf(aA.getKey()).compareTo(String.valueOf(aB.getKey()))
				: String.valueOf(aA.getValue()).compareTo(String.valueOf(aB.getValue()));
		// Negating the result flips the order for descending sorts.
		return pAsc ? wResult : -wResult;
	}
}
