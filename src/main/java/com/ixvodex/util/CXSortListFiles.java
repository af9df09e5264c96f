/*
 * A sorted list of files that can switch from path order to last-modified order.
 */
package com.ixvodex.util;

import java.io.File;
import java.util.Comparator;

/**
 * A list of files that sorts itself by date.
 */
public class CXSortListFiles extends CXSortList<File> {

	private static final long serialVersionUID = 1L;

	/** Oldest first, also for the files added afterwards */
	public void sortByDateAsc() {
		Comparator<File> wByDate = Comparator.comparingLong(File::lastModified);
		setComparator(wByDate);
		// The existing elements are re-sorted, since add alone would not move them.
		sort(wByDate);
	}
}
