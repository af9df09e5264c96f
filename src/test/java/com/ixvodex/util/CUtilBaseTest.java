/*
 * Groups small checks of utilities: the printSystemProps output, CQueryString decoding,
 * CIntFacilities conversions, the bounded stack CXStackLifo and loading a bundle through
 * CResourcesControlXml.
 */
package com.ixvodex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

public class CUtilBaseTest
{
  @Test
  public void printSystemPropsShowsLineSeparatorInHex()
  {
    ByteArrayOutputStream wOut = new ByteArrayOutputStream();
    COsFacilities.printSystemProps(new PrintStream(wOut, true));
    String wText = wOut.toString();
    assertTrue(wText, wText.contains("os.name"));
    // The line separator is printed in hex, so a newline shows as 0xa.
    assertTrue(wText, wText.matches("(?s).*line\\.separator.*0xa.*"));
  }

  @Test
  public void queryStringDecodesEscapes()
  {
    // Pairs are split on & before decoding, but %3D is decoded before the key is cut at the first
    // =, so b%3Dc=x gives key b and value c=x; =d and e are not counted in size.
    CQueryString wQs = new CQueryString("a=1%262&b%3Dc=x&c=&=d&e");
    assertEquals("1&2", wQs.getValue("a"));
    assertEquals("c=x", wQs.getValue("b"));
    assertEquals("", wQs.getValue("c"));
    assertNull(wQs.getValue("e"));
    assertEquals(3, wQs.size());
    // %C3%A9 is decoded as UTF-8 to é; a % with no two hex digits after it stays as is.
    wQs = new CQueryString("n=%C3%A9t%C3%A9&p=50%");
    assertEquals("\u00e9t\u00e9", wQs.getValue("n"));
    assertEquals("50%", wQs.getValue("p"));
  }

  @Test
  public void intConversions()
  {
    // The hex form is .x followed by 8 upper-case digits: 255 gives .x000000FF.
    assertEquals(".x000000FF", CIntFacilities.int2HexaInString(255));
    assertEquals(".x80000000", new String(CIntFacilities.int2HexaInChars(0x80000000)));
    // Every non-digit, the minus sign too, is dropped: -12a3 gives 123; with no digit left the
    // default 7 is returned.
    assertEquals(123, CIntFacilities.cleandedStrToInt("-12a3", 7));
    assertEquals(7, CIntFacilities.cleandedStrToInt("abc", 7));
    // 2147483648 is one above Integer.MAX_VALUE, so the default is returned.
    assertEquals(7, CIntFacilities.secureParseInt("2147483648", 7));
  }

  @Test
  public void stackLifoDropsOldestPastItsBound()
  {
    CXStackLifo<String> wStack = new CXStackLifo<String>(3);
    // Pushing four items into a stack of bound 3 drops A, the oldest; index 0 is the top.
    wStack.push(new String[] { "A", "B", "C", "D" });
    assertEquals("D", wStack.getIdx(0));
    assertEquals("D", wStack.pop());
    // popAll returns the rest from oldest to newest; pop on an empty stack then gives null.
    assertArrayEquals(new Object[] { "B", "C" }, wStack.popAll());
    assertNull(wStack.pop());
  }

  @Test
  public void xmlBundleLoadsAndDecodes()
  {
    // The control reads the bundle from XML, and its value decodes to a tab and a newline.
    ResourceBundle wBundle = ResourceBundle.getBundle("com.ixvodex.util.TestBundle", Locale.FRENCH,
        new CResourcesControlXml());
    assertEquals("bonjour\tle\nmonde", wBundle.getString("hello"));
  }
}
