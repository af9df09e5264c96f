/*
 * Checks that CHistory reads a history resource and gives each entry to the callback with its
 * level, in document order, and that a missing resource gives no entry and empty text.
 */
package com.ixvodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class CHistoryTest
{
  @Test
  public void replaysVersionsModifsAndDetailsInOrder()
  {
    CHistory wHistory = new CHistory();
    ArrayList<String> wEntries = new ArrayList<String>();
    wHistory.parse((aLevel, aContent) -> wEntries.add(aLevel + aContent));
    assertEquals("01.0 (2000/12/08) Trace server\n", wEntries.get(0));
    assertEquals("1  - Trace server console and its trace clients\n", wEntries.get(1));
    assertTrue(wEntries.get(2), wEntries.get(2).startsWith("2      Commands help"));
    assertEquals("01.1 (2001/09/10) Utilities\n", wEntries.get(3));
    assertEquals(9, wEntries.size());
    // getText drops the level digits and indents the changes by two spaces.
    assertTrue(wHistory.getText().startsWith("1.0 (2000/12/08) Trace server\n  - Trace"));
  }

  @Test
  public void missingHistoryGivesAnErrorHistory()
  {
    CHistory wHistory = new CHistory(this, "nohistory.xml");
    // The callback fails the test if any entry is reported.
    wHistory.parse((aLevel, aContent) -> { throw new AssertionError(aContent); });
    assertEquals("", wHistory.getText());
    // An XML is still produced for the missing history, so its size is above zero.
    assertTrue(wHistory.getHistoryXmlSize() > 0);
  }
}
