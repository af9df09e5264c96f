/*
 * Declares how a container of files lists its own entries and fills a CXSortListFiles with scans
 * of them; each scan takes the list to fill, a FileFilter, a sub-folder switch and a text-file
 * switch, and returns a list.
 */
package com.ixvodex.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * What holds files (an archive): its own entries, and the scans of all of them.
 */
public interface IXFilesContainer {

	ArrayList<File> getMyFiles(FileFilter aFilter, boolean aWithDirs, boolean aInstanciateTxtFiles) throws Exception;

	CXSortListFiles scanAll(CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs, boolean aInstanciateTxtFiles) throws Exception;

	CXSortListFiles scanAllDirs(CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs, boolean aInstanciateTxtFiles) throws Exception;

	CXSortListFiles scanAllFiles(CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs, boolean aInstanciateTxtFiles) throws Exception;
}
