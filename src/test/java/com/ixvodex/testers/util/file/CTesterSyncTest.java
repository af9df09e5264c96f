/*
 * Builds a source folder and a target folder with fixed modification times, then runs CTesterSync
 * over them while logging. It reads the log back to check which add, sync and delete actions it
 * reported. Unchanged files and the .svn folder must not show. The target must keep its three
 * files, so the run only logs and changes nothing.
 */
package com.ixvodex.testers.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXLog;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CTesterSyncTest
{
  @Rule
  public TemporaryFolder pTmp = new TemporaryFolder();

  /**
   * Creates the parent folders first, then pins the time; same.txt has equal times on both sides
   * and changed.txt has different ones, and only the latter is reported.
   */
  private void newFile(String aPath, long aTime) throws Exception
  {
    File wFile = new File(pTmp.getRoot(), aPath);
    wFile.getParentFile().mkdirs();
    wFile.createNewFile();
    wFile.setLastModified(aTime);
  }

  @Test
  public void dryRunLogsAddDeleteAndSync() throws Exception
  {
    newFile("from/new.txt", 1000000);
    newFile("from/same.txt", 1000000);
    newFile("from/changed.txt", 2000000);
    newFile("from/.svn/entries", 1000000);
    newFile("from/sub/deep.txt", 1000000);
    newFile("target/same.txt", 1000000);
    newFile("target/changed.txt", 1000000);
    newFile("target/old.txt", 1000000);
    CXFileDir wLogDir = new CXFileDir(pTmp.newFolder("logs").getPath());
    CXLog wLog = new CXLog(wLogDir, "sync");
    wLog.logOpen();
    // The target folder is passed first and the source second.
    new CTesterSync(wLog, new CXFileDir(pTmp.getRoot().getPath(), "target"),
        new CXFileDir(pTmp.getRoot().getPath(), "from")).synchronize();
    wLog.logClose();
    String wText = new CXFileText(wLogDir, "sync.log").readAll();
    assertTrue(wText, wText.contains("addOneFile=[new.txt] in [target->]."));
    assertTrue(wText, wText.contains("addOneDir=[sub] in [target->] from [from--->/sub]."));
    assertTrue(wText, wText.contains("addOneFile=[deep.txt] in [target->/sub]."));
    assertTrue(wText, wText.contains("doSyncOne=[changed.txt] in [target->] from [from--->/changed.txt]."));
    assertTrue(wText, wText.contains("doDeleteOne=[old.txt] in [target->]."));
    // Neither the file with equal times nor anything under .svn may appear in the log.
    assertFalse(wText, wText.contains("same.txt") || wText.contains("svn"));
    assertEquals(3, new File(pTmp.getRoot(), "target").list().length);
  }
}
