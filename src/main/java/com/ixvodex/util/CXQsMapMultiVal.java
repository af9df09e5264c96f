package com.ixvodex.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class for processing QS. - Based on a HashMap. 
 * - No duplicate keys.
 * - With this class, the same fid in a QS multi occurrence will be stored in an array.
 * 
 */

public class CXQsMapMultiVal extends CXQsAbstract<String, String[]> {

	/**
	 * A HashMap keeps no insertion order, so getEntries and toStringBuilder follow hash order, not
	 * query order.
	 */
	private HashMap<String, String[]> pMap;

	protected CXQsMapMultiVal() {
	}

	/*
	 * Returns the array of parsed entries
	 */
	public Map.Entry<String, String[]>[] getEntries() {
		return pMap.entrySet().toArray(new Map.Entry[pMap.size()]);
	}

	/**
	 * Return entry value. Return null, if there are no entry..
	 */
	public String[] getValue(String aKey) {
		// Returns the stored array itself; changing its elements changes the parsed values.
		return pMap.get(aKey);
	}

	protected void parseInit() {
		pMap = new HashMap<String, String[]>();
	}

	protected void parseAdd(String aKey, String aValue) {

		String[] valArray;
		// The array is copied one longer, never grown in place: a=1 then a=2 stores ["1","2"].
		String[] oldVals = pMap.get(aKey);
		if (oldVals != null) {
			valArray = Arrays.copyOf(oldVals, oldVals.length + 1);
			valArray[oldVals.length] = aValue;
		} else {
			valArray = new String[1];
			valArray[0] = aValue;
		}

		pMap.put(aKey, valArray);
	}

	public StringBuilder toStringBuilder(StringBuilder aSB) {

		Iterator<Map.Entry<String, String[]>> xIt = pMap.entrySet().iterator();
		while (xIt.hasNext()) {
			Map.Entry<String, String[]> wEnt = xIt.next();
			String wKey = encodeQs(wEnt.getKey());
			for (String xStr : wEnt.getValue()) {
				// '&' also goes before the first pair when aSB already holds text.
				if (aSB.length() != 0)
					aSB.append('&');
				aSB.append(wKey).append('=').append(encodeQs(xStr));
			}
		}
		return aSB;
	}

	/*
	 * Static
	 */

	public static CXQsMapMultiVal newQs(String aStr) {
		return (CXQsMapMultiVal) new CXQsMapMultiVal().parse(aStr);
	}

	public static CXQsMapMultiVal newQsKeyLowCase(String aStr) {
		return (CXQsMapMultiVal) new CXQsMapMultiVal().parse(aStr, '-', ' ');
	}

	public static CXQsMapMultiVal newQsLowCase(String aStr) {
		return (CXQsMapMultiVal) new CXQsMapMultiVal().parse(aStr, '-', '-');
	}

}
