/*
 * Runs CTesterModel in a separate JVM with this test's classpath, feeds it a command script on
 * stdin and checks stdout and stderr together. It also drives a CConsoleTester in this process
 * while System.out is captured. Each run ends either on quit or at the end of input, and the
 * process must treat both as a normal exit with status 0.
 */
package com.ixvodex.util.tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Runs the model tester as its own program, typing commands on its stdin; no trace server listens.
 */
public class CTesterModelTest
{
  /**
   * Builds the command java -cp <classpath> CTesterModel args..., merging stderr into stdout so
   * that error output is checked as well.
   */
  private static String run(String aInput, String... aArgs) throws Exception
  {
    String[] wCmd = new String[4 + aArgs.length];
    wCmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    wCmd[1] = "-cp";
    wCmd[2] = System.getProperty("java.class.path");
    wCmd[3] = CTesterModel.class.getName();
    System.arraycopy(aArgs, 0, wCmd, 4, aArgs.length);
    Process wP = new ProcessBuilder(wCmd).redirectErrorStream(true).start();
    // Closing stdin gives the command loop its end of input; without it the child would wait for
    // more commands until the 60-second limit.
    wP.getOutputStream().write(aInput.getBytes());
    wP.getOutputStream().close();
    assertTrue("program did not end", wP.waitFor(60, TimeUnit.SECONDS));
    assertEquals(0, wP.exitValue());
    return new String(wP.getInputStream().readAllBytes());
  }

  private static int count(String aText, String aPart)
  {
    // Splitting on the quoted text with limit -1 keeps trailing empty pieces, so the number of
    // pieces minus one is the count of occurrences: "xaxa" split on "a" gives three pieces, so 2.
    return aText.split(java.util.regex.Pattern.quote(aPart), -1).length - 1;
  }

  @Test
  public void commandsRunAndEndOfInputEnds() throws Exception
  {
    // sample runs twice, the second time with an argument; each command prints START, then OK,
    // then the => prompt.
    String wOut = run("sample\nsample p1\nbeforeauto\nafterauto\n");
    assertTrue(wOut, wOut.contains("CTester.init : new canal="));
    assertEquals(wOut, 2, count(wOut, "sample START\nsample OK\n=>"));
    assertTrue(wOut, wOut.contains("beforeauto START\nbeforeauto OK\n=>"));
    assertTrue(wOut, wOut.contains("afterauto START\nafterauto OK\n=>"));
    assertTrue(wOut, wOut.contains("CTester.dispose : begin"));
  }

  @Test
  public void autoShowsLinesOnFirstPassOnly() throws Exception
  {
    // auto with no count runs once, auto 3 runs three times, and auto x has a count that is not a
    // number, so it ends NOTOK. The detailed automode lines show only on the first pass of each
    // auto command, so each sub-command appears twice in total, and never in its plain START form.
    String wOut = run("auto\nauto 3\nauto x\n");
    assertEquals(wOut, 4, count(wOut, "auto START"));
    assertEquals(wOut, 2, count(wOut, "beforeauto (automode) OK"));
    assertEquals(wOut, 2, count(wOut, "sample (automode) OK"));
    assertEquals(wOut, 2, count(wOut, "afterauto (automode) OK"));
    assertTrue(wOut, wOut.contains("auto OK nbrun=[1]"));
    assertTrue(wOut, wOut.contains("auto OK nbrun=[3]"));
    assertTrue(wOut, wOut.contains("auto NOTOK"));
    assertFalse(wOut, wOut.contains("sample START"));
  }

  @Test
  public void baseCommandsAndQuit() throws Exception
  {
    // quit stops the loop, so the sample after it never runs. args prints each name=value pair of
    // the &-joined argument.
    String wOut = run("help\nvers\nargs\nbogus\nquit\nsample\n", "alpha=1&beta=2&gamma=3");
    assertTrue(wOut, wOut.contains("args\n"));
    assertTrue(wOut, wOut.contains("quit\nsample\t exemple de commande.\nauto\n"));
    assertEquals(wOut, 2, count(wOut, "- Version [2005-02-15]\n  - [2005-02-15: "));
    assertTrue(wOut, wOut.contains(" alpha=[1]") && wOut.contains(" beta=[2]") && wOut.contains(" gamma=[3]"));
    assertTrue(wOut, wOut.contains("unknown command [bogus]"));
    assertFalse(wOut, wOut.contains("sample START"));
    assertTrue(wOut, wOut.contains("CTester.dispose : begin"));
  }

  @Test
  public void failingCommandIsPrintedAndLoopGoesOn() throws Exception
  {
    // In this anonymous tester, monitorCommand throws for boom and claims no other command, so
    // vers falls through to the base commands.
    CConsoleTester wTester = new CConsoleTester(null)
    {
      public String[] getCorrections() { return null; }
      public String getVersion() { return "v"; }
      public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST)
      {
        if (aCommand.equals("boom"))
          throw new IllegalStateException("boom!");
        return false;
      }
    };
    ByteArrayOutputStream wBytes = new ByteArrayOutputStream();
    PrintStream wOld = System.out;
    // The tester prints to System.out, so it is swapped for a buffer. It is restored in finally so
    // that a failed assertion does not leave later tests writing into the buffer.
    System.setOut(new PrintStream(wBytes, true));
    try
    {
      // execLine returns false when a command throws. The exception message and NOTOK are printed,
      // and the tester still runs the next line.
      assertFalse(wTester.execLine("boom"));
      assertTrue(wTester.execLine("vers"));
    }
    finally
    {
      System.setOut(wOld);
    }
    String wOut = wBytes.toString();
    assertTrue(wOut, wOut.contains("boom!") && wOut.contains("boom NOTOK"));
    assertTrue(wOut, wOut.contains("- Version [v]"));
  }
}
