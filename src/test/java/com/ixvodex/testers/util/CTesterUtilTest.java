/*
 * Tests CTesterUtil end to end by launching it in a separate JVM that uses the current class path,
 * UTF-8 file encoding and headless AWT. Each run happens in a fresh temporary folder and is fed a
 * script of commands on stdin, which is then closed. Each test searches the combined output for
 * fixed fragments, and sometimes files the program wrote under the folder. Every command's echo,
 * its END marker and the => prompt format are therefore part of what is checked.
 */
package com.ixvodex.testers.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs CTesterUtil as its own program in a temporary working folder, typing commands on its stdin.
 */
public class CTesterUtilTest
{
  /**
   * A new empty folder for each test, so logs and buffer files written by one run never show up in
   * the next.
   */
  @Rule
  public TemporaryFolder pDir = new TemporaryFolder();

  private String run(String aInput) throws Exception
  {
    // Uses the java binary of the running JVM, so the child runs the same Java and, with the same
    // class path, sees the same classes.
    String wJava = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // Standard error is merged into standard output, so printed exceptions such as
    // NumberFormatException appear in the text the assertions search.
    Process wP = new ProcessBuilder(wJava, "-Dfile.encoding=UTF-8", "-Djava.awt.headless=true", "-cp",
        System.getProperty("java.class.path"), CTesterUtil.class.getName()).directory(pDir.getRoot())
        .redirectErrorStream(true).start();
    wP.getOutputStream().write(aInput.getBytes(StandardCharsets.UTF_8));
    // Closing stdin gives the program end of input after the last command, which lets it finish
    // even when no quit is typed.
    wP.getOutputStream().close();
    // All output is read before waiting, so a child that fills the pipe cannot block; the
    // 120-second wait then only confirms the exit.
    String wOut = new String(wP.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue("program did not end", wP.waitFor(120, TimeUnit.SECONDS));
    // The output text is the failure message, so a nonzero exit shows what the program printed.
    assertEquals(wOut, 0, wP.exitValue());
    return wOut;
  }

  /**
   * Reports the whole text on failure so the missing fragment can be found in context.
   */
  private static void has(String aText, String aPart)
  {
    assertTrue(aText, aText.contains(aPart));
  }

  /**
   * Reads, as UTF-8, a file the program wrote relative to its working folder.
   */
  private String read(String aPath) throws Exception
  {
    return new String(Files.readAllBytes(new File(pDir.getRoot(), aPath).toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void textCommands() throws Exception
  {
    // The last find has a single word, so its Mandatory and NoCase print as false, unlike the
    // two-word and nocase form before it.
    String wOut = run("reg\nstring\nstrip\ncharskind a\u00e9\ntokargs x\nfind France and nocase CHINE\nfind toto\n");
    has(wOut, "  . group[3] => [Saisie rapide]\n");
    has(wOut, "  . group[4] => [Tout saisi]\n");
    has(wOut, "reg END\n=>");
    has(wOut, " String=[toto\ntata]\nstring END\n=>");
    has(wOut, "('\"|]\nOK\n=>");
    has(wOut, " char=[\u00e9] LetterOrDigit=[true]");
    // tokargs prints eight arguments, and a path containing a space stays one argument.
    has(wOut, " Args.size=[8]\n Args(0)=[-verbose]\n Args(1)=[-file]\n Args(2)=[c:\\program files\\myProg]");
    has(wOut, " Args(7)=[c:\\temp\\myTrace.txt]\ntokargs END");
    has(wOut, "Mandatory=[true] NoCase=[true]\n Find=[true]\nfind END");
    has(wOut, " Word=[toto] Mandatory=[false] NoCase=[false]\n Find=[false]\nfind END");
  }

  @Test
  public void conversionsAndCharsets() throws Exception
  {
    // conv LTB 258 gives 258 = 1*256 + 2, so the 8-byte big-endian buffer ends .x01.x02 and
    // decodes back to 258; ITB -2 gives FF FF FF FE; 12x fails to parse and the exception is
    // printed.
    String wOut = run("conv LTB 258\nconv ITB -2\nconv ITB 12x\ncharsets\nstream UTF-8 ISO-8859-1\ncharsetslist\n");
    has(wOut, "Convert: Kind=[LTB] Long=[258] buffer=[.x00.x00.x00.x00.x00.x00.x01.x02] contr\u00f4le=[258]\n=>");
    has(wOut, "Convert: Kind=[ITB] Int=[-2] buffer=[.xFF.xFF.xFF.xFE] contr\u00f4le=[-2]\n=>");
    has(wOut, "Convert: Kind=[ITB]java.lang.NumberFormatException\nFor input string: \"12x\"");
    String wS1 = CTesterUtil.STR_ALPHA + CTesterUtil.STR_ACCENT;
    has(wOut, " Charset decoding=[Cp858]\n S2=[" + wS1 + "]\nOK\n=>");
    // Encoding in ISO-8859-1 and decoding as UTF-8 breaks the accented part, so only the prefix up
    // to the replacement character is matched.
    has(wOut, " Charset encoding=[ISO-8859-1]\n wB1.length=[77]\n Charset decoding=[UTF-8]\n S2=[" + CTesterUtil.STR_ALPHA + "&\ufffd");
    // The expected list is computed in this JVM and matches the child's output because both use
    // the same java.home.
    has(wOut, CTesterUtil.dumpSupportedEncodings() + "\nOK\n=>");
  }

  @Test
  public void languages() throws Exception
  {
    String wOut = run("locales\nlangues\nlangueslibs FRA\nlanguesdump\nlanguesxml\n");
    has(wOut, "fr_FR=French (France)\n");
    has(wOut, " FRA=[1] ENG=[2] ");
    has(wOut, "ENG=anglais (Royaume-Uni)\n");
    has(wOut, "|  |   |     ||fr_FR     |en_GB     |");
    has(wOut, "|01|FRA|fr_FR||fran\u00e7ais (France)|French (France)|");
    has(wOut, "languesdump END OK\n=>");
    has(wOut, "<lang default=\"yes\" id=\"ENG\" idx=\"2\" locale=\"en_GB\"></lang>");
    has(wOut, "languesxml END OK\n=>");
  }

  @Test
  public void logsAndFindLog() throws Exception
  {
    String wOut = run("findlog\nlog 6 1m 2\nfindlog WARNING 1\nfindlog INFO x\nlog 3 2x\nflog t1\n");
    // The first output of the program is its version banner, checked at the very start of the
    // text.
    assertTrue(wOut, wOut.startsWith("- Version [2001/04/10,12:00:00,000]"));
    has(wOut, " OK=[true] NbMessages=[0] NbRecords=[0]\nEND OK\n=>");
    has(wOut, "FileLimit=[1000000]\nFileCount=[2]\n");
    has(wOut, " NbRecords=[1]\n Time=[");
    has(wOut, " Level=[WARNING] Class=[" + CTesterUtil.class.getName() + "] Method=[logWarn] Message=[Test le log num\u00e9ro [4]]\nEND OK");
    has(wOut, "For input string: \"x\"");
    has(wOut, "For input string: \"2x\"");
    // The x and 2x arguments each fail parsing, and exactly two END KO markers must appear, so a
    // failed command reports KO and the session goes on; split with limit -1 keeps trailing
    // pieces, so pieces minus one counts matches.
    assertEquals(wOut, 2, wOut.split("END KO\n=>", -1).length - 1);
    assertTrue(read("FILES/test/CTesterUtil_log_0.xml").contains("<message>Test le log num\u00e9ro [5]</message>"));
    assertTrue(read("FILES/test/CTesterUtil_log_0.log").contains("SEVERE: Test le log num\u00e9ro [2]"));
    has(wOut, "d:\\temp" + File.separator + "Log_t1.log\n=>");
    // Where the backslash is not a path separator, d:\temp is just a folder name, so the log lands
    // under the working folder.
    String wLog = read("d:\\temp/Log_t1.log");
    has(wLog, " CTesterUtil Test addLine D\n\tTexte 1 - ligne D\n\t id1=[value1]\n");
    has(wLog, "\tException associ\u00e9 \u00e0 la ligne E\n");
  }

  @Test
  public void byteBuffers() throws Exception
  {
    String wOut = run("bbuff\n");
    String wDump = "BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB\nCCCCCCCCCCFFFFFFFFFFFFFFFFFFF\nGGGG";
    // The dump must occur twice in the output and the 6144000 length three times, counted with the
    // same split trick as for END KO.
    assertEquals(wOut, 2, wOut.split(wDump, -1).length - 1);
    assertEquals(wOut, 3, wOut.split(" Length=\\[6144000\\]\n", -1).length - 1);
    has(wOut, "OK\nbbuff END\n=>");
    assertTrue(read("FILES/buffer/buffer01.txt").contains(wDump));
    // The exact size of the fourth buffer file is checked, not only its presence.
    assertEquals(5120000, new File(pDir.getRoot(), "FILES/buffer/buffer04.txt").length());
  }

  @Test
  public void exceptionFontsAndBaseCommands() throws Exception
  {
    // quit comes before the last string command, so string START must never appear, which proves
    // quit stops reading input.
    String wOut = run("exception\nchinese\nfonts\nhelp\nquit\nstring\n");
    has(wOut, " why=[888]  message=[message exception 1]  complement=[message compl\u00e9mentaire A ] ");
    has(wOut, "<exception class=\"com.ixvodex.util.CException\" message=\"exception comp. 2.1\" why=\"666\">");
    has(wOut, "CException.eMiniInString( Exception )\n\nException: Debordement de taille de chaine\n");
    has(wOut, "\nexception OK\nNbFonts [");
    has(wOut, "Fonts that support Chinese: \n");
    has(wOut, "All Fonts : \n");
    has(wOut, "findlog [ Level [ MaxResult] ]\n");
    assertFalse(wOut, wOut.contains("string START"));
  }
}
