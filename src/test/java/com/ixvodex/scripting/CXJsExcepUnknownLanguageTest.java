/*
 * Checks that the unknown-language exception puts the language name in brackets in its message and
 * names scriptManager as the complement in its description.
 */
package com.ixvodex.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CXJsExcepUnknownLanguageTest
{
  @Test
  public void messageNamesTheLanguage()
  {
    CXJsException wExcep = new CXJsExcepUnknownLanguage("Groovy");
    assertEquals("Scripting language [Groovy] is not registered in the current JVM", wExcep.getMessage());
    assertTrue(wExcep.toStringDescr().contains("complement=[scriptManager]"));
  }
}
