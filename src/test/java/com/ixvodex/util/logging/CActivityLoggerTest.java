/*
 * Writes the same 90 records through the XML, standard and basic activity loggers, each rotating
 * over three files. The files are then read back in order, and the basic log is queried through
 * CActivityRequesterBasic. The requester reads the files written under the same name and pattern,
 * so it must run after write has closed that logger.
 */
package com.ixvodex.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CActivityLoggerTest
{
  @Rule
  public TemporaryFolder pTmp = new TemporaryFolder();

  /**
   * Logs 30 lines at each of three levels and closes the logger so that everything reaches disk.
   * It then joins generations 2, 1 and 0, so the records in generation 0 come last; the endsWith
   * check below depends on this order. All three files must exist, so the size limit must force at
   * least two rotations.
   */
  private String write(IActivityLogger aLogger, String aPattern) throws Exception
  {
    for (int wI = 0; wI < 30; wI++) {
      aLogger.logInfo(this, "info", "line " + wI);
      aLogger.logWarn(this, "warn", "line " + wI);
      aLogger.logError(this, "error", "line " + wI, new Exception("failure " + wI));
    }
    aLogger.close();
    String wText = "";
    for (int wG = 2; wG >= 0; wG--) {
      wText += new String(Files.readAllBytes(new File(aPattern.replace("%g", String.valueOf(wG))).toPath()));
    }
    return wText;
  }

  @Test
  public void loggersRotateFilesAtTheirLevel() throws Exception
  {
    // The sub folder does not exist yet, so each logger must create it.
    String wDir = pTmp.getRoot().getPath() + "/sub/";
    String wXml = write(CActivityLoggerXml.newLogger("X", wDir + "x_%g.xml", IActivityLogger.ALL, 2000, 3), wDir + "x_%g.xml");
    assertTrue(wXml, wXml.contains("<level>SEVERE</level>"));
    String wStd = write(CActivityLoggerStd.newLogger("S", wDir + "s_%g.log", IActivityLogger.ALL, 2000, 3), wDir + "s_%g.log");
    assertTrue(wStd, wStd.contains("WARNING: line 29"));

    // At WARNING level the info lines are dropped, so only warn and error records count toward the
    // 1000-byte rotation.
    IActivityLogger wBasic = CActivityLoggerBasic.newLogger("B", wDir + "b_%g.txt", Level.WARNING, 1000, 3);
    assertFalse(wBasic.isInfoLoggable());
    assertTrue(wBasic.isWarnLoggable() && wBasic.isErrorLoggable());
    String wText = write(wBasic, wDir + "b_%g.txt");
    // The last basic line ends with the level, the logging class, the title and the message, with
    // the exception after " : ".
    assertTrue(wText, wText.endsWith("|SEVERE|" + getClass().getName() + "|error|line 29 : java.lang.Exception: failure 29\n"));
    assertFalse(wText, wText.contains("INFO"));

    IActivityRequester wRequester = CActivityRequesterBasic.newRequester(CTracerNull.getInstance(), "B", wDir + "b_%g.txt", 3);
    CActivityRequestReply wReply = wRequester.getLogLevelRecords("WARNING", 4);
    assertTrue(wReply.isOk());
    assertEquals(4, wReply.getLogRecords().size());
    assertTrue(wReply.getLogRecords().get(3).toStringDescr().contains("Level=[WARNING]"));
    assertTrue(wReply.getLogRecords().get(3).toStringDescr().contains("Message=[line 29]"));
    // INFO records were never written, so the reply is valid but empty, while an unknown level
    // name gives a failed reply.
    assertEquals(0, wRequester.getLogLevelRecords("INFO", 4).getLogRecords().size());
    assertFalse(wRequester.getLogLevelRecords("NOLEVEL", 4).isOk());
  }
}
