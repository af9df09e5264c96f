/*
 * Checks that CFormatedLog creates its file only on the first write, named Log_ plus the given
 * name inside the given folder, and writes time-stamped lines with the caller's simple class name.
 */
package com.ixvodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CFormatedLogTest
{
  @Rule
  public TemporaryFolder pTmp = new TemporaryFolder();

  @Test
  public void opensOnFirstUseAndWritesEntries() throws Exception
  {
    IFormatedLog wLog = new CFormatedLog("pool.log", pTmp.getRoot().getPath());
    File wFile = new File(((CFormatedLog) wLog).getFilePath());
    assertEquals(new File(pTmp.getRoot(), "Log_pool.log"), wFile);
    // Building the log does not create the file yet.
    assertFalse(wFile.exists());
    wLog.logTitle(this, "Title");
    wLog.logLine(this, "Line A\u00a7Text of A");
    // logDescr writes the name=[value] form.
    wLog.logDescr("id2", 1236);
    wLog.logErr(this, "Line B", new Exception("failure B"));
    String wText = new CXFileText(pTmp.getRoot().getPath(), "Log_pool.log").readAll();
    String[] wLines = wText.split("\\R");
    // Each line starts with hours, minutes, seconds and milliseconds.
    assertTrue(wLines[0], wLines[0].matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3} CFormatedLogTest Title"));
    assertTrue(wLines[1], wLines[1].endsWith(" CFormatedLogTest Line A"));
    assertEquals("\tText of A", wLines[2]);
    assertTrue(wLines[3], wLines[3].contains("id2=[1236]"));
    // logErr writes the line, then a line ending in ERROR, then the exception text on a
    // tab-indented line.
    assertTrue(wText, wText.matches("(?s).* CFormatedLogTest Line B\\R.* ERROR\\R\\t.*failure B.*"));
  }
}
