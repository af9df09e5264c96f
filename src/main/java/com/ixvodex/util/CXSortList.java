/*
 * An ArrayList whose add inserts each element at its sorted place with a linear scan from the end,
 * so equal elements keep their insertion order.
 */
package com.ixvodex.util;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A list kept sorted: add inserts each element after those that do not sort after it.
 */
public class CXSortList<T> extends ArrayList<T> {

	private static final long serialVersionUID = -8214374660328862394L;

	private Comparator<T> pComparator;

	/**
	 * Natural order, ascending.
	 */
	public CXSortList() {
		this(true);
	}

	/**
	 * Natural order, ascending or descending.
	 */
	@SuppressWarnings("unchecked")
	public CXSortList(boolean aAsc) {
		// The cast defers the check, so an element that is not Comparable fails with
		// ClassCastException only when compared.
		Comparator<T> wNatural = (aA, aB) -> ((Comparable<T>) aA).compareTo(aB);
		pComparator = aAsc ? wNatural : wNatural.reversed();
	}

	public CXSortList(Comparator<T> aComparator) {
		pComparator = aComparator;
	}

	public void setComparator(Comparator<T> aComparator) {
		// The existing elements are not reordered; only later adds use the new comparator.
		pComparator = aComparator;
	}

	@Override
	public boolean add(T aElem) {
		int wIdx = size();
		// Scanning from the end makes an in-order append cost one comparison. Example: adding 3 to
		// [1,3,5] stops before the existing 3, giving [1,3,3,5].
		while (wIdx > 0 && pComparator.compare(get(wIdx - 1), aElem) > 0) {
			wIdx--;
		}
		super.add(wIdx, aElem);
		return true;
	}
}
