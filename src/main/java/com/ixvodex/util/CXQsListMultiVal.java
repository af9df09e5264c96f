package com.ixvodex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Class for processing QS. - Based on an ArrayList. - No duplicate keys. - Conservation of the order of the parameters. - With this class, the same fid in a QS
 * multi occurrence will be stored in an array.
 * 
 * Use the QS parsed parameters are stored in a table of list, which can be retrieved using getEntries()
 * 
 */

public class CXQsListMultiVal extends CXQsAbstract<String, String[]> {

	/*
	 * Private properties
	 */
	private ArrayList<CXQsList.CXQsListEntry<String, String[]>> pList;

	/*
	 * Private constructor
	 */
	private CXQsListMultiVal() {
	}

	/*
	 * Init
	 */
	protected void parseInit() {
		pList = new ArrayList<CXQsList.CXQsListEntry<String, String[]>>();
	}

	/*
	 * Call when a parameter is added
	 */
	protected void parseAdd(String aKey, String aValue) {

		String[] valArray;
		// Values are copied into a new array one longer than the old one, so an array returned
		// earlier by getValue is not changed. Adding a=1 then a=2 gives ["1","2"].
		String[] oldVals = getValue(aKey);
		if (oldVals != null) {
			valArray = Arrays.copyOf(oldVals, oldVals.length + 1);
			valArray[oldVals.length] = aValue;
		} else {
			valArray = new String[1];
			valArray[0] = aValue;
		}
		// The entry is replaced at its old index, so a key keeps the position of its first
		// occurrence. Adding a=1, b=2, a=3 gives a=[1,3], b=[2], written back as a=1&a=3&b=2.
		int wIdx = indexOf(aKey);
		if (wIdx != -1) // existing key: replace its entry in place
			pList.set(wIdx, new CXQsList.CXQsListEntry<String, String[]>(aKey, valArray));
		else
			pList.add(new CXQsList.CXQsListEntry<String, String[]>(aKey, valArray));
	}

	/**
	 * toStringBuilder - Appends the parameters to aSB as a query string, one pair per value, in list order.
	 */
	public StringBuilder toStringBuilder(StringBuilder aSB) {
		for (CXQsList.CXQsListEntry<String, String[]> xEntry : pList) {
			String wKey = encodeQs(xEntry.getKey());
			// Each value is written as its own key=value pair, and the key is encoded only once.
			for (String xVal : xEntry.getValue()) {
				// As in the single-value list, '&' also follows any text already in aSB.
				if (aSB.length() != 0)
					aSB.append('&');
				aSB.append(wKey).append('=').append(encodeQs(xVal));
			}
		}

		return aSB;
	}

	/*
	 * Returns the array of parsed entries
	 */
	public Map.Entry<String, String[]>[] getEntries() {
		return pList.toArray(new CXQsList.CXQsListEntry[pList.size()]);
	}

	/**
	 * Return entry value. Return null, if there are no entry..
	 */
	public String[] getValue(String aKey) {

		for (CXQsList.CXQsListEntry<String, String[]> xEntry : pList) {
			if (xEntry.getKey().equals(aKey)) // fid
				return xEntry.getValue(); // Returns the value
		}
		return null;
	}

	/**
	 * Returns the index of first occurrence of the key passed In terms, return the index of the first key compatible with the passed value key (see
	 * equals() of each value) Return -1, key does not exist
	 */
	public int indexOf(String aKey) {
		for (int i = 0; i < pList.size(); i++) {
			CXQsList.CXQsListEntry<String, String[]> wEntry = pList.get(i);
			if (wEntry.getKey().equals(aKey)) // fid
				return i; // Returns the index
		}
		return -1;
	}

	/*
	 * Static
	 */

	public static CXQsListMultiVal newQs(String aStr) {
		return (CXQsListMultiVal) new CXQsListMultiVal().parse(aStr);
	}

	public static CXQsListMultiVal newQsKeyLowCase(String aStr) {
		return (CXQsListMultiVal) new CXQsListMultiVal().parse(aStr, '-', ' ');
	}

	public static CXQsListMultiVal newQsLowCase(String aStr) {
		return (CXQsListMultiVal) new CXQsListMultiVal().parse(aStr, '-', '-');
	}

}
