/*
 * Keeps elements ordered by an identifier the subclass extracts and compares, so insertion and
 * lookup both use binary search; the order holds only while elements are added through addSorted.
 */
package com.ixvodex.util;

import java.util.ArrayList;

/**
 * List kept sorted on the identifier of its elements, searched by binary search. Subclasses say
 * how an element gives its identifier and how two identifiers compare.
 */
public abstract class CXSortedListSearchId<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	/**
	 * Compares two identifiers: negative, 0 or positive as for compareTo, -2 when either is not of
	 * the expected type.
	 */
	protected abstract int compareElem(Object aId1, Object aId2);

	protected abstract Object getElemId(T aElem);

	/**
	 * Inserts aElem after the elements whose identifier is lower or equal.
	 */
	public void addSorted(T aElem) {
		int wLow = 0;
		int wHigh = size();
		Object wId = getElemId(aElem);
		// Upper-bound search: wLow ends at the first element whose id is greater. Example: with
		// ids [1,2,2,4], adding 2 ends at index 3, after both 2s.
		while (wLow < wHigh) {
			// The unsigned shift halves the sum correctly even if it overflows int.
			int wMid = (wLow + wHigh) >>> 1;
			if (compareElem(getElemId(get(wMid)), wId) <= 0) {
				wLow = wMid + 1;
			} else {
				wHigh = wMid;
			}
		}
		add(wLow, aElem);
	}

	/**
	 * Returns the element whose identifier equals aId, null when there is none.
	 */
	public T findElem(Object aId) {
		int wLow = 0;
		int wHigh = size() - 1;
		while (wLow <= wHigh) {
			int wMid = (wLow + wHigh) >>> 1;
			// With duplicate ids any one of them may be returned, and a -2 from a type mismatch
			// reads as lower and moves the search right.
			int wCmp = compareElem(getElemId(get(wMid)), aId);
			if (wCmp == 0) {
				return get(wMid);
			} else if (wCmp < 0) {
				wLow = wMid + 1;
			} else {
				wHigh = wMid - 1;
			}
		}
		return null;
	}
}
