/*
 * Checks that CObjectBase children built from a father, directly or through a copy, take over its
 * tracer, logger and resources and keep the chain of fathers.
 */
package com.ixvodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.ITracer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CObjectBaseTest
{
  @Rule
  public TemporaryFolder pTmp = new TemporaryFolder();

  @Test
  public void childrenInheritTracerLogAndResources()
  {
    ITracer wTracer = new CTraceCli("T", false, "localhost", 1).newChanel("C", 9);
    IFormatedLog wLog = new CFormatedLog("base.log", pTmp.getRoot().getPath());
    CResources wResources = new CResources("com.ixvodex.util.TestBundle", "FRA");
    CObjectBase wFather = new CObjectBase(wTracer, wLog, wResources, "F");
    // The copy built from wFather sits between the child and wFather, so the direct father carries
    // the id F and the father's father is wFather itself.
    CObjectBase wChild = new CObjectBase(new CObjectBase(wFather), "C");
    assertEquals(wTracer, wChild.getTracer());
    assertEquals(wLog, wChild.getLogger());
    assertEquals(wResources, wChild.getResources());
    assertEquals("F", wChild.getFatherBase().getId());
    assertEquals(wFather, wChild.getFatherBase().getFatherBase());
    // hasFather is false for the base built from an explicit tracer, log and resources.
    assertTrue(wChild.hasFather() && !wFather.hasFather());
  }
}
