/*
 * Checks the logs behind CXBaseObject: CXLog writes a file named after its base name in a
 * CXFileDir, CXLogConsole writes to System.out, and both get the same step, value and exception
 * lines from writeSome. A CXLog with a maximum count removes older files of its own base name,
 * which the rotation test counts. The file test also checks the open and close markers written by
 * logOpen and logClose.
 */
package com.ixvodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CXLogTest
{
  @Rule
  public TemporaryFolder pTmp = new TemporaryFolder();

  private static void writeSome(CXBaseObject aObj)
  {
    aObj.logOpen();
    // Lines between Begin and End of a step are indented by two spaces, as the expected text
    // shows.
    aObj.logBeginStep("step1");
    aObj.logWrite("inside");
    aObj.logWriteDescr("count", 12);
    aObj.logWriteDescr("name", "abc");
    aObj.logEndStep();
    // An exception is written as a JAVA EXCEPTION block with its class name and message.
    aObj.logWrite(new IllegalStateException("boom"));
  }

  @Test
  public void baseObjectLogsInAFolder() throws Exception
  {
    CXLog wLog = new CXLog(new CXFileDir(pTmp.getRoot().getPath()), "Job");
    writeSome(new CXBaseObject(wLog));
    assertEquals("Job.log", wLog.logGetName());
    // The file ends with CLOSE LOG only after logClose.
    wLog.logClose();
    assertFalse(wLog.isOpen());
    String wText = new CXFileText(pTmp.getRoot().getPath(), "Job.log").readAll();
    assertTrue(wText, wText.startsWith("Open log"));
    assertTrue(wText, wText.matches("(?s).*\\d Begin step1\\R.*\\d   inside\\R.*"));
    assertTrue(wText, wText.matches("(?s).*\\d   count=\\[12\\]\\R.*\\d   name=\\[abc\\]\\R.*\\d End step1\\R.*"));
    assertTrue(wText, wText.matches("(?s).*\\* JAVA EXCEPTION - java.lang.IllegalStateException.*Message:boom.*CLOSE LOG\\R"));
  }

  @Test
  public void baseObjectLogsOnTheConsole()
  {
    PrintStream wOld = System.out;
    ByteArrayOutputStream wOut = new ByteArrayOutputStream();
    // System.out is swapped for a buffer and put back in finally, even if writing fails.
    System.setOut(new PrintStream(wOut, true));
    try
    {
      writeSome(new CXBaseObject(new CXLogConsole()));
    }
    finally
    {
      System.setOut(wOld);
    }
    String wText = wOut.toString();
    assertTrue(wText, wText.matches("(?s).*\\d Begin step1\\R.*\\d   inside\\R.*\\d   count=\\[12\\]\\R.*\\d End step1\\R.*"));
    assertTrue(wText, wText.matches("(?s).*\\* JAVA EXCEPTION - java.lang.IllegalStateException.*Message:boom.*"));
  }

  @Test
  public void rotationKeepsNbMaxFiles() throws Exception
  {
    CXFileDir wDir = new CXFileDir(pTmp.getRoot().getPath());
    // Other.log has another base name, so the rotation leaves it alone.
    pTmp.newFile("Other.log");
    for (int wI = 0; wI < 4; wI++)
    {
      // Each run opens a new Srv log keeping at most 2 files; after four runs only runs 2 and 3
      // remain.
      CXLog wLog = new CXLog(wDir, "Srv", 2);
      assertTrue(wLog.logOpen());
      wLog.logWrite("run " + wI);
      wLog.logClose();
      // The pause keeps the modification times apart, so the date sort below is well defined.
      Thread.sleep(20);
    }
    CXSortListFiles wFiles = wDir.scanAllTextFiles("log", false);
    wFiles.sortByDateAsc();
    assertEquals(3, wFiles.size());
    assertEquals("Other.log", wFiles.get(0).getName());
    assertTrue(((CXFileText) wFiles.get(1)).readAll().contains("run 2"));
    assertTrue(((CXFileText) wFiles.get(2)).readAll().contains("run 3"));
    // logOpen returns false when the folder does not exist.
    assertFalse(new CXLog(new CXFileDir(wDir, "none"), "X").logOpen());
  }
}
