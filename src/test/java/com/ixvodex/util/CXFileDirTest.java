/*
 * Checks CXFileDir.scanAllTextFiles: it finds files by one extension or several separated by ;,
 * goes into subfolders only when asked, and returns a CXSortListFiles of CXFileText items, which
 * names sorts by date, oldest first, before taking their names.
 */
package com.ixvodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CXFileDirTest
{
  @Rule
  public TemporaryFolder pTmp = new TemporaryFolder();

  private void newFile(String aPath, long aTime) throws Exception
  {
    File wFile = new File(pTmp.getRoot(), aPath);
    wFile.getParentFile().mkdirs();
    wFile.createNewFile();
    // The modification time sets the sort order, whatever the creation order.
    wFile.setLastModified(aTime);
  }

  private static List<String> names(CXSortListFiles aList)
  {
    aList.sortByDateAsc();
    List<String> wNames = new ArrayList<String>();
    for (File wFile : aList)
    {
      assertTrue(wFile instanceof CXFileText);
      wNames.add(wFile.getName());
    }
    return wNames;
  }

  @Test
  public void scanAllTextFilesByExtension() throws Exception
  {
    newFile("b.log", 3000000);
    newFile("a.log", 2000000);
    newFile("c.txt", 1000000);
    newFile("sub/d.log", 1000000);
    newFile("sub/sub2/e.log", 4000000);
    CXFileDir wDir = new CXFileDir(pTmp.getRoot().getPath());
    // Without recursion only a.log and b.log in the root match; c.txt is left out by its
    // extension.
    assertEquals(List.of("a.log", "b.log"), names(wDir.scanAllTextFiles("log", false)));
    assertEquals(List.of("d.log", "a.log", "b.log", "e.log"), names(wDir.scanAllTextFiles("log", true)));
    // c.txt and d.log share the same time; the expected order puts c.txt first.
    assertEquals(List.of("c.txt", "d.log", "a.log", "b.log", "e.log"), names(wDir.scanAllTextFiles("log;txt", true)));
  }
}
