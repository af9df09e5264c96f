package com.ixvodex.util;

import java.util.ArrayList;
import java.util.Map;

/**
 * Class for processing QS. - Based on an ArrayList - Duplicate keys option. - Conservation of the order of the parameters.
 * 
 * Use the QS parsed parameters are stored in a table of list, which can be retrieved using
 * getEntries()
 * 
 */

public class CXQsList extends CXQsAbstract<String, String> {

	/*
	 * Private properties
	 */
	private ArrayList<CXQsListEntry<String, String>> pList;
	/**
	 * Unique keys are the default; only newQs(String, boolean) and the lowercase factories can
	 * turn this off.
	 */
	private boolean pUnicKey = true;

	/*
	 * Private constructor
	 */
	private CXQsList(boolean aUnicKey) {
		pUnicKey = aUnicKey;
	}

	/*
	 * Returns the array of parsed entries
	 */
	public Map.Entry<String, String>[] getEntries() {
		// pList is created by parseInit, so this needs a parsed instance. Entries come back in
		// list order.
		return pList.toArray(new CXQsList.CXQsListEntry[pList.size()]);
	}

	/*
	 * Init
	 */
	protected void parseInit() {
		pList = new ArrayList<CXQsListEntry<String, String>>();
	}

	/*
	 * Call when a parameter is added
	 */
	protected void parseAdd(String aKey, String aValue) {

		// With unique keys, the earlier pair is removed and the new one is appended. The last
		// value wins and the key moves to the end: adding a=1, b=2, a=3 in turn leaves b=2, a=3.
		if (pUnicKey) {
			int wIdx = indexOf(aKey);
			if (wIdx != -1) // duplicate key
				pList.remove(wIdx);
		}
		pList.add(new CXQsListEntry<String, String>(aKey, aValue));
	}

	/**
	 * toStringBuilder - Appends the parameters to aSB as a query string, in list order.
	 */
	public StringBuilder toStringBuilder(StringBuilder aSB) {
		for (CXQsList.CXQsListEntry<String, String> xEntry : pList) {
			// The separator depends on the builder's length, so appending to a non-empty builder
			// also puts '&' before the first pair.
			if (aSB.length() != 0)
				aSB.append('&');
			aSB.append(encodeQs(xEntry.getKey())).append('=').append(encodeQs(xEntry.getValue()));
		}
		return aSB;
	}

	/**
	 * Return entry value. Return null, if there are no entry..
	 */
	public String getValue(String aKey) {
		for (CXQsList.CXQsListEntry<String, String> xEntry : pList) {
			// Keys match by equals, so case counts. A null aKey never matches and yields null.
			if (xEntry.getKey().equals(aKey)) // fid
				return xEntry.getValue(); // Returns the value
		}
		return null;
	}

	/**
	 * Returns the index of first occurrence of the key passed In terms, return the index of the first key compatible with the passed
	 * value key (see equals() of each value) Return -1, key does not exist
	 */
	public int indexOf(String aKey) {
		for (int i = 0; i < pList.size(); i++) {
			CXQsList.CXQsListEntry<String, String> wEntry = pList.get(i);
			// Same match rule as getValue. The first index is returned, which is the only one when
			// keys are unique.
			if (wEntry.getKey().equals(aKey)) // fid
				return i; // Returns the index
		}
		return -1;
	}

	/*
	 * Static
	 */

	public static class CXQsListEntry<ClassKey, ClassValue> implements Map.Entry<ClassKey, ClassValue> {

		private ClassKey pKey;
		private ClassValue pValue;

		public CXQsListEntry(ClassKey aKey, ClassValue aValue) {
			pKey = aKey;
			pValue = aValue;
		}

		public ClassKey getKey() {
			return pKey;
		}

		public ClassValue getValue() {
			return pValue;
		}

		public ClassValue setValue(ClassValue aValue) {
			pValue = aValue;
			return aValue;
		}

		@Override
		public int hashCode() {
			// Key hash XOR value hash, with null as 0, as the Map.Entry contract requires, so
			// these entries hash like any other Map.Entry.
			return ((pKey == null) ? 0 : pKey.hashCode()) ^ ((pValue == null) ? 0 : pValue.hashCode());
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean equals(Object o) {
			// Compares against any Map.Entry implementation, by key then value, with null equal
			// only to null.
			if (!(o instanceof Map.Entry))
				return false;
			Map.Entry<Object, Object> e = (Map.Entry<Object, Object>) o;
			Object k1 = getKey();
			Object k2 = e.getKey();
			if (k1 == k2 || (k1 != null && k1.equals(k2))) {
				Object v1 = getValue();
				Object v2 = e.getValue();
				if (v1 == v2 || (v1 != null && v1.equals(v2)))
					return true;
			}
			return false;
		}
	}

	public static CXQsList newQs(String aStr) {
		return (CXQsList) new CXQsList(true).parse(aStr);
	}

	public static CXQsList newQs(String aStr, boolean aUnicKey) {
		return (CXQsList) new CXQsList(aUnicKey).parse(aStr);
	}

	public static CXQsList newQsKeyLowCase(String aStr, boolean aUnicKey) {
		return (CXQsList) new CXQsList(aUnicKey).parse(aStr, '-', ' ');
	}

	public static CXQsList newQsLowCase(String aStr, boolean aUnicKey) {
		return (CXQsList) new CXQsList(aUnicKey).parse(aStr, '-', '-');
	}

}
