/*
 * Checks the language tables of CResources, that is ids, indexes, locales and localized names, and
 * the lookup of labels and messages in the TestBundle resource.
 */
package com.ixvodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class CResourcesTest
{
  @Test
  public void languagesLocalesAndLabels()
  {
    String[] wIds = CResources.getLangsIds();
    assertEquals(wIds.length, CResources.getLangsIdxs().length);
    // FRA is first with index 1, so indexes do not start at 0.
    assertEquals("FRA", wIds[0]);
    assertEquals(1, CResources.getLangsIdxs()[0]);
    assertTrue(Arrays.asList(wIds).contains(CResources.getDefaultCnxLangId()));
    // Language ids match whatever their case; an unknown id gives null.
    assertEquals(new Locale("fr", "FR"), CResources.getLocaleFromLangId("fra"));
    assertNull(CResources.getLocaleFromLangId("XXX"));
    assertEquals(wIds.length, CResources.getLocales().length);
    // The name is given in the language of the second argument; an unknown id is returned as is.
    assertEquals("allemand (Allemagne)", CResources.getLangLib("GER", "FRA"));
    assertEquals("German (Germany)", CResources.getLangLib("GER", Locale.ENGLISH));
    assertEquals("XXX", CResources.getLangLib("XXX", "FRA"));
    assertTrue(CResources.getLangsLibsInString(Locale.FRENCH).contains("\nITA=italien (Italie)"));
  }

  @Test
  public void messagesOfABundle()
  {
    CResources wResources = new CResources("com.ixvodex.util.TestBundle", "FRA");
    // The returned label holds a real tab and newline.
    assertEquals("bonjour\tle\nmonde", wResources.getLabel("hello"));
    // A missing key returns the key itself and ignores the arguments.
    assertEquals("no.such.key", wResources.getMessage("no.such.key", "a"));
  }
}
